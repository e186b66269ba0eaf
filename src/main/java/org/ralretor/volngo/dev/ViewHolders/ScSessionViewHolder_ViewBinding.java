/*
 * Binds ScSessionViewHolder's eleven view fields to a row layout and releases them. The
 * constructor assigns each field by id with a type check, in the order the fields are declared.
 * unbind first detaches the target and then nulls the same eleven fields, so the holder no longer
 * refers to the views.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScSessionViewHolder_ViewBinding implements Unbinder {
  private ScSessionViewHolder target;

  public ScSessionViewHolder_ViewBinding(ScSessionViewHolder target, View source) {
    this.target = target;

    // Each call throws on a missing id or a view of the wrong class. The quoted field name goes
    // into the error message so the failing field can be identified.
    target.startTimeTextView = Utils.findRequiredViewAsType(source, R.id.session_start_time, "field 'startTimeTextView'", TextView.class);
    target.endTimeTextView = Utils.findRequiredViewAsType(source, R.id.session_end_time, "field 'endTimeTextView'", TextView.class);
    target.jobTitleTextView = Utils.findRequiredViewAsType(source, R.id.session_job_title, "field 'jobTitleTextView'", TextView.class);
    target.ngoNameTextView = Utils.findRequiredViewAsType(source, R.id.session_ngo_name, "field 'ngoNameTextView'", TextView.class);
    // The address container is typed as a LinearLayout, so an address row whose root has a
    // different class fails here.
    target.sessionAddressLinearLayout = Utils.findRequiredViewAsType(source, R.id.session_address_ll, "field 'sessionAddressLinearLayout'", LinearLayout.class);
    target.addressIconImageView = Utils.findRequiredViewAsType(source, R.id.session_address_icon, "field 'addressIconImageView'", ImageView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.session_address, "field 'addressTextView'", TextView.class);
    target.removeImageView = Utils.findRequiredViewAsType(source, R.id.session_remove, "field 'removeImageView'", ImageView.class);
    target.pendingTextView = Utils.findRequiredViewAsType(source, R.id.session_pending, "field 'pendingTextView'", TextView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.session_message, "field 'messageTextView'", TextView.class);
    target.qrCodeImageView = Utils.findRequiredViewAsType(source, R.id.session_qr_code, "field 'qrCodeImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScSessionViewHolder target = this.target;
    // Once target is null, the bindings have been released, and a second unbind throws rather than
    // clearing an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These eleven assignments mirror the constructor's. A field added there must be cleared here
    // too, or it keeps its view after unbind.
    target.startTimeTextView = null;
    target.endTimeTextView = null;
    target.jobTitleTextView = null;
    target.ngoNameTextView = null;
    target.sessionAddressLinearLayout = null;
    target.addressIconImageView = null;
    target.addressTextView = null;
    target.removeImageView = null;
    target.pendingTextView = null;
    target.messageTextView = null;
    target.qrCodeImageView = null;
  }
}
