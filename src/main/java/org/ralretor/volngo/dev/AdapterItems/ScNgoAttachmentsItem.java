/*
 * Shows a list of ScWidgetModel entries as a swipeable carousel of banner images inside one list
 * row. The bind sets the page count to the list size and installs a ViewListener. For each
 * position, that listener inflates a new slide and loads the entry's media uri into the slide's
 * banner with Glide, skipping the memory cache.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.synnapps.carouselview.ViewListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.ralretor.volngo.dev.Models.ScWidgetModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ViewHolders.ScNgoAttachmentsViewHolder;

public class ScNgoAttachmentsItem extends AbstractFlexibleItem<FlexibleViewHolder>  {
    /**
     * Read once at bind for the page count and again inside the slide callback by position.
     */
    private ArrayList<ScWidgetModel> attachments;

    public ScNgoAttachmentsItem(ArrayList<ScWidgetModel> inAttachments) {
        attachments = inAttachments;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_ngo_attachments_carousel_view;
    }

    @Override
    public ScNgoAttachmentsViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScNgoAttachmentsViewHolder(view, adapter);
    }

    /**
     * Only the same instance is equal, so a new item built from the same list never matches an
     * older one.
     */
    @Override
    public boolean equals(Object inObject) {
        return this == inObject;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        // A holder of another type is left untouched.
        if (!(holder instanceof  ScNgoAttachmentsViewHolder)) return;
        ScNgoAttachmentsViewHolder viewHolder = (ScNgoAttachmentsViewHolder)holder;
        final Context context = viewHolder.itemView.getContext();
        // The page count comes from the list size at bind time; setViewForPosition later indexes
        // the same list with positions in that range.
        viewHolder.carouselView.setPageCount(attachments.size());
        viewHolder.carouselView.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int position) {
                // A fresh slide is inflated on every call, with no view reuse.
                View customView = View.inflate(context, R.layout.widget_ngo_attachments_carousel_slide, null);
                ImageView bannerImageView = customView.findViewById(R.id.ngo_attachments_slide_banner);
                ScWidgetModel widget = attachments.get(position);
                // A slide with no media or an empty uri keeps whatever image its layout defines.
                if (widget.media != null && !TextUtils.isEmpty(widget.media.uri)) {
                    Glide.with(context)
                            .load(widget.media.uri)
                            .skipMemoryCache(true)
                            .into(bannerImageView);
                }
                return customView;
            }
        });
    }
}
