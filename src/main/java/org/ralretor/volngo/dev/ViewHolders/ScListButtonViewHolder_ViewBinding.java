package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

/**
 * ButterKnife binding for ScListButtonViewHolder. It binds the title as a TextView and the break
 * as a plain View. unbind clears both, and a second call throws.
 */
public class ScListButtonViewHolder_ViewBinding implements Unbinder {
    private ScListButtonViewHolder target;

    public ScListButtonViewHolder_ViewBinding(ScListButtonViewHolder target, View source) {
        this.target = target;

        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.list_button_title, "field 'titleTextView'", TextView.class);
        target.breakView = Utils.findRequiredView(source, R.id.list_button_break, "field 'breakView'");
    }

    @Override
    public void unbind() {
        ScListButtonViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target first is what makes a repeated unbind fail at the check above.
        this.target = null;

        target.titleTextView = null;
        target.breakView = null;
    }
}
