/*
 * Assigns ScNgoViewHolder's five view fields from a row layout and later clears them. The
 * constructor looks each view up by id and casts it to the field's type. unbind nulls the same
 * fields and works only once per binding object.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;

import org.ralretor.volngo.dev.R;

public class ScNgoViewHolder_ViewBinding implements Unbinder {
  private ScNgoViewHolder target;

  public ScNgoViewHolder_ViewBinding(ScNgoViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type. The quoted
    // field name appears in that error.
    target.ngoLogo = Utils.findRequiredViewAsType(source, R.id.ngo_logo, "field 'ngoLogo'", ImageView.class);
    target.ngoName = Utils.findRequiredViewAsType(source, R.id.ngo_name, "field 'ngoName'", TextView.class);
    target.ngoFlexbox = Utils.findRequiredViewAsType(source, R.id.ngo_fl, "field 'ngoFlexbox'", FlexboxLayout.class);
    target.ngoSETextView = Utils.findRequiredViewAsType(source, R.id.ngo_se, "field 'ngoSETextView'", TextView.class);
    target.ngoCSRTextView = Utils.findRequiredViewAsType(source, R.id.ngo_csr_approved, "field 'ngoCSRTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScNgoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are, so any later unbind call fails at the null
    // check above.
    this.target = null;

    target.ngoLogo = null;
    target.ngoName = null;
    target.ngoFlexbox = null;
    target.ngoSETextView = null;
    target.ngoCSRTextView = null;
  }
}
