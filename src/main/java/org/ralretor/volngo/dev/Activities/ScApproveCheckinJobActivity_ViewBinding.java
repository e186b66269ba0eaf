/*
 * Looks up six views in the check-in approval screen's layout and stores them in the matching
 * fields of ScApproveCheckinJobActivity, then sets those fields back to null when unbind is
 * called. The one-argument constructor searches the activity window's decor view, so the
 * activity's content view must already be set when a binding is created. Each lookup goes through
 * Utils.findRequiredViewAsType, which throws an exception naming the field if the id is missing or
 * the view has another type. unbind works once per binding: it clears its own target first, so a
 * second call throws.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import org.ralretor.volngo.dev.R;

@SuppressWarnings("unchecked")
public class ScApproveCheckinJobActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; it becomes null after unbind, and that null is how a
   * repeated unbind is detected.
   */
  private ScApproveCheckinJobActivity target;

  @UiThread
  public ScApproveCheckinJobActivity_ViewBinding(ScApproveCheckinJobActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScApproveCheckinJobActivity_ViewBinding(ScApproveCheckinJobActivity target, View source) {
    this.target = target;

    target.approveCheckinJobToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_checkin_job_toolbar, "field 'approveCheckinJobToolbar'", Toolbar.class);
    target.approveCheckinJobToolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_checkin_job_title, "field 'approveCheckinJobToolbarTitle'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_checkin_job_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_checkin_job_view_pager, "field 'viewPager'", ViewPager.class);
    target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_checkin_job_ll_search, "field 'searchLinearLayout'", LinearLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_checkin_job_et_search, "field 'searchEditText'", AppCompatEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScApproveCheckinJobActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.approveCheckinJobToolbar = null;
    target.approveCheckinJobToolbarTitle = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.searchLinearLayout = null;
    target.searchEditText = null;
  }
}
