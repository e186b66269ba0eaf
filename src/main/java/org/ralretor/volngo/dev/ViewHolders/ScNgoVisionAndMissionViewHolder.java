/*
 * Stores the title and description views of a vision-and-mission section. Both are found once in
 * the constructor so that binding code can set text directly on them.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScNgoVisionAndMissionViewHolder extends FlexibleViewHolder {

    public TextView titleTextView;
    public TextView descTextView;

    public ScNgoVisionAndMissionViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        titleTextView = itemView.findViewById(R.id.ngo_vision_and_mission_title);
        descTextView = itemView.findViewById(R.id.ngo_vision_and_mission_description);
    }

}
