package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.synnapps.carouselview.FixedCarouselView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

/**
 * Row holder for a carousel. ButterKnife binds the FixedCarouselView from the row view once
 * FlexibleViewHolder has been set up.
 */
public class ScCarouselViewHolder extends FlexibleViewHolder {
    @BindView(R.id.carousel_view)
    public FixedCarouselView carouselView;

    public ScCarouselViewHolder(View view, final FlexibleAdapter adapter) {
        super(view, adapter);
        ButterKnife.bind(this, view);
    }
}
