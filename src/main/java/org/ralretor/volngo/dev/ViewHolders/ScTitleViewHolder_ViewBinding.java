/*
 * Constructed with the holder and its root view, it sets titleTextView to the required
 * widget_item_title TextView; unbind clears that field and nulls its own target, so a second
 * unbind throws IllegalStateException.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScTitleViewHolder_ViewBinding implements Unbinder {
    private ScTitleViewHolder target;

    public ScTitleViewHolder_ViewBinding(ScTitleViewHolder target, View source) {
        this.target = target;

        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.widget_item_title, "field 'titleTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ScTitleViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTextView = null;
    }
}
