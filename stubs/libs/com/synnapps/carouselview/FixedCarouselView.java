// Stand-in for CarouselView (com.synnapps.carouselview), written for this project from the app's
// calls.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The carousel the home feed uses (R.id.carousel_view in widget_carousel_view); its callers use it
 * exactly like {@link CarouselView}.
 */
public class FixedCarouselView extends CarouselView {

    public FixedCarouselView(Context context) {
        super(context);
    }

    public FixedCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
