/*
 * Renders a chat message that refers to a volunteer job, adding a job card with the organisation,
 * banner image, quota, locations and tag chips. bindViewHolder first runs the base binding, then
 * hides the optional parts, colours the bubble by direction and looks up job data by the message
 * id. When the lookup returns a job, loadJobInformation fills and shows the card. When it returns
 * null, the item is passed to ScMessagingMessageUtils.getJob and the card stays hidden for this
 * bind. Click handlers on the bubble offer a retry for failed sends and a copy dialog for the
 * body.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.quickblox.chat.model.QBChatMessage;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import org.ralretor.volngo.dev.Adapters.ScChatAdapter;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScRecognizedByModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScMessagingMessageUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingJobViewHolder;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingMessageViewHolder;

public class ScMessagingJobMessageItem extends ScMessagingMessageItem {
    
    public ScMessagingJobMessageItem(QBChatMessage qbChatMessage, String opponentId) {
        super(qbChatMessage, opponentId);
        type = "job";
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof ScMessagingJobMessageItem) {
            ScMessagingJobMessageItem inItem = (ScMessagingJobMessageItem) inObject;
            return inItem.getId().equals(getId());
        }
        return false;
    }

    @Override
    public ScMessagingJobViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScMessagingJobViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ScMessagingMessageViewHolder holder, int position, List payloads) {
        // A holder of another type returns before the base binding, so nothing at all is bound to
        // it.
        if (!(holder instanceof ScMessagingJobViewHolder)) return;
        super.bindViewHolder(adapter, holder, position, payloads);

        final ScMessagingJobViewHolder jobViewHolder = (ScMessagingJobViewHolder) holder;
        final Context context = jobViewHolder.itemView.getContext();

        setUpContentContainerClick(context, adapter, jobViewHolder);

        jobViewHolder.bodyTextView.setText(getBody());

        // These views are hidden on every bind, and the job card stays hidden unless
        // loadJobInformation later shows it.
        jobViewHolder.breakView.setVisibility(View.GONE);

        jobViewHolder.bookmarkImageView.setVisibility(View.GONE);

        jobViewHolder.dividerTopView.setVisibility(View.GONE);
        jobViewHolder.dividerBottomView.setVisibility(View.GONE);

        jobViewHolder.jobCardLinearLayout.setVisibility(View.GONE);

        if (isIncoming()) {
            jobViewHolder.contentContainterChildLinearLayout.setPadding(ScResourceUtils.dimen_12, ScResourceUtils.dimen_4, ScResourceUtils.dimen_12, ScResourceUtils.dimen_4);
            jobViewHolder.authorTextView.setPadding(0, 0, 0, 0);

            jobViewHolder.bodyTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
            jobViewHolder.bodyTextView.setLinkTextColor(ScConstants.getAccentColor(context));
            jobViewHolder.infoTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
        } else {
            jobViewHolder.contentContainterChildLinearLayout.setPadding(ScResourceUtils.dimen_12, ScResourceUtils.dimen_4, ScResourceUtils.dimen_12, ScResourceUtils.dimen_4);

            jobViewHolder.bodyTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
            jobViewHolder.bodyTextView.setLinkTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
            jobViewHolder.infoTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
        }

        ScJobModel job = ScMessagingMessageUtils.getInstance().getJobDataForMessage(getId());
        if (job != null) {
            loadJobInformation(context, job, jobViewHolder);
        } else {
            ScMessagingMessageUtils.getJob(context, this);
        }
    }

    /**
     * Fills the job card from the model and makes it visible. Each container that gets children is
     * cleared first, so rebinding the same holder never duplicates logos or chips.
     */
    private void loadJobInformation(final Context context, ScJobModel job, final ScMessagingJobViewHolder jobViewHolder) {
        jobViewHolder.jobCardLinearLayout.setVisibility(View.VISIBLE);
        jobViewHolder.jobCardLinearLayout.setPadding(0, 0, 0, ScResourceUtils.dimen_16);

        // One colour derived from the job theme tints both the member-only strip and the
        // recognized label, so they match.
        final int jobCardImageColor = ScDataManager.getColorFromTheme(job.theme);

        if (job.reserved_for != null && job.reserved_for.size() > 0) {
            // A non-empty reserved_for list switches the job name to spannable text built by
            // ScDataManager; a null or empty list shows the plain name.
            jobViewHolder.jobNameTextView.setText(ScDataManager.getJobNameWithReservedText(context, job.name, job.reserved_for), TextView.BufferType.SPANNABLE);
        } else {
            jobViewHolder.jobNameTextView.setText(job.name);
        }

        // The job, the context and a false flag are stored as view tags under fixed ids, so code
        // holding only the view can read them back.
        jobViewHolder.jobNameTextView.setTag(R.id.tag_job, job);
        jobViewHolder.jobNameTextView.setTag(R.id.tag_context, context);
        jobViewHolder.jobNameTextView.setTag(R.id.tag_boolean, false);

        // Member-only jobs show just the organisation name on a tinted strip, while other jobs
        // show the full organisation row with its badges.
        if (job.is_member_only) {
            jobViewHolder.notMemberOnlyFlexboxLayout.setVisibility(View.GONE);
            jobViewHolder.memberOnlyLinearLayout.setVisibility(View.VISIBLE);

            jobViewHolder.memberOnlyLinearLayout.setBackgroundColor(jobCardImageColor);

            jobViewHolder.memberOnlyOrganizationNameTextView.setText(job.ngo.name);
        } else {
            jobViewHolder.notMemberOnlyFlexboxLayout.setVisibility(View.VISIBLE);
            jobViewHolder.memberOnlyLinearLayout.setVisibility(View.GONE);

            jobViewHolder.organizationNameTextView.setText(job.ngo.name);
            jobViewHolder.organizationNameTextView.setTag(R.id.tag_ngo, job.ngo);
            jobViewHolder.organizationNameTextView.setTag(R.id.tag_context, context);

            if (job.ngo.is_se) {
                jobViewHolder.organizationSETextView.setVisibility(View.VISIBLE);
            } else {
                jobViewHolder.organizationSETextView.setVisibility(View.GONE);
            }

            if (job.recognized_by != null && job.recognized_by.size() > 0) {
                jobViewHolder.organizationRecognizedTextView.setVisibility(View.VISIBLE);
                jobViewHolder.organizationRecognizedLinearLayout.setVisibility(View.VISIBLE);

                jobViewHolder.organizationRecognizedTextView.setBackgroundColor(jobCardImageColor);

                // Old logos are removed before one logo view per recognizing entry is added,
                // because a recycled holder may still hold another job's logos.
                jobViewHolder.organizationRecognizedLinearLayout.removeAllViews();
                for (ScRecognizedByModel r : job.recognized_by) {
                    jobViewHolder.organizationRecognizedLinearLayout.addView(ScMediaManager.getLogoImageView(context, r.logo_uri));
                }
            } else {
                jobViewHolder.organizationRecognizedTextView.setVisibility(View.GONE);
                jobViewHolder.organizationRecognizedLinearLayout.setVisibility(View.GONE);
            }
        }

        jobViewHolder.jobBannerImageView.setTag(R.id.tag_job, job);
        jobViewHolder.jobBannerImageView.setTag(R.id.tag_context, context);
        jobViewHolder.jobBannerImageView.setTag(R.id.tag_boolean, false);

        // The job's own media URI wins. Otherwise the roles image for the first role tag is used,
        // so roles ["a","b"] give the image mapped to "a". If there is neither, imageToShow stays
        // null.
        String imageToShow = null;
        if (job.media != null && job.media.uri != null) {
            imageToShow = job.media.uri;
        } else if (ScConstants.getRolesImages() != null && job.tags_roles != null && job.tags_roles.size() > 0 && ScConstants.getRolesImages().size() > 0 && ScConstants.getRolesImages().get(job.tags_roles.get(0)) != null) {
            imageToShow = ScConstants.getRolesImages().get(job.tags_roles.get(0));
        }

        if (imageToShow == null) {
            // Clearing the request stops a recycled holder from showing the banner of a previous
            // job.
            Glide.clear(jobViewHolder.jobBannerImageView);
        } else {
            Glide
                    .with(context)
                    .load(imageToShow)
                    .skipMemoryCache(true)
                    .dontTransform()
                    .into(jobViewHolder.jobBannerImageView);
        }

        jobViewHolder.jobStatusTextView.setText(job.statusText);
        jobViewHolder.jobServiceHoursTextView.setText(job.serviceHoursText);
        jobViewHolder.jobPeriodTextView.setText(job.periodText);

        // The quota row is hidden only when hide_quota is true in the display settings; a missing
        // settings object leaves the quota visible.
        if (job.jobSettings != null && job.jobSettings.DisplaySettings != null && ScBooleanUtils.isTrue(job.jobSettings.DisplaySettings.hide_quota)) {
            jobViewHolder.jobRemainingQuotaLinearLayout.setVisibility(View.GONE);
        } else {
            jobViewHolder.jobRemainingQuotaLinearLayout.setVisibility(View.VISIBLE);
            jobViewHolder.jobRemainingQuotaTextView.setText(job.remainingQuotaText);
            jobViewHolder.jobTotalQuotaTextView.setText(job.totalQuotaText);
        }

        jobViewHolder.jobLocationsTextView.setText(job.locationsText);
        // The "more" link appears only for two or more locations, and it carries the full list in
        // its tag. locations must be non-null here, because size() is called without a check.
        if (job.locations.size() > 1) {
            jobViewHolder.jobLocationsMoreTextView.setVisibility(View.VISIBLE);
            jobViewHolder.jobLocationsMoreTextView.setTag(R.id.tag_locations, job.locations);
            jobViewHolder.jobLocationsMoreTextView.setTag(R.id.tag_context, context);
        } else {
            jobViewHolder.jobLocationsMoreTextView.setVisibility(View.GONE);
        }

        // Goal chips are added first and role chips after them, into a container emptied here.
        jobViewHolder.chipsFlexboxLayout.removeAllViews();

        if (job.tags_sdgoals != null) {
            for (int sti = 0; sti < job.tags_sdgoals.size(); sti++) {
                FrameLayout chip = (FrameLayout) View.inflate(context, R.layout.widget_chips_item, null);

                CardView chipsItemCardView = chip.findViewById(R.id.chips_item_chip);

                TextView chipsItemTitle = chip.findViewById(R.id.chips_item_title);
                chipsItemTitle.setText(ScStringManager.getStringResourceByKey(context, job.tags_sdgoals.get(sti)));
                chipsItemTitle.setTextColor(Color.WHITE);

                // The chip colour is a colour string looked up by goal key and parsed, so each
                // goal key needs an entry in the colour map.
                chipsItemCardView.setCardBackgroundColor(Color.parseColor(ScConstants.getSdgoalsColors().get(job.tags_sdgoals.get(sti))));

                jobViewHolder.chipsFlexboxLayout.addView(chip);
            }
        }

        // Role chips keep the layout's default colours; only their titles are set.
        if (job.tags_roles != null) {
            for (int rti = 0; rti < job.tags_roles.size(); rti++) {
                FrameLayout chip = (FrameLayout) View.inflate(context, R.layout.widget_chips_item, null);

                TextView chipsItemTitle = chip.findViewById(R.id.chips_item_title);
                chipsItemTitle.setText(ScStringManager.getStringResourceByKey(context, job.tags_roles.get(rti)));

                jobViewHolder.chipsFlexboxLayout.addView(chip);
            }
        }

        jobViewHolder.shareImageView.setTag(R.id.tag_job, job);
        jobViewHolder.shareImageView.setTag(R.id.tag_context, context);
    }

    /**
     * Listeners are set again on every bind, which replaces those of the item the holder showed
     * before.
     */
    private void setUpContentContainerClick(final Context context, final FlexibleAdapter adapter, final ScMessagingMessageViewHolder holder) {
        final ScChatAdapter chatAdapter = (ScChatAdapter) adapter;
        holder.contentContainterLinearLayout.setOnClickListener((View v) -> {
            // A tap acts only on a failed send, asking the chat adapter to offer a retry; other
            // statuses ignore the tap. getStatus must be non-null for this comparison.
            if (getStatus().equals("STATUS_SEND_FAIL")) {
                chatAdapter.promptRetryOfFailedItem(this);
            }
        });

        // Shows a copy dialog for the body. Returning true consumes the long press.
        holder.contentContainterLinearLayout.setOnLongClickListener((v) -> {
            ScPromptUtils.showCopyDialog(context, getBody());
            return true;
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_messaging_job_item;
    }
}
