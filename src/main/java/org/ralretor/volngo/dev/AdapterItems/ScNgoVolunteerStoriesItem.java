/*
 * Shows a list of volunteer stories as a swipeable carousel inside one list row. bindViewHolder
 * sets the carousel's page count to the list size and installs a ViewListener. The carousel then
 * calls setViewForPosition for each page, which inflates a fresh slide and fills it from the story
 * at that index, using the position directly as the list index.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synnapps.carouselview.ViewListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.ralretor.volngo.dev.Models.ScWidgetModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ViewHolders.ScNgoVolunteerStoriesViewHolder;

public class ScNgoVolunteerStoriesItem extends AbstractFlexibleItem<FlexibleViewHolder> {

    /**
     * Read both for the page count and, later, inside the slide listener.
     */
    private ArrayList<ScWidgetModel> volunteerStories;

    public ScNgoVolunteerStoriesItem(ArrayList<ScWidgetModel> volunteerStories) {
        this.volunteerStories = volunteerStories;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_ngo_volunteer_stories_carousel_view;
    }

    @Override
    public ScNgoVolunteerStoriesViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScNgoVolunteerStoriesViewHolder(view, adapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        if (!(holder instanceof ScNgoVolunteerStoriesViewHolder)) return;

        final ScNgoVolunteerStoriesViewHolder viewHolder = (ScNgoVolunteerStoriesViewHolder) holder;
        // Captured once so the anonymous listener can inflate slides and start image loads with
        // the row's context.
        final Context context = viewHolder.itemView.getContext();

        viewHolder.carouselView.setPageCount(volunteerStories.size());

        viewHolder.carouselView.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int position) {
                // Each slide is inflated anew, so the layout's default visibilities apply and no
                // state carries over from another slide.
                View view = View.inflate(context, R.layout.widget_ngo_volunteer_stories_carousel_slide, null);

                ImageView imageView = (ImageView) view.findViewById(R.id.ngo_volunteer_stories_slide_banner);
                TextView storyQuote = (TextView) view.findViewById(R.id.ngo_volunteer_stories_slide_quote);
                TextView storyQuoteBy = (TextView) view.findViewById(R.id.ngo_volunteer_stories_slide_quote_by);
                TextView storyContent = (TextView) view.findViewById(R.id.ngo_volunteer_stories_slide_content);

                ScWidgetModel story = volunteerStories.get(position);
                // The quote and its author line appear or disappear together, keyed only on the
                // quote text; the author is shown with a leading dash, so a quote_by of "X" is
                // displayed as "- X".
                if (!TextUtils.isEmpty(story.quote_text)) {
                    storyQuote.setVisibility(View.VISIBLE);
                    storyQuoteBy.setVisibility(View.VISIBLE);
                    storyQuote.setText(story.quote_text);
                    storyQuoteBy.setText("- " + story.quote_by);
                } else {
                    storyQuote.setVisibility(View.GONE);
                    storyQuoteBy.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(story.content)) {
                    storyContent.setVisibility(View.VISIBLE);
                    storyContent.setText(story.content);
                } else {
                    storyContent.setVisibility(View.GONE);
                }
                // An image loads only when the story has media with a non-empty URI, bypassing
                // Glide's memory cache; otherwise the banner is removed from the layout rather
                // than left blank.
                if (story.media != null && !TextUtils.isEmpty(story.media.uri)) {
                    Glide.with(context)
                            .load(story.media.uri)
                            .skipMemoryCache(true)
                            .into(imageView);
                } else {
                    imageView.setVisibility(View.GONE);
                }

                return view;
            }
        });
    }

    @Override
    public boolean equals(Object inObject) {
        return this == inObject;
    }
}
