/*
 * Binds one vision-and-mission widget model into a FlexibleAdapter list row. The adapter inflates
 * the item's layout, creates the matching holder through createViewHolder, then calls
 * bindViewHolder, which shows the model's title and HTML description and hides whichever of the
 * two is empty.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.text.TextUtils;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.ralretor.volngo.dev.Models.ScWidgetModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.ViewHolders.ScNgoVisionAndMissionViewHolder;

public class ScNgoVisionAndMissionItem extends AbstractFlexibleItem<FlexibleViewHolder> {

    private ScWidgetModel visionAndMission;

    public ScNgoVisionAndMissionItem(ScWidgetModel visionAndMission) {
        this.visionAndMission = visionAndMission;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_ngo_vision_and_mission_item;
    }

    @Override
    public ScNgoVisionAndMissionViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScNgoVisionAndMissionViewHolder(view, adapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        // Any other holder type is left untouched, so binding cannot fail on a cast if the adapter
        // hands over a mismatched holder.
        if (!(holder instanceof ScNgoVisionAndMissionViewHolder)) return;

        ScNgoVisionAndMissionViewHolder viewHolder = (ScNgoVisionAndMissionViewHolder) holder;
        if (!TextUtils.isEmpty(visionAndMission.title)) {
            viewHolder.titleTextView.setVisibility(View.VISIBLE);
            viewHolder.titleTextView.setText(visionAndMission.title);
        } else {
            viewHolder.titleTextView.setVisibility(View.GONE);
        }
        // The description is parsed as HTML into styled text, and visibility is set on both
        // branches because holders are recycled and may still be hidden from an earlier row.
        if (!TextUtils.isEmpty(visionAndMission.description)) {
            viewHolder.descTextView.setVisibility(View.VISIBLE);
            viewHolder.descTextView.setText(ScDataManager.getSpannedFromHtmlString(visionAndMission.description));
        } else {
            viewHolder.descTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean equals(Object inObject) {
        return this == inObject;
    }
}
