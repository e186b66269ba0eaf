/*
 * Serves tab fragments to a pager, looking each one up by the title at that position. The titles
 * come from a HashMap key set, so their order is not insertion order.
 */
package org.ralretor.volngo.dev.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ScTabsAdapter extends FragmentPagerAdapter {

    private HashMap<String, Fragment> pages = new HashMap<>();
    private ArrayList<String> titles = new ArrayList<>();

    public ScTabsAdapter(FragmentManager fm, HashMap<String, Fragment> pages) {
        super(fm);
        this.pages = pages;
        this.titles = new ArrayList<>(pages.keySet());
    }

    /**
     * Each new title must be a key in `pages`, or getItem returns null; getCount still uses
     * `pages.size()`, so the list needs at least that many entries.
     */
    public void updateTitles(ArrayList<String> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(titles.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
