// Stand-in for CarouselView (com.synnapps.carouselview), written for this project from the app's
// calls.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synnapps.carouselview.DynamicViewPager.ObjectAtPositionInterface;

/**
 * A swipeable row of pages: a FrameLayout holding a ViewPager that asks its {@link ViewListener}
 * for the view of each page. Set the page count and the listener; with a height of wrap_content
 * the carousel is as tall as its tallest page on show.
 */
public class CarouselView extends FrameLayout {

    private final ViewPager viewPager;
    private ViewListener viewListener;
    private int pageCount;
    private PageAdapter adapter;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPageCount(int pageCount) {
        this.pageCount = Math.max(0, pageCount);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Sets the page builder; the pages are built again from the first one. */
    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
        adapter = new PageAdapter();
        viewPager.setAdapter(adapter);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY || adapter == null) {
            return;
        }
        // A ViewPager cannot wrap its content: measure the pages it holds (the current one and
        // its neighbours) and take the tallest.
        int pageWidth = viewPager.getMeasuredWidth();
        int tallest = 0;
        int current = viewPager.getCurrentItem();
        for (int position = current - 1; position <= current + 1; position++) {
            Object page = adapter.getObjectAtPosition(position);
            if (page instanceof View) {
                View view = (View) page;
                view.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                tallest = Math.max(tallest, view.getMeasuredHeight());
            }
        }
        if (tallest > 0) {
            int height = tallest + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    private class PageAdapter extends PagerAdapter implements ObjectAtPositionInterface {
        private final SparseArray<View> pages = new SparseArray<>();

        @Override
        public int getCount() {
            return viewListener == null ? 0 : pageCount;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = viewListener.setViewForPosition(position);
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            pages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            if (pages.get(position) == object) {
                pages.remove(position);
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt whenever the count changes.
            return POSITION_NONE;
        }

        @Override
        public Object getObjectAtPosition(int position) {
            return pages.get(position);
        }
    }
}
