/*
 * Job card row holder. The constructor looks up every card view and attaches click handlers for
 * opening the job, bookmarking, sharing and listing all locations. The handlers carry no job of
 * their own: each one reads the job, NGO, context or location list from tags on the clicked view.
 * Whoever binds the holder must therefore set those tags before the user can tap. Opening the job
 * detail passes data through the ScDataHolder singleton rather than through intent extras.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Activities.ScBookmarksActivity;
import org.ralretor.volngo.dev.Activities.ScJobDetailActivity;
import org.ralretor.volngo.dev.Activities.ScListActivity;
import org.ralretor.volngo.dev.Activities.ScLoginSignupActivity;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScBookmarkUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;

public class ScJobViewHolder extends FlexibleViewHolder {
    public View breakView;
    public TextView jobNameTextView;
    public FlexboxLayout notMemberOnlyFlexboxLayout;
    public TextView organizationNameTextView;
    public TextView organizationSETextView;
    public TextView organizationRecognizedTextView;
    public LinearLayout organizationRecognizedLinearLayout;
    public LinearLayout memberOnlyLinearLayout;
    public TextView memberOnlyOrganizationNameTextView;
    public ImageView jobBannerImageView;
    public TextView jobStatusTextView;
    public TextView jobServiceHoursTextView;
    public TextView jobPeriodTextView;
    public LinearLayout jobRemainingQuotaLinearLayout;
    public TextView jobRemainingQuotaTextView;
    public TextView jobTotalQuotaTextView;
    public TextView jobLocationsTextView;
    public TextView jobLocationsMoreTextView;
    public FlexboxLayout chipsFlexboxLayout;
    public ImageView bookmarkImageView;
    public ImageView shareImageView;

    /**
     * Set once from the context the row view was created in, and forwarded to the job detail
     * screen.
     */
    private boolean isFromBookmarksList;

    public ScJobViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // True only when the view's context is itself a ScBookmarksActivity. A wrapped context
        // would make it false.
        isFromBookmarksList = view.getContext() instanceof ScBookmarksActivity;
        breakView = view.findViewById(R.id.job_card_v_break);
        jobNameTextView = view.findViewById(R.id.job_card_tv_name);
        notMemberOnlyFlexboxLayout = view.findViewById(R.id.job_card_fl_not_member_only);
        organizationNameTextView = view.findViewById(R.id.job_card_tv_org_name);
        organizationSETextView = view.findViewById(R.id.job_card_tv_org_se);
        organizationRecognizedTextView = view.findViewById(R.id.job_card_tv_org_recognized);
        organizationRecognizedLinearLayout = view.findViewById(R.id.job_card_ll_org_recognized);
        memberOnlyLinearLayout = view.findViewById(R.id.job_card_ll_member_only);
        memberOnlyOrganizationNameTextView = view.findViewById(R.id.job_card_tv_org_name_member_only);
        jobBannerImageView = view.findViewById(R.id.job_card_iv_banner);
        jobStatusTextView = view.findViewById(R.id.job_card_tv_status);
        jobServiceHoursTextView = view.findViewById(R.id.job_info_tv_service_hours);
        jobPeriodTextView = view.findViewById(R.id.job_info_tv_period);
        jobRemainingQuotaLinearLayout = view.findViewById(R.id.job_info_ll_remaining_quota);
        jobRemainingQuotaTextView = view.findViewById(R.id.job_info_tv_remaining_quota);
        jobTotalQuotaTextView = view.findViewById(R.id.job_info_tv_total_quota);
        jobLocationsTextView = view.findViewById(R.id.job_info_tv_locations);
        jobLocationsMoreTextView = view.findViewById(R.id.job_info_tv_locations_more);
        chipsFlexboxLayout = view.findViewById(R.id.job_card_fl_chips);
        bookmarkImageView = view.findViewById(R.id.job_card_iv_bookmark);
        shareImageView = view.findViewById(R.id.job_card_iv_share);

        // Both the name and the banner lead to goToJobDetail, so each must carry the tag_job and
        // tag_context tags.
        jobNameTextView.setOnClickListener(v -> goToJobDetail(v));
        jobBannerImageView.setOnClickListener(v -> goToJobDetail(v));
        // Reads the job and context from tags on the icon, so the binder must set them for every
        // row it shows.
        bookmarkImageView.setOnClickListener(v -> {
            ScJobModel jobModel = (ScJobModel)v.getTag(R.id.tag_job);
            Context context = (Context)v.getTag(R.id.tag_context);
            // A logged-in user toggles the bookmark through the shared ScBookmarkUtils instance.
            // Otherwise the login and signup screen opens and the bookmark is left as it was.
            if(ScConstants.isLoggedIn()) {
                ScBookmarkUtils.getInstance().toggleBookmark(jobModel);
            } else {
                context.startActivity(new Intent(context, ScLoginSignupActivity.class));
            }
        });
        // Sharing needs three tags on the share icon: the job, its NGO and the context used to
        // start the share.
        shareImageView.setOnClickListener(v -> {
            ScJobModel jobModel = (ScJobModel)v.getTag(R.id.tag_job);
            ScNgoModel ngoModel = (ScNgoModel)v.getTag(R.id.tag_ngo);
            Context context = (Context)v.getTag(R.id.tag_context);
            ScDataManager.doJobShare(context, jobModel, ngoModel);
        });
        // Opens ScListActivity with the full location list under the SC_LIST extra. This lets the
        // card show a short text while the complete list is one tap away.
        jobLocationsMoreTextView.setOnClickListener(v -> {
            // The cast is unchecked, so the tag must hold an ArrayList of Strings or the extra
            // will carry the wrong type.
            ArrayList<String> locations = (ArrayList<String>)v.getTag(R.id.tag_locations);
            Context context = (Context)v.getTag(R.id.tag_context);
            Intent intent = new Intent(context, ScListActivity.class);
            intent.putStringArrayListExtra("SC_LIST", locations);
            context.startActivity(intent);
        });
    }

    /**
     * The job and the bookmarks flag are placed in ScDataHolder before the activity starts, so
     * ScJobDetailActivity can read them from there. A later call overwrites them.
     */
    private void goToJobDetail(View view) {
        ScJobModel job = (ScJobModel)view.getTag(R.id.tag_job);
        Context context = (Context)view.getTag(R.id.tag_context);
        Intent intent = new Intent(context, ScJobDetailActivity.class);
        ScDataHolder.getInstance().setHolderJob(job);
        ScDataHolder.getInstance().setHolderBoolean(isFromBookmarksList);
        // On Lollipop and later the banner image is shared with the detail screen under the
        // shared_image_transition name. This holder's banner is used even when the tap came from
        // the name text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The cast needs the tagged context to be a ScBaseActivity, otherwise the click throws
            // a ClassCastException.
            context.startActivity(intent,
                    ActivityOptions.makeSceneTransitionAnimation((ScBaseActivity) context,
                            jobBannerImageView, context.getString(R.string.shared_image_transition))
                            .toBundle());
        } else {
            // Older versions start the same intent with no shared element animation.
            context.startActivity(intent);
        }
    }
}
