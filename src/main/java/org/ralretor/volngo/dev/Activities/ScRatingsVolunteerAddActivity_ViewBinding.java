/*
 * Binds ScRatingsVolunteerAddActivity's toolbar and two header text views by id and routes clicks
 * on the apply button to submitOnClick, searching from the window's decor view when only the
 * activity is passed. The button is kept in applyButtonView so unbind can remove its listener.
 * unbind also sets the bound fields to null and throws IllegalStateException if called a second
 * time.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScRatingsVolunteerAddActivity_ViewBinding implements Unbinder {
    private ScRatingsVolunteerAddActivity target;

    private View applyButtonView;

    public ScRatingsVolunteerAddActivity_ViewBinding(ScRatingsVolunteerAddActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScRatingsVolunteerAddActivity_ViewBinding(final ScRatingsVolunteerAddActivity target, View source) {
        this.target = target;

        View view;
        target.ratingsAddToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_volunteer_add_toolbar, "field 'ratingsAddToolbar'", Toolbar.class);
        target.jobNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_job_name, "field 'jobNameTextView'", TextView.class);
        target.ngoNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_ngo_name, "field 'ngoNameTextView'", TextView.class);
        // The button is required even though no field holds it; a missing id throws, and the
        // message names submitOnClick.
        view = Utils.findRequiredView(source, R.id.activity_sc_ratings_volunteer_add_btn_apply, "method 'submitOnClick'");
        applyButtonView = view;
        // DebouncingOnClickListener ignores clicks that follow too closely on the previous one, so
        // rapid taps reach submitOnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.submitOnClick();
            }
        });
    }

    @Override
    public void unbind() {
        ScRatingsVolunteerAddActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ratingsAddToolbar = null;
        target.jobNameTextView = null;
        target.ngoNameTextView = null;

        // Removing the listener drops the button's hold on the listener, which refers to the
        // activity.
        applyButtonView.setOnClickListener(null);
        applyButtonView = null;
    }
}
