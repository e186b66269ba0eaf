/*
 * A FrameLayout that gives every child the same window insets, instead of letting the first child
 * use them up. On the older path, fitSystemWindows records the insets and returns false, and
 * addView replays those recorded insets to children added later. On the newer path, the layout
 * registers itself as its own insets listener, so onApplyWindowInsets runs and dispatches the same
 * insets to each child.
 */
package org.ralretor.volngo.dev.Views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class FitsSystemWindowsFrameLayout extends FrameLayout implements androidx.core.view.OnApplyWindowInsetsListener {

    /**
     * windowInsets holds the last insets received. tempInsets is a scratch copy, so passing it to
     * fitSystemWindows cannot change the stored value.
     */
    private Rect windowInsets = new Rect();
    private Rect tempInsets = new Rect();

    public FitsSystemWindowsFrameLayout(Context context) {
        super(context);
        // Registering itself as listener sends inset dispatch through onApplyWindowInsets below.
        ViewCompat.setOnApplyWindowInsetsListener(this, this);
    }

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setOnApplyWindowInsetsListener(this, this);
    }

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewCompat.setOnApplyWindowInsetsListener(this, this);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        windowInsets.set(insets);
        super.fitSystemWindows(insets);
        // Returns false to report the insets as unconsumed, so they keep propagating to other
        // views.
        return false;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Brings a newly added child up to date with insets that arrived before it was attached.
        tempInsets.set(windowInsets);
        super.fitSystemWindows(tempInsets);
    }

    // passes the same insets on to every child, then consumes them
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat treatedInsets) {
        // Each child gets the same insets object, so what one child takes does not reduce what its
        // siblings get.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            ViewCompat.dispatchApplyWindowInsets(getChildAt(i), treatedInsets);
        }

        return treatedInsets.consumeSystemWindowInsets();
    }
}
