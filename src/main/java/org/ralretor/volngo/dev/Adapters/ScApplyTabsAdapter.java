/*
 * Pages through an ordered set of apply-step fragments and builds the numbered tab headers shown
 * above them. The order and titles of the tabs come from the insertion order of the LinkedHashMap
 * given to the constructor, and titles keeps that order as a list so a position maps to its key.
 * getTabView builds or reuses a header for each position and styles it by comparing the position
 * with currentTab. The caller should therefore call setCurrentTab before requesting headers. Every
 * header gets the caller's tabClick listener.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Fragments.ScApplyBaseTabFragment;
import org.ralretor.volngo.dev.R;

public class ScApplyTabsAdapter extends FragmentStatePagerAdapter {
    private LinkedHashMap<String, ScApplyBaseTabFragment> tabs = new LinkedHashMap<>();
    private ArrayList<String> titles = new ArrayList<>();
    private Context context;
    private SparseArray<View> convertViews = new SparseArray<>();
    private View.OnClickListener tabClick;
    private int currentTab = 0;

    public ScApplyTabsAdapter(Context context, FragmentManager fm,
                              LinkedHashMap<String, ScApplyBaseTabFragment> tabs,
                              View.OnClickListener tabClick) {
        super(fm);
        this.context = context;
        this.tabs = tabs;
        titles = new ArrayList<>(tabs.keySet());
        this.tabClick = tabClick;
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(titles.get(position));
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public View getTabView(int position) {
        // The lookup goes by index in the array, which equals the position when headers are first
        // requested in order 0, 1, 2 and so on.
        View currentView = position < convertViews.size() ? convertViews.valueAt(position) : null;

        if (null == currentView) {
            // A new header gets a ViewHolder as its tag, so later calls reuse the found views.
            currentView = LayoutInflater.from(context).inflate(R.layout.widget_apply_tab_item, null);

            TextView numberTextView = currentView.findViewById(R.id.apply_tab_number);
            TextView titleTextView = currentView.findViewById(R.id.apply_tab_title);
            currentView.setTag(new ViewHolder(numberTextView, titleTextView));

            if (position < convertViews.size()) {
                convertViews.setValueAt(position, currentView);
            } else {
                convertViews.append(position, currentView);
            }
        }

        ViewHolder viewHolder = (ViewHolder) currentView.getTag();
        viewHolder.numberTextView.setText(String.valueOf(position + 1));
        viewHolder.titleTextView.setText(titles.get(position));

        // The current tab shows its title, with a white number on a solid accent ring. A later tab
        // hides its title and gets an accent outline if its fragment reports isTabValid, or a
        // solid grey ring if not. An earlier tab hides its title and gets an accent outline.
        // Example: with currentTab 1 of three tabs, tab 0 is outlined, tab 1 is filled, and tab 2
        // depends on its fragment.
        if (position == currentTab) {
            viewHolder.titleTextView.setVisibility(View.VISIBLE);
            viewHolder.numberTextView
                    .setBackground(ContextCompat.getDrawable(context, R.drawable.solid_accent_ring));
            viewHolder.numberTextView
                    .setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
        } else if (position > currentTab) {
            viewHolder.titleTextView.setVisibility(View.GONE);

            ArrayList<String> keysArray = new ArrayList<>(tabs.keySet());
            ScApplyBaseTabFragment tab = tabs.get(keysArray.get(position));
            if (tab.isTabValid()) {
                viewHolder.numberTextView
                        .setBackground(ContextCompat.getDrawable(context, R.drawable.border_accent_ring));

                TypedValue value = new TypedValue();
                // The accent comes from a theme attribute, and value.data is used directly as the
                // text colour.
                context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
                viewHolder.numberTextView.setTextColor(value.data);
            } else {
                viewHolder.numberTextView
                        .setBackground(ContextCompat.getDrawable(context, R.drawable.solid_grey_ring));
                viewHolder.numberTextView
                        .setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
            }
        } else {
            viewHolder.titleTextView.setVisibility(View.GONE);
            viewHolder.numberTextView
                    .setBackground(ContextCompat.getDrawable(context, R.drawable.border_accent_ring));

            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
            viewHolder.numberTextView.setTextColor(value.data);
        }

        // Each header carries its position under tag_id, next to the shared tabClick listener.
        currentView.setTag(R.id.tag_id, position);
        currentView.setOnClickListener(tabClick);

        return currentView;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop every page on notifyDataSetChanged and add it again
        // through getItem.
        return PagerAdapter.POSITION_NONE;
    }

    static class ViewHolder {
        private final TextView numberTextView, titleTextView;

        private ViewHolder(TextView numberTextView, TextView titleTextView) {
            this.numberTextView = numberTextView;
            this.titleTextView = titleTextView;
        }
    }
}
