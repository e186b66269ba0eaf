/*
 * Binds ScMainActivity's bottomNavigationView field to the AHBottomNavigation view with the
 * bottom_nav id, found by default under the window's decor view, and clears that field on unbind.
 * A second unbind throws because target is already null.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.ralretor.volngo.dev.R;

public class ScMainActivity_ViewBinding implements Unbinder {
  private ScMainActivity target;

  public ScMainActivity_ViewBinding(ScMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScMainActivity_ViewBinding(ScMainActivity target, View source) {
    this.target = target;

    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.activity_sc_main_bottom_nav, "field 'bottomNavigationView'", AHBottomNavigation.class);
  }

  @Override
  public void unbind() {
    ScMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomNavigationView = null;
  }
}
