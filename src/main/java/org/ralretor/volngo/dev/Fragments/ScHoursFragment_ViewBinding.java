/*
 * Connects ScHoursFragment's annotated fields and click methods to the inflated hours layout. The
 * constructor looks up each required view, casts it to its field's type, and gives the five row
 * layouts debouncing click listeners that call back into the fragment. unbind reverses this by
 * nulling every field and removing those listeners, and may run only once per binding.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScHoursFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private ScHoursFragment target;

    /**
     * The row views that got click listeners, kept here so unbind can detach them after the
     * fragment's own fields are nulled.
     */
    private View applicationsClickView;
    private View checkinClickView;
    private View timesheetClickView;
    private View currentJobsClickView;
    private View projectsClickView;

    public ScHoursFragment_ViewBinding(ScHoursFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the field when the id is
        // absent, so a layout missing any of these views fails at bind time instead of later with
        // a NullPointerException.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.fragment_sc_hours_toolbar, "field 'toolbar'", Toolbar.class);

        View applicationsView;
        // The view serves both a field and a click method, so it is found once as a plain View and
        // then cast for the field; the description names both for the error message.
        applicationsView = Utils.findRequiredView(source, R.id.fragment_sc_hours_ll_applications, "field 'applicationsLinearLayout' and method 'applicationsOnClick'");
        target.applicationsLinearLayout = Utils.castView(applicationsView, R.id.fragment_sc_hours_ll_applications, "field 'applicationsLinearLayout'", LinearLayout.class);
        applicationsClickView = applicationsView;

        // The debouncing listener ignores taps that arrive before it re-enables itself after a
        // click, so a quick double tap does not start the activity twice.
        applicationsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.applicationsOnClick();
            }
        });

        View checkinView;
        checkinView = Utils.findRequiredView(source, R.id.fragment_sc_hours_ll_checkin_based, "field 'checkinLinearLayout' and method 'checkinOnClick'");
        target.checkinLinearLayout = Utils.castView(checkinView, R.id.fragment_sc_hours_ll_checkin_based, "field 'checkinLinearLayout'", LinearLayout.class);
        checkinClickView = checkinView;

        checkinView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.checkinOnClick();
            }
        });

        View timesheetView;
        timesheetView = Utils.findRequiredView(source, R.id.fragment_sc_hours_ll_timesheet_based, "field 'timesheetLinearLayout' and method 'timesheetOnClick'");
        target.timesheetLinearLayout = Utils.castView(timesheetView, R.id.fragment_sc_hours_ll_timesheet_based, "field 'timesheetLinearLayout'", LinearLayout.class);
        timesheetClickView = timesheetView;

        timesheetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.timesheetOnClick();
            }
        });

        // Dividers have no click method and are plain View fields, so a required lookup without a
        // cast is enough.
        target.currentJobsDividerView = Utils.findRequiredView(source, R.id.fragment_sc_hours_v_current_jobs, "field 'currentJobsDividerView'");

        View currentJobsView;
        currentJobsView = Utils.findRequiredView(source, R.id.fragment_sc_hours_ll_current_jobs, "field 'currentJobsLinearLayout' and method 'currentJobsOnClick'");
        target.currentJobsLinearLayout = Utils.castView(currentJobsView, R.id.fragment_sc_hours_ll_current_jobs, "field 'currentJobsLinearLayout'", LinearLayout.class);
        currentJobsClickView = currentJobsView;

        currentJobsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.currentJobsOnClick();
            }
        });

        View projectsView;
        projectsView = Utils.findRequiredView(source, R.id.fragment_sc_hours_ll_projects, "field 'projectsLinearLayout' and method 'projectsOnClick'");
        target.projectsLinearLayout = Utils.castView(projectsView, R.id.fragment_sc_hours_ll_projects, "field 'projectsLinearLayout'", LinearLayout.class);
        projectsClickView = projectsView;

        projectsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.projectsOnClick();
            }
        });
        target.projectsDividerView = Utils.findRequiredView(source, R.id.fragment_sc_hours_v_projects, "field 'projectsDividerView'");
        target.applicationsBadgeImageView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_hours_iv_applications_badge, "field 'applicationsBadgeImageView'", ImageView.class);
        target.currentJobsBadgeImageView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_hours_iv_current_jobs_badge, "field 'currentJobsBadgeImageView'", ImageView.class);
        target.checkinBadgeImageView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_hours_iv_checkin_badge, "field 'checkinBadgeImageView'", ImageView.class);
        target.projectsBadgeImageView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_hours_iv_projects_badge, "field 'projectsBadgeImageView'", ImageView.class);
        target.timesheetBadgeImageView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_hours_iv_timesheet_badge, "field 'timesheetBadgeImageView'", ImageView.class);
        target.placeholderTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_hours_tv_placeholder, "field 'placeholderTextView'", TextView.class);
        // An optional lookup: the field is null when the layout lacks the status bar view, which
        // is why the fragment null-checks it.
        target.statusBarView = source.findViewById(R.id.fragment_sc_hours_v_status);
    }

    @Override
    public void unbind() {
        ScHoursFragment target = this.target;
        // Clearing target before the fields means a repeated unbind throws here instead of running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.applicationsLinearLayout = null;
        target.checkinLinearLayout = null;
        target.timesheetLinearLayout = null;
        target.currentJobsDividerView = null;
        target.currentJobsLinearLayout = null;
        target.projectsLinearLayout = null;
        target.projectsDividerView = null;
        target.applicationsBadgeImageView = null;
        target.currentJobsBadgeImageView = null;
        target.checkinBadgeImageView = null;
        target.projectsBadgeImageView = null;
        target.timesheetBadgeImageView = null;
        target.placeholderTextView = null;
        target.statusBarView = null;

        // Removing the listeners drops the views' references to the anonymous listeners, which in
        // turn reference the fragment; the click view fields are then cleared as well.
        applicationsClickView.setOnClickListener(null);
        applicationsClickView = null;
        checkinClickView.setOnClickListener(null);
        checkinClickView = null;
        timesheetClickView.setOnClickListener(null);
        timesheetClickView = null;
        currentJobsClickView.setOnClickListener(null);
        currentJobsClickView = null;
        projectsClickView.setOnClickListener(null);
        projectsClickView = null;
    }
}
