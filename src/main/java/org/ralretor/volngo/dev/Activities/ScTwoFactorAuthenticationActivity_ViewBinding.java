/*
 * Fills the activity's six view fields from its layout by id, using the window's decor view when
 * no source view is given, and sets them back to null on unbind.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Views.ScCustomViewPager;

public class ScTwoFactorAuthenticationActivity_ViewBinding implements Unbinder {
  private ScTwoFactorAuthenticationActivity target;

  public ScTwoFactorAuthenticationActivity_ViewBinding(
      ScTwoFactorAuthenticationActivity target) {
    // The decor view contains the activity's whole content, so every id in the layout can be found
    // from it.
    this(target, target.getWindow().getDecorView());
  }

  public ScTwoFactorAuthenticationActivity_ViewBinding(
      ScTwoFactorAuthenticationActivity target, View source) {
    this.target = target;

    // findRequiredView throws an IllegalStateException naming the field when the id is missing
    // from the source view.
    target.rootView = Utils.findRequiredView(source, R.id.activity_sc_two_factor_authentication_root, "field 'rootView'");
    // The AsType variant also checks the found view's class against the given class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_two_factor_authentication_toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.activity_sc_two_factor_authentication_view_pager, "field 'viewPager'", ScCustomViewPager.class);
    target.bottomControlsView = Utils.findRequiredView(source, R.id.widget_bottom_controls, "field 'bottomControlsView'");
    target.bottomControlsLeftButton = Utils.findRequiredViewAsType(source, R.id.bottom_controls_btn_left, "field 'bottomControlsLeftButton'", Button.class);
    target.bottomControlsRightButton = Utils.findRequiredViewAsType(source, R.id.bottom_controls_btn_right, "field 'bottomControlsRightButton'", Button.class);
  }

  @Override
  public void unbind() {
    ScTwoFactorAuthenticationActivity target = this.target;
    // A second call to unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to these views.
    target.rootView = null;
    target.toolbar = null;
    target.viewPager = null;
    target.bottomControlsView = null;
    target.bottomControlsLeftButton = null;
    target.bottomControlsRightButton = null;
  }
}
