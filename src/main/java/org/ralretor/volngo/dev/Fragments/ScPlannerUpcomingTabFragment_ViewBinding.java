/*
 * Connects each annotated view field of ScPlannerUpcomingTabFragment to its view in the inflated
 * layout by ID, and clears those fields again on unbind. Each lookup is required, so a missing or
 * wrongly typed view fails at bind time.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScPlannerUpcomingTabFragment_ViewBinding implements Unbinder {
  private ScPlannerUpcomingTabFragment target;

  /**
   * Resolves each field from source by ID; the string names the field in the error raised when a
   * view is absent or of the wrong type.
   */
  public ScPlannerUpcomingTabFragment_ViewBinding(ScPlannerUpcomingTabFragment target,
      View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.fragment_sc_planner_upcoming_root, "field 'rootView'");
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_planner_upcoming_tab_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.placeholderSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_planner_upcoming_tab_srl_placeholder, "field 'placeholderSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_planner_upcoming_tab_rv, "field 'recyclerView'", RecyclerView.class);
    target.placeholderActionButton = Utils.findRequiredViewAsType(source, R.id.fragment_sc_planner_upcoming_tab_btn, "field 'placeholderActionButton'", Button.class);
    target.placeholderMonthTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_planner_upcoming_tab_month, "field 'placeholderMonthTextView'", TextView.class);
    target.placeholderDayTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_planner_upcoming_tab_day, "field 'placeholderDayTextView'", TextView.class);
  }

  /**
   * Nulls every bound field so the fragment keeps no views after unbinding.
   */
  @Override
  public void unbind() {
    ScPlannerUpcomingTabFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.progressLinearLayout = null;
    target.swipeRefreshLayout = null;
    target.placeholderSwipeRefreshLayout = null;
    target.recyclerView = null;
    target.placeholderActionButton = null;
    target.placeholderMonthTextView = null;
    target.placeholderDayTextView = null;
  }
}
