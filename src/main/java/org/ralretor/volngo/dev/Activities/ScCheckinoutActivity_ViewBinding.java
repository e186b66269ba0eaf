/*
 * Binds the seven view fields of ScCheckinoutActivity by resource id from a source view, and
 * unbind sets them back to null. A required view that is missing or of the wrong type fails the
 * binding. A second unbind throws IllegalStateException, because target is cleared the first time.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScCheckinoutActivity_ViewBinding implements Unbinder {
  private ScCheckinoutActivity target;

  public ScCheckinoutActivity_ViewBinding(ScCheckinoutActivity target) {
    // With no source view given, the views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ScCheckinoutActivity_ViewBinding(ScCheckinoutActivity target, View source) {
    this.target = target;

    target.checkinoutToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_toolbar, "field 'checkinoutToolbar'", Toolbar.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_tv_date, "field 'dateTextView'", TextView.class);
    target.clockTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_tv_clock, "field 'clockTextView'", TextView.class);
    target.ngoLogoImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_iv_ngo, "field 'ngoLogoImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_tv_title, "field 'titleTextView'", TextView.class);
    target.checkinButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_btn_checkin, "field 'checkinButton'", Button.class);
    target.checkoutButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_btn_checkout, "field 'checkoutButton'", Button.class);
  }

  @Override
  public void unbind() {
    ScCheckinoutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkinoutToolbar = null;
    target.dateTextView = null;
    target.clockTextView = null;
    target.ngoLogoImageView = null;
    target.titleTextView = null;
    target.checkinButton = null;
    target.checkoutButton = null;
  }
}
