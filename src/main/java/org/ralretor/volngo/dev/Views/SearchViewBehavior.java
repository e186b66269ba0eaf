/*
 * Moves and fades a LinearLayout as an AppBarLayout in the same CoordinatorLayout scrolls. The
 * constructor reads start and final margins and a mode index from layout attributes. On each app
 * bar change, onDependentViewChanged measures how far the bar has collapsed, interpolates the
 * child's top and right margins between those values, and in mode 2 also fades, shifts and hides
 * the child.
 */
package org.ralretor.volngo.dev.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import org.ralretor.volngo.dev.R;

public class SearchViewBehavior extends CoordinatorLayout.Behavior<LinearLayout> {
    private static final String TAG = SearchViewBehavior.class.getName();
    private static final int PARRALAX_FACTOR = 8;
    Context mContext;
    private float mTopMargin;
    private float mRightMargin;
    private int mPositionIndex;
    private float mToolbarHeight;
    private float mfinalTopMargin;
    private float mFinalRightMargin;

    public SearchViewBehavior(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        this.mContext = context;
        if (attrSet != null) {
            TypedArray a = context.obtainStyledAttributes(attrSet, R.styleable.SearchViewBehavior);
            // Attributes are read by position in the styleable array, so these indices must match
            // its declared order.
            this.mTopMargin = a.getDimension(4, 0.0f);
            this.mRightMargin = a.getDimension(3, 0.0f);
            this.mPositionIndex = a.getInt(2, 0);
            this.mfinalTopMargin = a.getDimension(1, 0.0f);
            this.mFinalRightMargin = a.getDimension(0, 0.0f);
            a.recycle();
        }
        this.mToolbarHeight = this.mContext.getResources().getDimension(R.dimen.search_toolbar_height);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return (dependency instanceof AppBarLayout);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, LinearLayout child, View dependency) {
        float mCurrentHeight = Math.abs(dependency.getY()) + mToolbarHeight;
        // Space left below the visible bar after the top margin; it drives the fade in mode 2.
        float mThreshold = dependency.getHeight() - mCurrentHeight - mTopMargin;
        // 1 with the bar fully expanded, falling as it scrolls: height 600, toolbar 100, y -200
        // gives current 300 and 1 - 200/400 = 0.5.
        float percentage = (1 - ((mCurrentHeight - mToolbarHeight) / (dependency.getHeight() - (2 * mToolbarHeight))));

        // Set alpha on layout
        switch (mPositionIndex) {
            // Mode 1, like any unlisted index, only adjusts margins.
            case 1: {
                break;
            }
            case 2: {
                // Threshold 50 on a 100 px child gives alpha 0.5 and a lift of 4 px; a negative
                // threshold hides the child.
                float alpha = mThreshold / child.getHeight();
                child.setAlpha(alpha);
                if (alpha >= 0 && alpha <= 1) {
                    child.setTranslationY((alpha - 1) * PARRALAX_FACTOR);
                } else if (alpha > 1) {
                    child.setTranslationY(0);
                }
                if (alpha <= 0) {
                    child.setVisibility(View.GONE);
                } else {
                    child.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        int left = p.leftMargin;
        int bottom = p.bottomMargin;
        float top = mTopMargin - mfinalTopMargin;
        float right = mRightMargin - mFinalRightMargin;

        // Margins run from the final values at percentage 0 to the start values at 1: start 80,
        // final 20, percentage 0.5 gives a top margin of 50.
        p.setMargins(left, (int)(mfinalTopMargin + (top * percentage)), (int)(mFinalRightMargin + (right * percentage)), bottom);
        child.setLayoutParams(p);
        // True tells CoordinatorLayout the child's layout was changed.
        return true;
    }
}
