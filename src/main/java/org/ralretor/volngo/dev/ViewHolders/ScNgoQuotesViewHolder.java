/*
 * Wraps a row whose only child of interest is a carousel. The view is found once by its id in the
 * constructor and kept for binding.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;

import com.synnapps.carouselview.CarouselView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScNgoQuotesViewHolder extends FlexibleViewHolder {

    public CarouselView carouselView;

    public ScNgoQuotesViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        carouselView = itemView.findViewById(R.id.carousel_view);
    }

}
