/*
 * Connects the seven view fields of ScApproveTimesheetActivity to views looked up by id under a
 * root view, and clears them again on unbind. Each lookup checks and casts the view to its field's
 * type. unbind nulls every field, so the activity no longer holds references to its views.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScApproveTimesheetActivity_ViewBinding implements Unbinder {
  private ScApproveTimesheetActivity target;

  public ScApproveTimesheetActivity_ViewBinding(ScApproveTimesheetActivity target) {
    // Without an explicit root, the lookups search the activity's whole window through its decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public ScApproveTimesheetActivity_ViewBinding(ScApproveTimesheetActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted field
    // name goes into that error message.
    target.approveTimesheetToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_timesheet_toolbar, "field 'approveTimesheetToolbar'", Toolbar.class);
    target.approveTimesheetToolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_timesheet_title, "field 'approveTimesheetToolbarTitle'", TextView.class);
    target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_timesheet_ll_search, "field 'searchLinearLayout'", LinearLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_timesheet_et_search, "field 'searchEditText'", AppCompatEditText.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_timesheet_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_timesheet_rv, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScApproveTimesheetActivity target = this.target;
    // A second unbind throws because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same seven fields the constructor assigns; a field added to one list has to be
    // added to the other.
    target.approveTimesheetToolbar = null;
    target.approveTimesheetToolbarTitle = null;
    target.searchLinearLayout = null;
    target.searchEditText = null;
    target.progressLinearLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
