package org.ralretor.volngo.dev.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off, so that pages only change through
 * setCurrentItem.
 */
public class ScCustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public ScCustomViewPager(Context context) {
        super(context);
    }

    public ScCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, touches go straight to the page's own views.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
