/*
 * ButterKnife binding for ScActivateViewHolder. The constructor looks up the activate button in
 * the source view and stores it on the target, and unbind clears it again.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScActivateViewHolder_ViewBinding implements Unbinder {
    private ScActivateViewHolder target;

    public ScActivateViewHolder_ViewBinding(ScActivateViewHolder target, View source) {
        this.target = target;

        // A missing id or a view of another type fails here, not later when the button is used.
        target.activateButton = Utils.findRequiredViewAsType(source, R.id.activate_button, "field 'activateButton'", Button.class);
    }

    @Override
    public void unbind() {
        ScActivateViewHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.activateButton = null;
    }
}
