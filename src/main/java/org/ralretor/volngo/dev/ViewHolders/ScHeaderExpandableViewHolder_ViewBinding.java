package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

/**
 * ButterKnife binding for ScHeaderExpandableViewHolder. The constructor assigns the title TextView
 * and icon ImageView from the source view, and unbind sets both fields back to null. A second
 * unbind throws, because the target has already been dropped.
 */
public class ScHeaderExpandableViewHolder_ViewBinding implements Unbinder {
    private ScHeaderExpandableViewHolder target;

    public ScHeaderExpandableViewHolder_ViewBinding(ScHeaderExpandableViewHolder target, View source) {
        this.target = target;

        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.header_expandable_title, "field 'titleTextView'", TextView.class);
        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.header_expandable_icon, "field 'iconImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        ScHeaderExpandableViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so the null check above catches any repeated
        // call.
        this.target = null;

        target.titleTextView = null;
        target.iconImageView = null;
    }
}
