/*
 * Assigns the seven view fields of a ScMessagingDialogViewHolder from a source view, and clears
 * them again on unbind. The target reference also works as the bound flag: it is non-null after
 * construction and null after the first unbind.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import org.ralretor.volngo.dev.R;

public class ScMessagingDialogViewHolder_ViewBinding implements Unbinder {
  private ScMessagingDialogViewHolder target;

  public ScMessagingDialogViewHolder_ViewBinding(ScMessagingDialogViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent from source or the view is not of the
    // requested class. The quoted string names the field in that error.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.dialog_root, "field 'rootLayout'", ViewGroup.class);
    target.dialogImageView = Utils.findRequiredViewAsType(source, R.id.image_dialog_icon, "field 'dialogImageView'", RoundedImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.text_dialog_name, "field 'nameTextView'", TextView.class);
    target.lastMessageTextView = Utils.findRequiredViewAsType(source, R.id.text_dialog_last_message, "field 'lastMessageTextView'", TextView.class);
    target.unreadCounterTextView = Utils.findRequiredViewAsType(source, R.id.text_dialog_unread_count, "field 'unreadCounterTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.text_dialog_time, "field 'timeTextView'", TextView.class);
    target.broadcastTextView = Utils.findRequiredViewAsType(source, R.id.text_dialog_broadcast, "field 'broadcastTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScMessagingDialogViewHolder target = this.target;
    // A second unbind finds target already null and throws, rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.rootLayout = null;
    target.dialogImageView = null;
    target.nameTextView = null;
    target.lastMessageTextView = null;
    target.unreadCounterTextView = null;
    target.timeTextView = null;
    target.broadcastTextView = null;
  }
}
