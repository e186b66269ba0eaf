/*
 * Connects the detail screen's view fields to views found by resource id, and clears them again.
 * Either constructor looks up each view under one root, the window's decor view by default, and
 * assigns it to the matching package-visible field of the activity. unbind nulls the same fields
 * and can succeed only once per binding.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScHireDetailActivity_ViewBinding implements Unbinder {
    private ScHireDetailActivity target;

    public ScHireDetailActivity_ViewBinding(ScHireDetailActivity target) {
        // Uses the whole window as the search root, so the content view must already be set when
        // this runs.
        this(target, target.getWindow().getDecorView());
    }

    public ScHireDetailActivity_ViewBinding(ScHireDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view is not of the given
        // type, and names the field in the message. A layout change that drops one of these ids
        // therefore fails at bind time.
        target.hireDetailToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_detail_toolbar, "field 'hireDetailToolbar'", Toolbar.class);
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        target.jobNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_job_name, "field 'jobNameTextView'", TextView.class);
        target.ngoNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_ngo_name, "field 'ngoNameTextView'", TextView.class);
        target.pendingLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_detail_ll_pending, "field 'pendingLinearLayout'", LinearLayout.class);
        target.pendingTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_detail_tv_pending, "field 'pendingTextView'", TextView.class);
        target.confirmedLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_detail_ll_confirmed, "field 'confirmedLinearLayout'", LinearLayout.class);
        target.confirmedTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_detail_tv_confirmed, "field 'confirmedTextView'", TextView.class);
        target.totalLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_detail_ll_total, "field 'totalLinearLayout'", LinearLayout.class);
        target.totalHoursTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_detail_tv_total_hours, "field 'totalHoursTextView'", TextView.class);
        // The divider is a plain View, so it is looked up without a type cast.
        target.totalDividerView = Utils.findRequiredView(source, R.id.activity_sc_hire_detail_v_total, "field 'totalDividerView'");
        target.deleteLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_detail_ll_delete, "field 'deleteLinearLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ScHireDetailActivity target = this.target;
        // target is cleared on the first call, so a second call finds null and throws instead of
        // unbinding twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After these assignments the activity no longer holds its views, so code that runs after
        // unbinding must not touch these fields.
        target.hireDetailToolbar = null;
        target.progressLinearLayout = null;
        target.jobNameTextView = null;
        target.ngoNameTextView = null;
        target.pendingLinearLayout = null;
        target.pendingTextView = null;
        target.confirmedLinearLayout = null;
        target.confirmedTextView = null;
        target.totalLinearLayout = null;
        target.totalHoursTextView = null;
        target.totalDividerView = null;
        target.deleteLinearLayout = null;
    }
}
