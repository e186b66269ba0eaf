/*
 * Looks up the views of a job detail screen and stores them in fields of a ScJobDetailActivity,
 * then clears those fields again on request. One of the two constructors does all the work: it
 * searches one root view for each resource id and assigns the result to the matching activity
 * field. unbind() reverses this by setting the same fields to null, and it can run only once per
 * binding object. A binding exists in one of two states, bound or cleared, and the private target
 * reference records which. The activity fields are shared state: this class writes them, and the
 * activity reads them between construction and unbind().
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Views.WrapContentHeightViewPager;

/**
 * Binds the activity's view fields through ButterKnife's Unbinder contract: the constructor fills
 * the fields, and the unbind() method required by Unbinder empties them.
 */
public class ScJobDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity while its fields are bound and becomes null once unbind() has run. unbind()
   * uses its null state to refuse a second call.
   */
  private ScJobDetailActivity target;

  /**
   * Searches from the activity window's decor view, so the activity's content must already be set.
   * Otherwise the required lookups below find nothing and throw. For example, calling this after
   * setContentView in onCreate works, but calling it before does not.
   */
  public ScJobDetailActivity_ViewBinding(ScJobDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes the root view to search as a separate argument, so the fields can be bound from any
   * hierarchy that holds every id below, not only the window's decor view.
   */
  public ScJobDetailActivity_ViewBinding(ScJobDetailActivity target, View source) {
    // Stored before any lookup, so the reference is set even if a later lookup throws. In that
    // case the caller never receives this object and cannot call unbind() on it.
    this.target = target;

    // Each ButterKnife required lookup throws IllegalStateException when the id is absent under
    // source or when the view found is not of the given class. The quoted field name is used only
    // to build that error message, so it should match the field it describes.
    target.jobDetailToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_toolbar, "field 'jobDetailToolbar'", Toolbar.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ctl, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_abl, "field 'appBarLayout'", AppBarLayout.class);
    target.headerLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_header, "field 'headerLinearLayout'", LinearLayout.class);
    target.recipientsLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_recipients, "field 'recipientsLinearLayout'", LinearLayout.class);
    target.sdgoalsLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_sdgoals, "field 'sdgoalsLinearLayout'", LinearLayout.class);
    target.infoLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_info, "field 'infoLinearLayout'", LinearLayout.class);
    target.descriptionLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_description, "field 'descriptionLinearLayout'", LinearLayout.class);
    target.scheduleLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_schedule, "field 'scheduleLinearLayout'", LinearLayout.class);
    target.locationLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_location, "field 'locationLinearLayout'", LinearLayout.class);
    target.skillsLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_skills, "field 'skillsLinearLayout'", LinearLayout.class);
    target.reqCommitLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_req_commit, "field 'reqCommitLinearLayout'", LinearLayout.class);
    target.appPeriodLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_app_period, "field 'appPeriodLinearLayout'", LinearLayout.class);
    target.feeLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_fee, "field 'feeLinearLayout'", LinearLayout.class);
    target.appDetailsLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_app_details, "field 'appDetailsLinearLayout'", LinearLayout.class);
    target.partnersLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_partners, "field 'partnersLinearLayout'", LinearLayout.class);
    target.remarksLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_remarks, "field 'remarksLinearLayout'", LinearLayout.class);
    target.inquiryLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_inquiry, "field 'inquiryLinearLayout'", LinearLayout.class);
    target.relatedJobsLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_related_jobs, "field 'relatedJobsLinearLayout'", LinearLayout.class);
    target.applyFrameLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_fl_apply, "field 'applyFrameLayout'", FrameLayout.class);
    // This lookup has no class argument because the field takes any View, so only a missing id can
    // make it fail, not a wrong view type.
    target.applySpaceView = Utils.findRequiredView(source, R.id.activity_sc_job_detail_v_apply_space, "field 'applySpaceView'");
    target.headerImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_iv_header, "field 'headerImageView'", ImageView.class);
    // The job_header_ ids are searched under the same source root as the activity_sc_job_detail_
    // ids. They must therefore sit somewhere inside that single hierarchy, or this lookup throws.
    target.jobNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_job_name, "field 'jobNameTextView'", TextView.class);
    target.jobCodeTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_job_code, "field 'jobCodeTextView'", TextView.class);
    // The two flexbox fields named for member and non-member states, together with
    // memberOnlyLinearLayout below, are all bound unconditionally. Both variants must exist in the
    // layout even if only one is shown at a time.
    target.notMemberOnlyFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.job_header_fl_not_member_only, "field 'notMemberOnlyFlexboxLayout'", FlexboxLayout.class);
    target.ngoNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_ngo_name, "field 'ngoNameTextView'", TextView.class);
    target.ngoSETextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_ngo_se, "field 'ngoSETextView'", TextView.class);
    target.ngoRecognizedTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_ngo_recognized, "field 'ngoRecognizedTextView'", TextView.class);
    target.ngoRecognizedLinearLayout = Utils.findRequiredViewAsType(source, R.id.job_header_ll_ngo_recognized, "field 'ngoRecognizedLinearLayout'", LinearLayout.class);
    target.memberOnlyLinearLayout = Utils.findRequiredViewAsType(source, R.id.job_header_ll_member_only, "field 'memberOnlyLinearLayout'", LinearLayout.class);
    target.memberOnlyNgoNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_ngo_name_member_only, "field 'memberOnlyNgoNameTextView'", TextView.class);
    target.jobStatusTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_job_status, "field 'jobStatusTextView'", TextView.class);
    target.shareImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_iv_share, "field 'shareImageView'", ImageView.class);
    target.bookmarkImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_iv_bookmark, "field 'bookmarkImageView'", ImageView.class);
    target.recipientsFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_fl_recipients, "field 'recipientsFlexboxLayout'", FlexboxLayout.class);
    target.sdgoalsFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_fl_sdgoals, "field 'sdgoalsFlexboxLayout'", FlexboxLayout.class);
    // The job_info_ ids follow the same rule as job_header_: they are resolved from source, and a
    // missing one aborts the whole constructor.
    target.jobServiceHoursTitleTextView = Utils.findRequiredViewAsType(source, R.id.job_info_tv_service_hours_title, "field 'jobServiceHoursTitleTextView'", TextView.class);
    target.jobRemainingQuotaTitleTextView = Utils.findRequiredViewAsType(source, R.id.job_info_tv_remaining_quota_title, "field 'jobRemainingQuotaTitleTextView'", TextView.class);
    target.jobLocationsTitleTextView = Utils.findRequiredViewAsType(source, R.id.job_info_tv_locations_title, "field 'jobLocationsTitleTextView'", TextView.class);
    target.jobServiceHoursTextView = Utils.findRequiredViewAsType(source, R.id.job_info_tv_service_hours, "field 'jobServiceHoursTextView'", TextView.class);
    target.jobPeriodTextView = Utils.findRequiredViewAsType(source, R.id.job_info_tv_period, "field 'jobPeriodTextView'", TextView.class);
    target.jobRemainingQuotaLinearLayout = Utils.findRequiredViewAsType(source, R.id.job_info_ll_remaining_quota, "field 'jobRemainingQuotaLinearLayout'", LinearLayout.class);
    target.jobRemainingQuotaTextView = Utils.findRequiredViewAsType(source, R.id.job_info_tv_remaining_quota, "field 'jobRemainingQuotaTextView'", TextView.class);
    target.jobTotalQuotaTextView = Utils.findRequiredViewAsType(source, R.id.job_info_tv_total_quota, "field 'jobTotalQuotaTextView'", TextView.class);
    target.jobLocationsTextView = Utils.findRequiredViewAsType(source, R.id.job_info_tv_locations, "field 'jobLocationsTextView'", TextView.class);
    target.jobLocationsMoreTextView = Utils.findRequiredViewAsType(source, R.id.job_info_tv_locations_more, "field 'jobLocationsMoreTextView'", TextView.class);
    target.chipsFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_fl_chips, "field 'chipsFlexboxLayout'", FlexboxLayout.class);
    target.jobDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_description, "field 'jobDescriptionTextView'", TextView.class);
    // The view with this id must be a WrapContentHeightViewPager or a subclass of it. A plain
    // ViewPager in the layout makes the type check fail and the lookup throw.
    target.scheduleViewPager = Utils.findRequiredViewAsType(source, R.id.scrollable_tabs_pager, "field 'scheduleViewPager'", WrapContentHeightViewPager.class);
    // The tab strip and pager come from separately named ids and are bound independently. Nothing
    // here links the strip to the pager; that relationship depends only on how the layout nests
    // them.
    target.schedulePagerTabStrip = Utils.findRequiredViewAsType(source, R.id.scrollable_tabs_strip, "field 'schedulePagerTabStrip'", PagerTabStrip.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_address, "field 'addressTextView'", TextView.class);
    target.mapFrameLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_fl_map, "field 'mapFrameLayout'", FrameLayout.class);
    target.addressLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_address, "field 'addressLinearLayout'", LinearLayout.class);
    target.jobSkillsTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_skills, "field 'jobSkillsTextView'", TextView.class);
    target.reqCommitTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_req_commit, "field 'reqCommitTextView'", TextView.class);
    target.appPeriodTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_app_period, "field 'appPeriodTextView'", TextView.class);
    target.feeTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_fee, "field 'feeTextView'", TextView.class);
    target.appDetailsTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_app_details, "field 'appDetailsTextView'", TextView.class);
    target.partnersTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_partners, "field 'partnersTextView'", TextView.class);
    target.remarksTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_remarks, "field 'remarksTextView'", TextView.class);
    target.inquiryNameTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_inquiry_name, "field 'inquiryNameTextView'", TextView.class);
    target.inquiryPhoneTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_inquiry_phone, "field 'inquiryPhoneTextView'", TextView.class);
    target.inquiryEmailTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_inquiry_email, "field 'inquiryEmailTextView'", TextView.class);
    target.inquiryNameLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_inquiry_name, "field 'inquiryNameLinearLayout'", LinearLayout.class);
    target.inquiryPhoneLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_inquiry_phone, "field 'inquiryPhoneLinearLayout'", LinearLayout.class);
    target.inquiryEmailLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_ll_inquiry_email, "field 'inquiryEmailLinearLayout'", LinearLayout.class);
    // Only the RecyclerView reference is stored here. No adapter or layout manager is attached, so
    // the activity must configure them before the list shows anything.
    target.relatedJobsRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_rv_related_jobs, "field 'relatedJobsRecyclerView'", RecyclerView.class);
    target.moreTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_tv_more, "field 'moreTextView'", TextView.class);
    // The last binding. Assignments run strictly in order, so a throw at any earlier line leaves
    // the fields before it set and the fields after it untouched. A field added to the activity
    // needs a matching line here and a matching null assignment in unbind().
    target.applyButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_detail_btn_apply, "field 'applyButton'", Button.class);
  }

  /**
   * Can be called only once. After it returns, every view field bound above is null, and the
   * activity must not use them without binding again.
   */
  @Override
  public void unbind() {
    // Copies the reference into a local so the field can be cleared first while the local is still
    // used to reach the activity's fields.
    ScJobDetailActivity target = this.target;
    // Throws on a repeat call. For example, the first unbind() clears everything and sets target
    // to null; a second unbind() then throws here without touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that, once control passes this point, the binding already
    // counts as released.
    this.target = null;

    // Clearing drops the activity's references to the views only. The views themselves stay in
    // their hierarchy, and each field becomes null, so any later access in the activity must check
    // for null or will fail.
    target.jobDetailToolbar = null;
    target.progressLinearLayout = null;
    target.collapsingToolbarLayout = null;
    target.appBarLayout = null;
    target.headerLinearLayout = null;
    target.recipientsLinearLayout = null;
    target.sdgoalsLinearLayout = null;
    target.infoLinearLayout = null;
    target.descriptionLinearLayout = null;
    target.scheduleLinearLayout = null;
    target.locationLinearLayout = null;
    target.skillsLinearLayout = null;
    target.reqCommitLinearLayout = null;
    target.appPeriodLinearLayout = null;
    target.feeLinearLayout = null;
    target.appDetailsLinearLayout = null;
    target.partnersLinearLayout = null;
    target.remarksLinearLayout = null;
    target.inquiryLinearLayout = null;
    target.relatedJobsLinearLayout = null;
    target.applyFrameLayout = null;
    target.applySpaceView = null;
    target.headerImageView = null;
    target.jobNameTextView = null;
    target.jobCodeTextView = null;
    target.notMemberOnlyFlexboxLayout = null;
    target.ngoNameTextView = null;
    target.ngoSETextView = null;
    target.ngoRecognizedTextView = null;
    target.ngoRecognizedLinearLayout = null;
    target.memberOnlyLinearLayout = null;
    target.memberOnlyNgoNameTextView = null;
    target.jobStatusTextView = null;
    target.shareImageView = null;
    target.bookmarkImageView = null;
    target.recipientsFlexboxLayout = null;
    target.sdgoalsFlexboxLayout = null;
    target.jobServiceHoursTitleTextView = null;
    target.jobRemainingQuotaTitleTextView = null;
    target.jobLocationsTitleTextView = null;
    target.jobServiceHoursTextView = null;
    target.jobPeriodTextView = null;
    target.jobRemainingQuotaLinearLayout = null;
    target.jobRemainingQuotaTextView = null;
    target.jobTotalQuotaTextView = null;
    target.jobLocationsTextView = null;
    target.jobLocationsMoreTextView = null;
    target.chipsFlexboxLayout = null;
    target.jobDescriptionTextView = null;
    target.scheduleViewPager = null;
    target.schedulePagerTabStrip = null;
    target.addressTextView = null;
    target.mapFrameLayout = null;
    target.addressLinearLayout = null;
    target.jobSkillsTextView = null;
    target.reqCommitTextView = null;
    target.appPeriodTextView = null;
    target.feeTextView = null;
    target.appDetailsTextView = null;
    target.partnersTextView = null;
    target.remarksTextView = null;
    target.inquiryNameTextView = null;
    target.inquiryPhoneTextView = null;
    target.inquiryEmailTextView = null;
    target.inquiryNameLinearLayout = null;
    target.inquiryPhoneLinearLayout = null;
    target.inquiryEmailLinearLayout = null;
    target.relatedJobsRecyclerView = null;
    target.moreTextView = null;
    // Ends the clearing; this list must cover the same fields the constructor assigns, or any
    // omitted field keeps its view reference after unbind().
    target.applyButton = null;
  }
}
