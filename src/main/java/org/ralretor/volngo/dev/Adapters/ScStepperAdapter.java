/*
 * Serves step fragments to a view pager and builds the numbered tab views for a stepper header.
 * The fragments come from an ordered map keyed by title, and the `titles` list made from its keys
 * fixes each step's position. getTabView numbers tabs from 1 and styles each one by comparing its
 * position with the selected step. It caches tab views in `convertViews`, and it tags each tab
 * with its position so the shared click listener can tell which step was tapped.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Fragments.ScStepperFragment;
import org.ralretor.volngo.dev.R;

/**
 * Adapter class for the view pager. Acts as a container for the various Step fragments.
 */
public class ScStepperAdapter extends FragmentStatePagerAdapter {

    private LinkedHashMap<String, ScStepperFragment> tabs;
    private ArrayList<String> titles;
    private Context context;
    private SparseArray<View> convertViews = new SparseArray<>();
    private View.OnClickListener tabClickListener;

    public ScStepperAdapter(Context context, FragmentManager fm, LinkedHashMap<String, ScStepperFragment> tabs,
                            View.OnClickListener clickListener) {
        super(fm);
        this.context = context;
        this.tabs = tabs;
        // The titles follow the map's insertion order, so each step's pager position matches the
        // order in which it was put into the LinkedHashMap.
        titles = new ArrayList<>(tabs.keySet());
        tabClickListener = clickListener;
    }

    @Override
    public ScStepperFragment getItem(int position) {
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

    public View getTabView(int position, int selectedPosition) {
        View view;
        // Reuses the cached view at this index when the cache already holds that many entries;
        // otherwise it inflates a new one and appends it. For example, the first call for position
        // 0 inflates and stores a view at key 0, and later calls for 0 reuse it.
        if(position < convertViews.size()) {
            view = convertViews.valueAt(position);
        } else {
            view = getView();
        }
        if(position < convertViews.size()) {
            convertViews.setValueAt(position, view);
        } else {
            convertViews.append(position, view);
        }
        ViewHolder holder = (ViewHolder)view.getTag();
        holder.numberTextView.setText(String.valueOf(position + 1));
        holder.titleTextView.setText(titles.get(position));
        // Selected step: yellow ring with main text color; later steps: grey ring with divider
        // color; earlier steps: yellow ring with divider color.
        if(position == selectedPosition) {
            holder.numberTextView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.solid_yellow_ring_48dp));
            holder.titleTextView.setTextColor(ContextCompat.getColor(this.context, R.color.sc_txt_color));
        } else if(position > selectedPosition) {
            holder.numberTextView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.solid_grey_ring_48dp));
            holder.titleTextView.setTextColor(ContextCompat.getColor(this.context, R.color.sc_divider_dark_color));
        } else {
            holder.numberTextView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.solid_yellow_ring_48dp));
            holder.titleTextView.setTextColor(ContextCompat.getColor(this.context, R.color.sc_divider_dark_color));
        }
        // Stores the position on the view so tabClickListener can read which step was tapped.
        view.setTag(R.id.tag_integer, position);
        view.setOnClickListener(tabClickListener);
        return view;
    }

    private View getView() {
        // Inflated with no parent, so the caller attaches the returned view to its tab.
        View view = LayoutInflater.from(this.context).inflate(R.layout.widget_stepper_tab_item, null);
        TextView numberTxtView = (TextView)view.findViewById(R.id.stepper_tab_number);
        TextView titleTxtView = (TextView)view.findViewById(R.id.stepper_tab_title);
        view.setTag(new ViewHolder(numberTxtView, titleTxtView));
        return view;
    }

    // Forces the pager to recreate its pages on every data set change.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    static class ViewHolder {
        private final TextView numberTextView;
        private final TextView titleTextView;
        private ViewHolder(TextView numberTextView, TextView titleTextView) {
            this.numberTextView = numberTextView;
            this.titleTextView = titleTextView;
        }
    }

}
