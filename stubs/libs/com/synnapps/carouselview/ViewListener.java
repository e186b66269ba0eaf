// Stand-in for CarouselView (com.synnapps.carouselview), written for this project from the app's
// calls.
package com.synnapps.carouselview;

import android.view.View;

/** Builds the view of one carousel page. */
public interface ViewListener {
    View setViewForPosition(int position);
}
