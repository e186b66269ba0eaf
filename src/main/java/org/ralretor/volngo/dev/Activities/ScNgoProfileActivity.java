/*
 * Shows an NGO's profile as three swipeable tabs (volunteering posts, activities, about) and
 * titles the screen with the NGO's username or name. On a first creation the input comes from the
 * ScDataHolder singleton and is copied into an ScDataFragment found by tag. A later instance that
 * finds that fragment reads the values back from it instead, and onDestroy writes the current
 * values into the fragment again. The starting tab, and the NGO's theme when no username is given,
 * are settled before the layout is inflated.
 */
package org.ralretor.volngo.dev.Activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Adapters.ScTabsAdapter;
import org.ralretor.volngo.dev.Fragments.ScNgoProfileAboutTabFragment;
import org.ralretor.volngo.dev.Fragments.ScNgoProfileEventsTabFragment;
import org.ralretor.volngo.dev.Fragments.ScNgoProfilePostsTabFragment;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScNgoProfileActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_ngo_profile_toolbar)
    Toolbar ngoProfileToolbar;
    @BindView(R.id.activity_sc_ngo_profile_root)
    View rootView;
    @BindView(R.id.activity_sc_ngo_profile_tabs)
    TabLayout tabLayout;
    @BindView(R.id.activity_sc_ngo_profile_view_pager)
    ViewPager viewPager;


    private ScNgoModel ngo;
    public String ngoUserName;
    private String tabType;

    private ScDataFragment dataFragment;

    /**
     * Index into the tab order built in handleTabsInput: 0 is volunteering, 1 is activities and 2
     * is about, so the default is the about tab.
     */
    private int viewPagerCurrentItem = 2;

    public static final String DATA_NGO = "DATA_NGO";
    public static final String DATA_NGO_USERNAME = "DATA_NGO_USERNAME";
    public static final String DATA_TAB_TYPE = "DATA_TAB_TYPE";
    public static final String TAB_TYPE_EVENT = "event";
    public static final String TAB_TYPE_VOLUNTEERING = "volunteering";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // No tagged fragment means a fresh start: a new fragment is cleared, added and filled from
        // ScDataHolder. Otherwise the values stored by an earlier instance are reused.
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();

            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost that the transaction may be lost on restore.
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commitAllowingStateLoss();

            ngo = (ScNgoModel) ScDataHolder.getInstance().getData(DATA_NGO);
            tabType = (String) ScDataHolder.getInstance().getData(DATA_TAB_TYPE);
            ngoUserName = (String) ScDataHolder.getInstance().getData(DATA_NGO_USERNAME);

            dataFragment.addData(DATA_NGO, ngo);
            dataFragment.addData(DATA_TAB_TYPE, tabType);
            dataFragment.addData(DATA_NGO_USERNAME, ngoUserName);
        }
        else {

            ngo = (ScNgoModel) dataFragment.getData(DATA_NGO);
            tabType = (String) dataFragment.getData(DATA_TAB_TYPE);
            ngoUserName = (String) dataFragment.getData(DATA_NGO_USERNAME);
        }

        String ngoTitle;

        // There are two entry modes. With a username, it becomes the title and the tab type may
        // pick the starting tab. Without one, an ngo model is required and supplies the username,
        // title and theme, and the starting tab stays at about.
        if(!TextUtils.isEmpty(ngoUserName)) {
            ngoTitle = ngoUserName;
            if (!TextUtils.isEmpty(tabType)) {
                // Matching is case-insensitive through toLowerCase; for example "Event" opens tab
                // 1, and any unrecognised value keeps the default 2.
                switch (tabType.toLowerCase()) {
                    case TAB_TYPE_EVENT: {
                        viewPagerCurrentItem = 1;
                        break;
                    }
                    case TAB_TYPE_VOLUNTEERING: {
                        viewPagerCurrentItem = 0;
                        break;
                    }
                }
            }
        }
        else {
            if (ngo == null) {
                // Finishing here returns before the layout is inflated or bound.
                closeActivity();
                return;
            }
            ngoUserName = ngo.username;
            ngoTitle = ngo.name;
            if (ngo.theme != null) {
                int themeResource = ScStringManager.getThemeResourceByNgoTheme(this, ngo.theme);
                if (themeResource > 0) {
                    // setTheme must come before setContentView so the inflated layout uses the
                    // NGO's theme; a non-positive result keeps the default theme.
                    setTheme(themeResource);
                }
            }
        }

        setContentView(R.layout.activity_sc_ngo_profile);
        ButterKnife.bind(this);

        setSupportActionBar(ngoProfileToolbar);
        ActionBar actionBar = getSupportActionBar();

        this.setTitle(ngoTitle);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        handleTabsInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dataFragment.addData(DATA_NGO, ngo);
        dataFragment.addData(DATA_TAB_TYPE, tabType);
        dataFragment.addData(DATA_NGO_USERNAME, ngoUserName);
    }

    private void handleTabsInput() {
        tabLayout.setupWithViewPager(viewPager);

        LinkedHashMap<String, Fragment> fragments = new LinkedHashMap<>();
        fragments.put(getString(R.string.COMMON_VOLUNTEERING), new ScNgoProfilePostsTabFragment());
        fragments.put(getString(R.string.COMMON_ACTIVITIES), new ScNgoProfileEventsTabFragment());
        fragments.put(getString(R.string.COMMON_ABOUT), new ScNgoProfileAboutTabFragment());

        ScTabsAdapter scTabsAdapter = new ScTabsAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(scTabsAdapter);
        // A limit of 2 with three pages keeps every tab's fragment alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(viewPagerCurrentItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
