/*
 * Fills the six view fields of ScApproveProjectsActivity from its layout and clears them on
 * unbind. The one-argument constructor uses the window's decor view as the search root, so
 * setContentView must run first. rootView is fetched with Utils.findRequiredView and kept as a
 * plain View, while the other five are checked against their declared types. A missing view stops
 * construction with an exception naming the field.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import org.ralretor.volngo.dev.R;

@SuppressWarnings("unchecked")
public class ScApproveProjectsActivity_ViewBinding implements Unbinder {
  private ScApproveProjectsActivity target;

  @UiThread
  public ScApproveProjectsActivity_ViewBinding(ScApproveProjectsActivity target) {
    // Delegates with the decor view so that ids anywhere in the activity window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScApproveProjectsActivity_ViewBinding(ScApproveProjectsActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.activity_sc_approve_projects_root, "field 'rootView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_projects_toolbar, "field 'toolbar'", Toolbar.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_projects_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_projects_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_projects_view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScApproveProjectsActivity target = this.target;
    // Because target is cleared before the fields, a second unbind finds null here and throws
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.toolbar = null;
    target.progressLinearLayout = null;
    target.swipeRefreshLayout = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
