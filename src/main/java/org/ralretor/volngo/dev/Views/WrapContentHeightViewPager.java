/*
 * Measures a ViewPager to fit its content when its height is not fixed. Each visible child is
 * measured with an unbounded height, and the sum is turned into an EXACTLY spec. That spec then
 * goes to ViewPager's own onMeasure, so the normal page layout runs on a known height.
 */
package org.ralretor.volngo.dev.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that, when its height is not fixed, takes the height of its tallest page plus its
 * decor views (such as a PagerTabStrip), so that it can sit inside a scrolling layout.
 */
public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY height is kept as given. Only AT_MOST and UNSPECIFIED specs are recomputed
        // here.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int pageHeight = 0;
            int decorHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                child.measure(widthMeasureSpec, unspecified);
                int height = child.getMeasuredHeight();
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                // Decor children stack, so their heights add up. Pages overlap, so only the
                // tallest counts. Example: pages of 200 and 300 with a 48 decor give 348, plus
                // padding.
                if (params != null && params.isDecor) {
                    decorHeight += height;
                } else if (height > pageHeight) {
                    pageHeight = height;
                }
            }
            int height = pageHeight + decorHeight + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                // AT_MOST caps the total at the parent's limit. UNSPECIFIED leaves it uncapped.
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
