/*
 * Holds a services row built around a carousel. The carousel is looked up once by id in the
 * constructor and exposed for binding code.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;

import com.synnapps.carouselview.CarouselView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScNgoServicesViewHolder extends FlexibleViewHolder {

    public CarouselView carouselView;

    public ScNgoServicesViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        carouselView = itemView.findViewById(R.id.carousel_view);
    }

}
