/*
 * Looks up the calendar activity's toolbar, tab strip, custom view pager and left and right
 * buttons by id in a source view and stores each in the activity's matching field. The
 * one-argument constructor uses the window's decor view as the source, so the content view must
 * already be set. unbind() nulls the same fields and may run only once.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Views.ScCustomViewPager;

public class ScJobApplyCalendarActivity_ViewBinding implements Unbinder {
  private ScJobApplyCalendarActivity target;

  public ScJobApplyCalendarActivity_ViewBinding(ScJobApplyCalendarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails with an exception naming the quoted field if the id is absent from the
   * source or the view has another type.
   */
  public ScJobApplyCalendarActivity_ViewBinding(ScJobApplyCalendarActivity target, View source) {
    this.target = target;

    target.jobApplyCalendarToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_calendar_toolbar, "field 'jobApplyCalendarToolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_calendar_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_calendar_view_pager, "field 'viewPager'", ScCustomViewPager.class);
    target.leftButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_calendar_btn_left, "field 'leftButton'", Button.class);
    target.rightButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_calendar_btn_right, "field 'rightButton'", Button.class);
  }

  @Override
  public void unbind() {
    ScJobApplyCalendarActivity target = this.target;
    // A second unbind() finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so any later unbind() call fails at
    // the check above.
    this.target = null;

    target.jobApplyCalendarToolbar = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.leftButton = null;
    target.rightButton = null;
  }
}
