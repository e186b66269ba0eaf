package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

/**
 * ButterKnife binding for ScHeaderViewHolder. It binds the title as a TextView and the divider as
 * a plain View, and unbind nulls both fields.
 */
public class ScHeaderViewHolder_ViewBinding implements Unbinder {
    private ScHeaderViewHolder target;

    public ScHeaderViewHolder_ViewBinding(ScHeaderViewHolder target, View source) {
        this.target = target;

        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.widget_header_item_title, "field 'titleTextView'", TextView.class);
        target.dividerView = Utils.findRequiredView(source, R.id.widget_header_item_divider, "field 'dividerView'");
    }

    @Override
    public void unbind() {
        ScHeaderViewHolder target = this.target;
        // Throws when bindings were already released, so unbind must run only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTextView = null;
        target.dividerView = null;
    }
}
