/*
 * Pager adapter that builds one tab per schedule group. schedulesGroupsOrder gives the key for
 * each position, and schedulesDisplay gives the model for that key, including its tab title. The
 * count comes from the map's size while lookups go through the order list, so both must hold the
 * same keys. A map larger than the list would index past the end of the list.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralretor.volngo.dev.Fragments.ScScrollableTabItemFragment;
import org.ralretor.volngo.dev.Models.ScSchedulesDisplayModel;

public class ScScrollableTabsAdapter extends FragmentPagerAdapter {
    private Context context;
    private HashMap<String, ScSchedulesDisplayModel> schedulesDisplay;
    private ArrayList<String> schedulesGroupsOrder;

    public ScScrollableTabsAdapter(@NonNull FragmentManager fm, Context context, HashMap<String, ScSchedulesDisplayModel> schedulesDisplay, ArrayList<String> schedulesGroupsOrder) {
        super(fm);

        this.context = context;
        this.schedulesDisplay = schedulesDisplay;
        this.schedulesGroupsOrder = schedulesGroupsOrder;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment for a position, and each
        // call builds a new fragment.
        ScScrollableTabItemFragment fragment = new ScScrollableTabItemFragment();
        // The schedule is set directly on the fragment instance rather than passed as fragment
        // arguments.
        fragment.setSchedule(schedulesDisplay.get(schedulesGroupsOrder.get(position)));

        return fragment;
    }

    @Override
    public int getCount() {
        return schedulesDisplay.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every key in the order list must be in the map; a missing key gives null, and reading
        // .title then fails.
        return schedulesDisplay.get(schedulesGroupsOrder.get(position)).title;
    }
}
