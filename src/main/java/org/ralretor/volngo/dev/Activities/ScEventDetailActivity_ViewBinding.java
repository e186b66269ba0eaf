/*
 * Connects ScEventDetailActivity's view fields to the views of its event detail screen, then later
 * disconnects them. A constructor walks forty-one view IDs under one source view in a fixed order,
 * casts each match to its field's type and writes it straight into the activity, so those fields
 * cannot be private. The IDs come from several naming groups: the activity's own, event_info,
 * event_action and sc_progress. All of them are searched under the same root, so each must be
 * present in that view tree. unbind clears exactly the same forty-one fields and the stored
 * target, and it works only once.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.ralretor.volngo.dev.R;

/**
 * Holds the bound activity until unbind; unbind is the one way to release the views attached to
 * it.
 */
public class ScEventDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set once in the constructor and cleared in unbind; null afterwards means the binding is spent.
   */
  private ScEventDetailActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity must have set its content
   * view before this runs. Otherwise the first lookup throws.
   */
  public ScEventDetailActivity_ViewBinding(ScEventDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any missing ID, or any view whose class differs from the requested one, makes
   * findRequiredViewAsType throw, naming the field in its message. Fields bound before the failure
   * stay assigned on the activity.
   */
  public ScEventDetailActivity_ViewBinding(ScEventDetailActivity target, View source) {
    this.target = target;

    target.eventDetailToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_toolbar, "field 'eventDetailToolbar'", Toolbar.class);
    // The progress container uses the sc_progress ID, not an activity-prefixed one. It is still
    // looked up under the same source, so it must exist in this screen's view tree.
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    // The collapsing toolbar layout and the app bar layout are bound separately from the toolbar,
    // under their own IDs.
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ctl, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_abl, "field 'appBarLayout'", AppBarLayout.class);
    // These containers wrap the page's sections: header, info, schedule, description, location,
    // fee, inquiry, related jobs and more detail. Each one is required, even if the activity later
    // hides it.
    target.headerLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_header, "field 'headerLinearLayout'", LinearLayout.class);
    target.infoLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_info, "field 'infoLinearLayout'", LinearLayout.class);
    target.scheduleLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_schedule, "field 'scheduleLinearLayout'", LinearLayout.class);
    target.descriptionLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_description, "field 'descriptionLinearLayout'", LinearLayout.class);
    target.locationLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_location, "field 'locationLinearLayout'", LinearLayout.class);
    target.feeLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_fee, "field 'feeLinearLayout'", LinearLayout.class);
    target.inquiryLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_inquiry, "field 'inquiryLinearLayout'", LinearLayout.class);
    target.relatedJobsLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_related_jobs, "field 'relatedJobsLinearLayout'", LinearLayout.class);
    target.moreDetailLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_more_detail, "field 'moreDetailLinearLayout'", LinearLayout.class);
    target.headerImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_iv_header, "field 'headerImageView'", ImageView.class);
    target.jobNameTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_tv_job_name, "field 'jobNameTextView'", TextView.class);
    target.ngoNameTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_tv_ngo_name, "field 'ngoNameTextView'", TextView.class);
    target.shareImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_iv_share, "field 'shareImageView'", ImageView.class);
    target.bookmarkImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_iv_bookmark, "field 'bookmarkImageView'", ImageView.class);
    // The date, quota and address views here use event_info IDs, so they must be found under the
    // same source.
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.event_info_tv_date, "field 'dateTextView'", TextView.class);
    target.quotaTextView = Utils.findRequiredViewAsType(source, R.id.event_info_tv_quota, "field 'quotaTextView'", TextView.class);
    // addressInfoTextView and addressTextView are two different views with two different IDs.
    // Swapping their IDs would still pass the type check, because both are TextViews.
    target.addressInfoTextView = Utils.findRequiredViewAsType(source, R.id.event_info_tv_address, "field 'addressInfoTextView'", TextView.class);
    target.scheduleTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_tv_schedule, "field 'scheduleTextView'", TextView.class);
    target.jobDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_tv_description, "field 'jobDescriptionTextView'", TextView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_tv_address, "field 'addressTextView'", TextView.class);
    // The map container is only bound here as a FrameLayout; nothing in this class puts content
    // into it.
    target.mapFrameLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_fl_map, "field 'mapFrameLayout'", FrameLayout.class);
    target.addressLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_address, "field 'addressLinearLayout'", LinearLayout.class);
    target.feeTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_tv_fee, "field 'feeTextView'", TextView.class);
    target.inquiryNameTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_tv_inquiry_name, "field 'inquiryNameTextView'", TextView.class);
    target.inquiryPhoneTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_tv_inquiry_phone, "field 'inquiryPhoneTextView'", TextView.class);
    target.inquiryEmailTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_tv_inquiry_email, "field 'inquiryEmailTextView'", TextView.class);
    // Each inquiry field has a text view and a separate row container under its own ID, and all
    // six must exist.
    target.inquiryNameLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_inquiry_name, "field 'inquiryNameLinearLayout'", LinearLayout.class);
    target.inquiryPhoneLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_inquiry_phone, "field 'inquiryPhoneLinearLayout'", LinearLayout.class);
    target.inquiryEmailLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_inquiry_email, "field 'inquiryEmailLinearLayout'", LinearLayout.class);
    // Only the RecyclerView itself is bound here; no adapter or layout manager is set in this
    // class.
    target.relatedJobsRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_rv_related_jobs, "field 'relatedJobsRecyclerView'", RecyclerView.class);
    target.moreTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_tv_more, "field 'moreTextView'", TextView.class);
    target.moreDetailImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_iv_more_detail, "field 'moreDetailImageView'", ImageView.class);
    target.actionsLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_event_detail_ll_actions, "field 'actionsLinearLayout'", LinearLayout.class);
    // The spinner and the three buttons use event_action IDs. The spinner must really be a Spinner
    // and each button a Button, or the cast check throws.
    target.choicesSpinner = Utils.findRequiredViewAsType(source, R.id.event_action_s_choices, "field 'choicesSpinner'", Spinner.class);
    target.goingButton = Utils.findRequiredViewAsType(source, R.id.event_action_btn_going, "field 'goingButton'", Button.class);
    target.notGoingButton = Utils.findRequiredViewAsType(source, R.id.event_action_btn_not_going, "field 'notGoingButton'", Button.class);
    target.interestedButton = Utils.findRequiredViewAsType(source, R.id.event_action_btn_interested, "field 'interestedButton'", Button.class);
  }

  @Override
  public void unbind() {
    ScEventDetailActivity target = this.target;
    // A repeated call to unbind is rejected here with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is cleared first, while the local copy still reaches the activity for the
    // nulling below.
    this.target = null;

    // After this block, all forty-one fields assigned in the constructor are null on the activity,
    // so code running after unbind must not touch them.
    target.eventDetailToolbar = null;
    target.progressLinearLayout = null;
    target.collapsingToolbarLayout = null;
    target.appBarLayout = null;
    target.headerLinearLayout = null;
    target.infoLinearLayout = null;
    target.scheduleLinearLayout = null;
    target.descriptionLinearLayout = null;
    target.locationLinearLayout = null;
    target.feeLinearLayout = null;
    target.inquiryLinearLayout = null;
    target.relatedJobsLinearLayout = null;
    target.moreDetailLinearLayout = null;
    target.headerImageView = null;
    target.jobNameTextView = null;
    target.ngoNameTextView = null;
    target.shareImageView = null;
    target.bookmarkImageView = null;
    target.dateTextView = null;
    target.quotaTextView = null;
    target.addressInfoTextView = null;
    target.scheduleTextView = null;
    target.jobDescriptionTextView = null;
    target.addressTextView = null;
    target.mapFrameLayout = null;
    target.addressLinearLayout = null;
    target.feeTextView = null;
    target.inquiryNameTextView = null;
    target.inquiryPhoneTextView = null;
    target.inquiryEmailTextView = null;
    target.inquiryNameLinearLayout = null;
    target.inquiryPhoneLinearLayout = null;
    target.inquiryEmailLinearLayout = null;
    target.relatedJobsRecyclerView = null;
    target.moreTextView = null;
    target.moreDetailImageView = null;
    target.actionsLinearLayout = null;
    target.choicesSpinner = null;
    target.goingButton = null;
    target.notGoingButton = null;
    target.interestedButton = null;
  }
}
