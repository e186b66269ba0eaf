/*
 * Wraps a volunteer-stories row containing a carousel. The carousel is fetched by id once in the
 * constructor and kept for the code that binds the row.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;

import com.synnapps.carouselview.CarouselView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScNgoVolunteerStoriesViewHolder extends FlexibleViewHolder {

    public CarouselView carouselView;

    public ScNgoVolunteerStoriesViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        carouselView = itemView.findViewById(R.id.carousel_view);
    }

}
