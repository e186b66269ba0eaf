/*
 * Binds the seven annotated view fields of ScApproveTimesheetJobActivity by looking up each id
 * under a source view and casting it to the field's type. unbind sets the same fields to null and
 * can run only once per binding.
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

@SuppressWarnings("UnusedDeclaration")
public class ScApproveTimesheetJobActivity_ViewBinding implements Unbinder {
    private ScApproveTimesheetJobActivity target;

    /**
     * Uses the window's decor view as the lookup root, so any view in the activity's layout can be
     * found.
     */
    public ScApproveTimesheetJobActivity_ViewBinding(ScApproveTimesheetJobActivity target) {
        this(target, target.getWindow().getDecorView() );
    }

    public ScApproveTimesheetJobActivity_ViewBinding(ScApproveTimesheetJobActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is missing or has the wrong type, and the
        // quoted field description goes into that error message.
        target.approveTimesheetJobToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_timesheet_job_toolbar, "field 'approveTimesheetJobToolbar'", Toolbar.class);
        target.approveTimesheetJobToolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_timesheet_job_title, "field 'approveTimesheetJobToolbarTitle'", TextView.class);
        target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_timesheet_job_ll_search, "field 'searchLinearLayout'", LinearLayout.class);
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_timesheet_job_et_search, "field 'searchEditText'", AppCompatEditText.class);
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_timesheet_job_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_timesheet_job_rv, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ScApproveTimesheetJobActivity target = this.target;
        // Clearing target before the fields are nulled makes a second unbind call fail with this
        // exception instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.approveTimesheetJobToolbar = null;
        target.approveTimesheetJobToolbarTitle = null;
        target.searchLinearLayout = null;
        target.searchEditText = null;
        target.progressLinearLayout = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
    }
}
