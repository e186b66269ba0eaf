/*
 * Binds ScRatingsAddActivity's view fields to views found by id and type under a root, and
 * releases them on unbind. The one-argument constructor uses the window's decor view as root and
 * delegates to the two-argument one, which fills fourteen fields, including two header text views,
 * two check boxes and the rows that hold them, and the fragment container. unbind is single use:
 * it clears the stored activity before nulling the fields and throws if called again.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScRatingsAddActivity_ViewBinding implements Unbinder {
  private ScRatingsAddActivity target;

  /**
   * The decor view covers the whole window, so the activity must have set its content view before
   * this runs.
   */
  public ScRatingsAddActivity_ViewBinding(ScRatingsAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A lookup whose id is absent or whose view has another type fails with an exception naming the
   * field, so a layout edit surfaces here rather than as a null later.
   */
  public ScRatingsAddActivity_ViewBinding(ScRatingsAddActivity target, View source) {
    this.target = target;

    target.ratingsAddToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_add_toolbar, "field 'ratingsAddToolbar'", Toolbar.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_add_nsv, "field 'scrollView'", NestedScrollView.class);
    // The job and NGO names use job_header ids rather than this screen's prefix, so that header
    // comes from a layout shared with other screens; its ids must stay present under source.
    target.jobNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_job_name, "field 'jobNameTextView'", TextView.class);
    target.ngoNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_ngo_name, "field 'ngoNameTextView'", TextView.class);
    target.startTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_add_tv_start, "field 'startTextView'", TextView.class);
    target.endTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_add_tv_end, "field 'endTextView'", TextView.class);
    target.hoursTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_add_tv_hours, "field 'hoursTextView'", TextView.class);
    target.extraDetailsLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_add_ll_extra_details, "field 'extraDetailsLinearLayout'", LinearLayout.class);
    target.absentLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_add_ll_absent, "field 'absentLinearLayout'", LinearLayout.class);
    target.noShowLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_add_ll_no_show, "field 'noShowLinearLayout'", LinearLayout.class);
    target.absentCheckBox = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_add_cb_absent, "field 'absentCheckBox'", CheckBox.class);
    target.noShowCheckBox = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_add_cb_no_show, "field 'noShowCheckBox'", CheckBox.class);
    // The fragment container is bound as a FrameLayout, so the view with that id in the layout
    // must be a FrameLayout or the cast check fails.
    target.ratingsFrameLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_add_fragment_container, "field 'ratingsFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Copying to a local and clearing this.target first makes a repeated unbind reach the throw
    // instead of touching the activity twice.
    ScRatingsAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each of the fourteen fields bound in the constructor is nulled, so after unbind the activity
    // keeps no reference to these views.
    target.ratingsAddToolbar = null;
    target.progressLinearLayout = null;
    target.scrollView = null;
    target.jobNameTextView = null;
    target.ngoNameTextView = null;
    target.startTextView = null;
    target.endTextView = null;
    target.hoursTextView = null;
    target.extraDetailsLinearLayout = null;
    target.absentLinearLayout = null;
    target.noShowLinearLayout = null;
    target.absentCheckBox = null;
    target.noShowCheckBox = null;
    target.ratingsFrameLayout = null;
  }
}
