/*
 * Renders one volunteer job card in a flexible list, pairing a job model with its organisation
 * model and filling the card's views from both. A full bind sets the name, the organisation block
 * (member-only or regular), the banner image, the status, period and quota texts, the locations
 * and the tag chips, and the share and bookmark controls. A bind that carries payloads refreshes
 * only the bookmark icon from the first payload. Models are stored on views as tags so that later
 * readers of those views get the job last bound to the recycled holder.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

import org.ralretor.volngo.dev.Activities.ScNgoProfileActivity;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.Models.ScRecognizedByModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScBookmarkUtils;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.ViewHolders.ScJobViewHolder;

/**
 * List item for one job card; equality is by instance only, so the adapter treats two items built
 * from the same job as different entries.
 */
public class ScJobItem extends AbstractFlexibleItem<ScJobViewHolder> {
    private ScJobModel job;
    private ScNgoModel ngo;

    public ScJobItem(ScJobModel job, ScNgoModel ngo) {
        this.job = job;
        this.ngo = ngo;
    }

    public ScJobModel getJob() {
        return job;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_job_card_item;
    }

    @Override
    public ScJobViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScJobViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ScJobViewHolder holder, int position, List payloads) {
        final Context context = holder.itemView.getContext();

        if (payloads != null && !payloads.isEmpty()) {
            // Payload update: only refresh the bookmark state
            final ScJobModel j = (ScJobModel) payloads.get(0);

            holder.bookmarkImageView.setTag(R.id.tag_job, j);
            holder.bookmarkImageView.setTag(R.id.tag_context, context);
            // A bookmarked job shows the filled icon tinted with the accent colour, and any other
            // job shows the outlined icon tinted white, matching the full bind below.
            if (ScBookmarkUtils.getInstance().isBookmarked(j)) {
                holder.bookmarkImageView.setImageResource(R.drawable.ic_bookmark_white_24dp);
                holder.bookmarkImageView.setColorFilter(ScConstants.getAccentColor(context), PorterDuff.Mode.MULTIPLY);
            } else {
                holder.bookmarkImageView.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                holder.bookmarkImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
        } else {
            // Runs first so the divider above the card is correct before content is set.
            setUpTopMargin(adapter, holder);

            // One theme colour is shared by the member-only banner and the "recognized by" label.
            int colorFromJobTheme = ScDataManager.getColorFromTheme(job.theme);

            // Job Name
            if (job.reserved_for != null && job.reserved_for.size() > 0) {
                // A non-empty reserved_for list turns the title into spannable text from
                // ScDataManager; a null or empty list shows the plain name.
                holder.jobNameTextView.setText(ScDataManager.getJobNameWithReservedText(context, job.name, job.reserved_for), TextView.BufferType.SPANNABLE);
            } else {
                holder.jobNameTextView.setText(job.name);
            }

            holder.jobNameTextView.setTag(R.id.tag_job, job);
            holder.jobNameTextView.setTag(R.id.tag_context, context);

            // if is member only
            if (job.is_member_only) {
                // hide non members only view
                holder.notMemberOnlyFlexboxLayout.setVisibility(View.GONE);

                // show member only view
                holder.memberOnlyLinearLayout.setVisibility(View.VISIBLE);
                holder.memberOnlyLinearLayout.setBackgroundColor(colorFromJobTheme);
                holder.memberOnlyOrganizationNameTextView.setText(ngo.name);
            } else {
                // show not member only view
                holder.notMemberOnlyFlexboxLayout.setVisibility(View.VISIBLE);

                // hide member only view
                holder.memberOnlyLinearLayout.setVisibility(View.GONE);

                // Organization NAME
                holder.organizationNameTextView.setText(ngo.name);

                // Organization IS SE
                if (ngo.is_se) {
                    holder.organizationSETextView.setVisibility(View.VISIBLE);
                } else {
                    holder.organizationSETextView.setVisibility(View.GONE);
                }

                // Recognized By
                if (job.recognized_by != null && job.recognized_by.size() > 0) {
                    holder.organizationRecognizedTextView.setVisibility(View.VISIBLE);
                    holder.organizationRecognizedLinearLayout.setVisibility(View.VISIBLE);

                    holder.organizationRecognizedTextView.setBackgroundColor(colorFromJobTheme);
                    // Logos are cleared before adding so a recycled holder doesn't keep the
                    // previous job's logos; one logo view is added for each recognizing entry, in
                    // list order.
                    holder.organizationRecognizedLinearLayout.removeAllViews();
                    for (ScRecognizedByModel r : job.recognized_by) {
                        holder.organizationRecognizedLinearLayout.addView(ScMediaManager.getLogoImageView(context, r.logo_uri));
                    }
                } else {
                    holder.organizationRecognizedTextView.setVisibility(View.GONE);
                    holder.organizationRecognizedLinearLayout.setVisibility(View.GONE);
                }
            }

            // job banner
            holder.jobBannerImageView.setTag(R.id.tag_job, job);
            holder.jobBannerImageView.setTag(R.id.tag_context, context);
            // Banner priority: the job's own media URI, then the image mapped to the first role
            // tag, else the request is cleared so a recycled card doesn't keep an old banner.
            if (job.media.uri != null) {
                // The URI is rewritten to ask for a JPEG sized to the screen width at quality 80;
                // with screenWidth 1080, "w_auto" becomes "w_1080" and "dpr_auto" becomes
                // "dpr_auto,q_80".
                String uri = job.media.uri.replace("f_auto", "f_jpg").replace("w_auto", "w_" + ScResourceUtils.screenWidth).replace("dpr_auto", "dpr_auto,q_80");
                Glide.with(context).load(uri).skipMemoryCache(true).dontTransform().into(holder.jobBannerImageView);
            } else if (ScConstants.getRolesImages() != null && job.tags_roles.size() > 0 && ScConstants.getRolesImages().size() > 0 && ScConstants.getRolesImages().get(job.tags_roles.get(0)) != null) {
                String uri = ScConstants.getRolesImages().get(job.tags_roles.get(0)).replace("f_auto", "f_jpg").replace("w_auto", "w_" + ScResourceUtils.screenWidth).replace("dpr_auto", "dpr_auto,q_80");
                Glide.with(context).load(uri).skipMemoryCache(true).dontTransform().into(holder.jobBannerImageView);
            } else {
                Glide.clear(holder.jobBannerImageView);
            }

            // job status
            holder.jobStatusTextView.setText(job.statusText);

            // job service hours
            holder.jobServiceHoursTextView.setText(job.serviceHoursText);

            // job period
            holder.jobPeriodTextView.setText(job.periodText);

            // job quota
            if (job.jobSettings != null
                    && job.jobSettings.DisplaySettings != null
                    && ScBooleanUtils.isTrue(job.jobSettings.DisplaySettings.hide_quota)
            ) {
                holder.jobRemainingQuotaLinearLayout.setVisibility(View.GONE);
            } else {
                holder.jobRemainingQuotaLinearLayout.setVisibility(View.VISIBLE);
                // remaining quota
                holder.jobRemainingQuotaTextView.setText(job.remainingQuotaText);

                // total quota
                holder.jobTotalQuotaTextView.setText(job.totalQuotaText);
            }

            // job locations
            holder.jobLocationsTextView.setText(job.locationsText);
            // The "more" link appears only for two or more locations and carries the full location
            // list as a tag; one location or none hides it.
            if (job.locations.size() > 1) {
                holder.jobLocationsMoreTextView.setVisibility(View.VISIBLE);
                holder.jobLocationsMoreTextView.setTag(R.id.tag_locations, job.locations);
                holder.jobLocationsMoreTextView.setTag(R.id.tag_context, context);
            } else {
                holder.jobLocationsMoreTextView.setVisibility(View.GONE);
            }

            //Chips
            holder.chipsFlexboxLayout.removeAllViews();

            //SD Goals
            if (job.tags_sdgoals != null) {
                for (int i = 0; i < job.tags_sdgoals.size(); i++) {
                    FrameLayout frameLayout = (FrameLayout) View.inflate(context, R.layout.widget_chips_item, null);

                    CardView chip = frameLayout.findViewById(R.id.chips_item_chip);
                    TextView title = frameLayout.findViewById(R.id.chips_item_title);

                    title.setText(ScStringManager.getStringResourceByKey(context, job.tags_sdgoals.get(i)));

                    // Goal chips whose key has a colour entry get white text on that colour;
                    // Color.parseColor throws IllegalArgumentException on a malformed colour
                    // string, and keys without an entry keep the layout's default look.
                    String bgColor = ScConstants.getSdgoalsColors().get(job.tags_sdgoals.get(i));
                    if (bgColor != null) {
                        title.setTextColor(Color.WHITE);
                        chip.setCardBackgroundColor(Color.parseColor(bgColor));
                    }

                    holder.chipsFlexboxLayout.addView(frameLayout);
                }
            }

            //Roles
            if (job.tags_roles != null) {
                for (int i = 0; i < job.tags_roles.size(); i++) {
                    FrameLayout frameLayout = (FrameLayout) View.inflate(context, R.layout.widget_chips_item, null);

                    TextView title = frameLayout.findViewById(R.id.chips_item_title);

                    // Role chips take only their label, looked up as a string resource by the tag
                    // key, and keep the default chip colours.
                    title.setText(ScStringManager.getStringResourceByKey(context, job.tags_roles.get(i)));
                    holder.chipsFlexboxLayout.addView(frameLayout);
                }
            }

            //Share
            holder.shareImageView.setTag(R.id.tag_job, job);
            holder.shareImageView.setTag(R.id.tag_ngo, ngo);
            holder.shareImageView.setTag(R.id.tag_context, context);

            // Bookmarking and the organisation link are wired only when no organisation account is
            // logged in; otherwise the bookmark button is hidden.
            if (!ScConstants.isNgoLoggedIn()) {
                holder.bookmarkImageView.setTag(R.id.tag_job, job);
                holder.bookmarkImageView.setTag(R.id.tag_context, context);
                if (ScBookmarkUtils.getInstance().isBookmarked(job)) {
                    holder.bookmarkImageView.setImageResource(R.drawable.ic_bookmark_white_24dp);
                    holder.bookmarkImageView.setColorFilter(ScConstants.getAccentColor(context), PorterDuff.Mode.MULTIPLY);
                } else {
                    holder.bookmarkImageView.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    holder.bookmarkImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
                setUpOrganizationView(context, holder);
            } else {
                //Bookmark
                holder.bookmarkImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the divider when the item just before this one in the adapter is an organisation
     * header; at position 0 or after any other item the divider shows.
     */
    private void setUpTopMargin(FlexibleAdapter adapter, ScJobViewHolder holder) {
        int position = adapter.getGlobalPositionOf(this);

        if (position > 0 && adapter.getItem(position - 1) instanceof ScNgoHeaderItem) {
            holder.breakView.setVisibility(View.GONE);
        } else {
            holder.breakView.setVisibility(View.VISIBLE);
        }
    }

    private void setUpOrganizationView(Context context, ScJobViewHolder holder) {
        // An empty or null source makes the organisation name clickable; any other source clears
        // the listener so a recycled holder can't keep a stale one.
        if (TextUtils.isEmpty(job.source)) {
            holder.organizationNameTextView.setOnClickListener(view -> {
                // Clicks are ignored when the card is already shown inside the organisation
                // profile screen, which avoids stacking that screen on itself.
                if (!(context instanceof ScNgoProfileActivity)) {
                    Intent intent = new Intent(context, ScNgoProfileActivity.class);
                    // The organisation is put in the shared data holder under "DATA_NGO" before
                    // the activity starts, so the opened profile screen can pick it up from there.
                    ScDataHolder.getInstance().addData("DATA_NGO", ngo);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.organizationNameTextView.setOnClickListener(null);
        }
    }
}
