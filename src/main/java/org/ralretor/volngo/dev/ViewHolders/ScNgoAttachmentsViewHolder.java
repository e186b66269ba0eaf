/*
 * Wraps a row that shows a carousel. The constructor looks the carousel up by its layout id once,
 * so binding code can reuse it each time the row is rebound.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;

import com.synnapps.carouselview.CarouselView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScNgoAttachmentsViewHolder extends FlexibleViewHolder {

    public CarouselView carouselView;

    public ScNgoAttachmentsViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        carouselView = itemView.findViewById(R.id.carousel_view);
    }


}
