/*
 * Fills in the three view fields of a ScMessagingDialogActionViewHolder, and clears them again in
 * unbind. ButterKnife.bind constructs it, and unbind may run only once per instance.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import org.ralretor.volngo.dev.R;

public class ScMessagingDialogActionViewHolder_ViewBinding implements Unbinder {
  private ScMessagingDialogActionViewHolder target;

  public ScMessagingDialogActionViewHolder_ViewBinding(ScMessagingDialogActionViewHolder target,
      View source) {
    this.target = target;

    // Each lookup must find its id in source with the given view type, or it throws with the
    // quoted field named in the message. A layout missing any of these ids therefore fails here,
    // at construction.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.dialog_action_root, "field 'rootLayout'", ViewGroup.class);
    target.dialogImageView = Utils.findRequiredViewAsType(source, R.id.dialog_action_icon, "field 'dialogImageView'", RoundedImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.dialog_action_name, "field 'nameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScMessagingDialogActionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.dialogImageView = null;
    target.nameTextView = null;
  }
}
