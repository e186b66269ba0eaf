/*
 * Builds a job card inside a chat message and wires its clicks to other screens. The constructor
 * looks up the card's views and attaches listeners that read everything they need from view tags
 * at click time. Each needs a Context under tag_context, plus a job, an NGO, a flag or a location
 * list, depending on the view. Those tags must be set on each view before a click, because the
 * listeners keep no state of their own. The job and the NGO reach the next screen through the
 * ScDataHolder singleton, while the locations travel as an intent extra.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Activities.ScJobDetailActivity;
import org.ralretor.volngo.dev.Activities.ScListActivity;
import org.ralretor.volngo.dev.Activities.ScNgoProfileActivity;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;

public class ScMessagingJobViewHolder extends ScMessagingMessageViewHolder {

    public TextView bodyTextView;
    public LinearLayout jobCardLinearLayout;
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
    public View dividerTopView;
    public View dividerBottomView;


    public ScMessagingJobViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        // These are plain findViewById lookups. Any id missing from the inflated layout leaves its
        // field null, and the listener setup below then throws for the five views it touches.
        bodyTextView = (TextView) view.findViewById(R.id.messaging_job_body);
        jobCardLinearLayout = (LinearLayout) view.findViewById(R.id.messaging_job_card);
        breakView = (View) view.findViewById(R.id.job_card_v_break);
        jobNameTextView = (TextView) view.findViewById(R.id.job_card_tv_name);
        notMemberOnlyFlexboxLayout = (FlexboxLayout) view.findViewById(R.id.job_card_fl_not_member_only);
        organizationNameTextView = (TextView) view.findViewById(R.id.job_card_tv_org_name);
        organizationSETextView = (TextView) view.findViewById(R.id.job_card_tv_org_se);
        organizationRecognizedTextView = (TextView) view.findViewById(R.id.job_card_tv_org_recognized);
        organizationRecognizedLinearLayout = (LinearLayout) view.findViewById(R.id.job_card_ll_org_recognized);
        memberOnlyLinearLayout = (LinearLayout) view.findViewById(R.id.job_card_ll_member_only);
        memberOnlyOrganizationNameTextView = (TextView) view.findViewById(R.id.job_card_tv_org_name_member_only);
        jobBannerImageView = (ImageView) view.findViewById(R.id.job_card_iv_banner);
        jobStatusTextView = (TextView) view.findViewById(R.id.job_card_tv_status);
        jobServiceHoursTextView = (TextView) view.findViewById(R.id.job_info_tv_service_hours);
        jobPeriodTextView = (TextView) view.findViewById(R.id.job_info_tv_period);
        jobRemainingQuotaLinearLayout = (LinearLayout) view.findViewById(R.id.job_info_ll_remaining_quota);
        jobRemainingQuotaTextView = (TextView) view.findViewById(R.id.job_info_tv_remaining_quota);
        jobTotalQuotaTextView = (TextView) view.findViewById(R.id.job_info_tv_total_quota);
        jobLocationsTextView = (TextView) view.findViewById(R.id.job_info_tv_locations);
        jobLocationsMoreTextView = (TextView) view.findViewById(R.id.job_info_tv_locations_more);
        chipsFlexboxLayout = (FlexboxLayout) view.findViewById(R.id.job_card_fl_chips);
        bookmarkImageView = (ImageView) view.findViewById(R.id.job_card_iv_bookmark);
        shareImageView = (ImageView) view.findViewById(R.id.job_card_iv_share);
        dividerTopView = (View) view.findViewById(R.id.job_card_v_divider_top);
        dividerBottomView = (View) view.findViewById(R.id.job_card_v_divider_bottom);

        // Go to job detail on user click
        jobNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToJobDetail(v);
            }
        });
        // The banner opens the same detail screen as the name, so both views need the same
        // tag_job, tag_context and tag_boolean tags.
        jobBannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToJobDetail(v);
            }
        });

        // Go to NGO profile on user click
        organizationNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tags are read with unchecked casts. A missing tag_context tag makes this
                // handler throw before any screen opens.
                Context context = (Context) v.getTag(R.id.tag_context);
                ScNgoModel ngo = (ScNgoModel) v.getTag(R.id.tag_ngo);

                // Go to NGO profile activity
                Log.d("ScNgoProfileActivity", "onClick: From ScMessagingJobViewHolder");
                Intent intent = new Intent(context, ScNgoProfileActivity.class);
                // The intent carries no extras; the NGO goes to the ScDataHolder singleton under
                // the key DATA_NGO instead.
                ScDataHolder.getInstance().addData("DATA_NGO", ngo);
                context.startActivity(intent);
            }
        });

        // Share button handling
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScJobModel job = (ScJobModel) v.getTag(R.id.tag_job);
                Context context = (Context) v.getTag(R.id.tag_context);

                // job.ngo is read from the job tag, so tag_job must hold an ScJobModel on the
                // share icon as well.
                ScDataManager.doJobShare(context, job, job.ngo);
            }
        });

        // Locations more button handling
        jobLocationsMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is cast to ArrayList<String> without a check. putStringArrayListExtra
                // then hands it to ScListActivity under the key SC_LIST.
                ArrayList<String> locations = (ArrayList<String>) v.getTag(R.id.tag_locations);
                Context context = (Context) v.getTag(R.id.tag_context);

                // Show all locations in a list
                Intent intent = new Intent(context, ScListActivity.class);
                intent.putStringArrayListExtra("SC_LIST", locations);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Opens the detail screen for the job tagged on the clicked view. The job and the tag_boolean
     * flag go to the ScDataHolder singleton, not to the intent. The flag is unboxed into a
     * boolean, so a missing tag_boolean tag throws NullPointerException. On API 21 and above, this
     * holder's banner is passed as the shared element, whichever view was clicked. It uses the
     * name from R.string.shared_image_transition.
     */
    private void goToJobDetail(View v) {
        ScJobModel job = (ScJobModel) v.getTag(R.id.tag_job);
        Context context = (Context) v.getTag(R.id.tag_context);
        boolean showChip = (boolean) v.getTag(R.id.tag_boolean);

        // Launch ScJobDetailActivity with the job to be shown
        Intent intent = new Intent(context, ScJobDetailActivity.class);
        ScDataHolder.getInstance().setHolderJob(job);
        ScDataHolder.getInstance().setHolderBoolean(showChip);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // makeSceneTransitionAnimation needs an Activity, and the tagged context is cast to
            // ScBaseActivity here. On these versions, tag_context must therefore hold one.
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((ScBaseActivity) context, jobBannerImageView, context.getString(R.string.shared_image_transition));

            context.startActivity(intent, options.toBundle());
        } else {
            // Below Lollipop, the screen opens without a shared element transition.
            context.startActivity(intent);
        }

    }
}
