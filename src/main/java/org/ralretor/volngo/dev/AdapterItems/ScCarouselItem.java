/*
 * A carousel row whose pages are built on demand from a list of ScCarouselDataModel entries.
 * Binding records the view's Context and whether it belongs to ScBookmarksActivity, sets the page
 * count and hands the carousel viewListener, which inflates one slide per position using that
 * stored context. Slides are either images with a configurable click target or job cards showing
 * an image, name, period and location. The current page is saved when the row is unbound and
 * restored on the next bind, so scrolling the row away and back keeps the same slide.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synnapps.carouselview.ViewListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

import org.ralretor.volngo.dev.Activities.ScBookmarksActivity;
import org.ralretor.volngo.dev.Activities.ScEventDetailActivity;
import org.ralretor.volngo.dev.Activities.ScIncentiveSupplierActivity;
import org.ralretor.volngo.dev.Activities.ScJobDetailActivity;
import org.ralretor.volngo.dev.Activities.ScWebViewActivity;
import org.ralretor.volngo.dev.Models.ScCarouselDataModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScMediaModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScAnalyticsUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.ViewHolders.ScCarouselViewHolder;

public class ScCarouselItem extends AbstractFlexibleItem<ScCarouselViewHolder> {

    private ArrayList<ScCarouselDataModel> carouselData;
    /**
     * Null until the first unbind, so the first bind leaves the carousel on its default page.
     */
    private Integer carouselPosition;

    /**
     * Context and isFromBookmarksList are overwritten on each bind and read later by viewListener
     * and its click handlers, so slides use the values from the most recent bind.
     */
    private Context context;
    private boolean isFromBookmarksList;
    private int screenWidth;

    public ScCarouselItem(ArrayList<ScCarouselDataModel> carouselData) {
        this.carouselData = carouselData;
        // The width comes from the system display metrics and is capped at 960 pixels; it is later
        // substituted into image URLs, so a 1080-pixel display requests w_960 while a 720-pixel
        // one requests w_720.
        this.screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (screenWidth > 960) {
            screenWidth = 960;
        }
    }

    @Override
    public ScCarouselViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ScCarouselViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, final ScCarouselViewHolder holder, int position, List<Object> payloads) {
        //Bindings
        context = holder.itemView.getContext();
        isFromBookmarksList = (context instanceof ScBookmarksActivity);
        // The page count comes from carouselData, which setViewForPosition then indexes by
        // position to build each page.
        holder.carouselView.setPageCount(carouselData.size());
        holder.carouselView.setViewListener(viewListener);
        if (carouselPosition != null) {
            holder.carouselView.setCurrentItem(carouselPosition);
        }
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter<IFlexible> adapter, final ScCarouselViewHolder holder, int position) {
        super.unbindViewHolder(adapter, holder, position);
        // Remembers whichever page the user left the carousel on, for the next bind to restore.
        carouselPosition = holder.carouselView.getCurrentItem();
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_carousel_view;
    }

    private ViewListener viewListener = new ViewListener() {
        @Override
        public View setViewForPosition(int position) {
            // A new slide view is inflated for every position with no parent, using the context
            // captured at bind time.
            View customView = View.inflate(context, R.layout.widget_job_carousel_slide, null);
            LinearLayout dataSlide = customView.findViewById(R.id.job_carousel_slide_data);
            ImageView backgroundSlide = customView.findViewById(R.id.job_carousel_slide_background);
            TextView jobNameSlide = customView.findViewById(R.id.job_carousel_slide_job_name);
            TextView ngoNameSlide = customView.findViewById(R.id.job_carousel_slide_ngo_name);
            TextView locationSlide = customView.findViewById(R.id.job_carousel_slide_location);

            final ScCarouselDataModel slideModel = carouselData.get(position);
            // Switching on a String throws NullPointerException for a null value, so object (and
            // goTo for image slides) must be set; unknown values fall to default and return the
            // inflated slide unfilled.
            switch (slideModel.object) {
                case "image":
                    ScMediaModel slideMediaModel = slideModel.data.media;
                    if (slideMediaModel.uri != null) {
                        String slideImageURL = slideMediaModel.uri;
                        // The URL is rewritten by plain text replacement: f_auto becomes f_jpg,
                        // w_auto becomes w_ plus the capped width, and dpr_auto gains ,q_80; for
                        // example f_auto,w_auto,dpr_auto turns into f_jpg,w_960,dpr_auto,q_80 on a
                        // wide screen, while absent segments are left unchanged.
                        slideImageURL = slideImageURL.replace("f_auto", "f_jpg");
                        slideImageURL = slideImageURL.replace("w_auto", "w_" + screenWidth);
                        slideImageURL = slideImageURL.replace("dpr_auto", "dpr_auto,q_80");
                        // Glide skips its memory cache and applies no transformation when loading
                        // into backgroundSlide.
                        Glide.with(context).load(slideImageURL).skipMemoryCache(true).dontTransform().into(backgroundSlide);
                    }
                    // Image slides hide the text block entirely; only job slides show name, period
                    // and location.
                    dataSlide.setVisibility(View.GONE);
                    switch (slideModel.goTo) {
                        case "webviewUrl":
                            // Each click target first tracks the slide's trackEvent, then starts
                            // its screen; this one opens the in-app web view with an empty title
                            // and JavaScript enabled.
                            backgroundSlide.setOnClickListener(v -> {
                                ScAnalyticsUtils.track(slideModel.trackEvent);
                                Intent webViewIntent = new Intent(context, ScWebViewActivity.class);
                                webViewIntent.putExtra("VIEW_TITLE", "");
                                webViewIntent.putExtra("VIEW_URL", slideModel.externalUrl);
                                webViewIntent.putExtra("VIEW_ENABLE_JAVASCRIPT", true);
                                context.startActivity(webViewIntent);
                            });
                            break;
                        case "externalUrl":
                            backgroundSlide.setOnClickListener(v -> {
                                ScAnalyticsUtils.track(slideModel.trackEvent);
                                Intent externalUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(slideModel.externalUrl));
                                context.startActivity(externalUrlIntent);
                            });
                            break;
                        case "jobDetail":
                            backgroundSlide.setOnClickListener(v -> {
                                ScAnalyticsUtils.track(slideModel.trackEvent);
                                Intent jobDetailIntent = new Intent(context, ScJobDetailActivity.class);
                                // Instead of intent extras, values go into the shared ScDataHolder
                                // instance before the activity starts; here externalUrl becomes
                                // the holder status and the bookmarks flag the holder boolean.
                                ScDataHolder.getInstance().setHolderStatus(slideModel.externalUrl);
                                ScDataHolder.getInstance().setHolderBoolean(isFromBookmarksList);
                                context.startActivity(jobDetailIntent);
                            });
                            break;
                        case "eventDetail":
                            backgroundSlide.setOnClickListener(v -> {
                                ScAnalyticsUtils.track(slideModel.trackEvent);
                                Intent supplierDetailIntent = new Intent(context, ScEventDetailActivity.class);
                                // Unlike jobDetail, only the status value is stored here; the
                                // holder's boolean is left as it was.
                                ScDataHolder.getInstance().setHolderStatus(slideModel.externalUrl);
                                context.startActivity(supplierDetailIntent);
                            });
                            break;
                        case "reward":
                            backgroundSlide.setOnClickListener(v -> {
                                ScAnalyticsUtils.track(slideModel.trackEvent);
                                Intent supplierIntent = new Intent(context, ScIncentiveSupplierActivity.class);
                                context.startActivity(supplierIntent);
                            });
                            break;
                        default:
                            break;
                    }
                    break;
                case "job":
                    final ScJobModel jobDetail = slideModel.data.job;
                    final String imageURL;
                    // The job and context are attached as view tags under tag_job and tag_context,
                    // so anything holding backgroundSlide can read them back with getTag.
                    backgroundSlide.setTag(R.id.tag_job, jobDetail);
                    backgroundSlide.setTag(R.id.tag_context, context);
                    if (jobDetail.media != null && jobDetail.media.uri != null) {
                        imageURL = jobDetail.media.uri.replace("f_auto", "f_jpg")
                                .replace("w_auto", "w_" + screenWidth)
                                .replace("dpr_auto", "dpr_auto,q_80");
                        Glide.with(context).load(imageURL).skipMemoryCache(true).dontTransform().into(backgroundSlide);
                    } else {
                        // Without its own media URI, the job falls back to the image mapped to its
                        // first role tag in ScConstants.getRolesImages(); if the map has no entry,
                        // no image is loaded.
                        imageURL = ScConstants.getRolesImages().get(jobDetail.tags_roles.get(0));
                        if (imageURL != null) {
                            final String newImageURL = imageURL.replace("f_auto", "f_jpg")
                                    .replace("w_auto", "w_" + screenWidth)
                                    .replace("dpr_auto", "dpr_auto,q_80");
                            Glide.with(context).load(newImageURL).skipMemoryCache(true).dontTransform().into(backgroundSlide);
                        }
                    }

                    backgroundSlide.setOnClickListener(v -> {
                        ScAnalyticsUtils.track(slideModel.trackEvent);
                        Intent jobDetailIntent = new Intent(context, ScJobDetailActivity.class);
                        // Job slides store the job's numeric id as a decimal string as the holder
                        // status, so id 42 becomes "42".
                        ScDataHolder.getInstance().setHolderStatus(Integer.toString(slideModel.data.job.id));
                        ScDataHolder.getInstance().setHolderBoolean(isFromBookmarksList);
                        context.startActivity(jobDetailIntent);
                    });
                    // Alpha 51 of 255 lays black over the image at about 20% opacity, darkening
                    // it.
                    backgroundSlide.setColorFilter(Color.argb(51, 0, 0, 0));
                    jobNameSlide.setText(jobDetail.name);
                    // ngoNameSlide is filled with the job's overall start-to-end period from
                    // ScDateTimeManager, not an organisation name.
                    ngoNameSlide.setText(ScDateTimeManager.getJobPeriod(context, jobDetail.overall_start_date, jobDetail.overall_end_date));
                    // Location text has three cases: a null list shows TBD, an empty list shows
                    // LOCATION_ANY, and otherwise the first location key is resolved with
                    // ScStringManager.getStringResourceByKey.
                    locationSlide.setText(jobDetail.locations != null ? (jobDetail.locations.size() >= 1 ? ScStringManager.getStringResourceByKey(context, jobDetail.locations.get(0)) : context.getString(R.string.LOCATION_ANY)) : context.getString(R.string.TBD));
                    break;
                default:
                    break;
            }

            return customView;
        }
    };

}
