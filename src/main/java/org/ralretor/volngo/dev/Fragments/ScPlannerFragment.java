package org.ralretor.volngo.dev.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Adapters.ScTabsAdapter;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

/**
 * Hosts the upcoming and approve tabs in a ViewPager and relays connectivity, toolbar-refresh and
 * resume events to both.
 */
public class ScPlannerFragment extends ScBaseFragment {

    /**
     * Bundle keys used by putFragment in onSaveInstanceState and by getFragment in onCreate; both
     * sides must use the same key.
     */
    private final String UPCOMING_TAB_FRAGMENT = "UPCOMING_TAB_FRAGMENT";
    private final String APPROVE_TAB_FRAGMENT = "APPROVE_TAB_FRAGMENT";

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Captured once in onCreate and used by onCreateView. onResume checks ScConstants.isLoggedIn()
     * live instead.
     */
    private boolean isLoggedIn;

    private ScPlannerUpcomingTabFragment upcomingTabFragment;
    private ScPlannerApproveTabFragment approveTabFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoggedIn = ScConstants.isLoggedIn();

        // REGISTER EVENT RELAY TO CHECK FOR CONNECTIVITY CHANGES
        EventBus.getDefault().register(this);

        // On recreation the existing children are taken back from the child FragmentManager
        // instead of creating new ones. Only tabs that were added were saved, so a missing key
        // gives null; that is why every use below checks for null.
        if(savedInstanceState != null){
            // RECONNECT TO THE FRAGMENTS SO THEY ARE NOT DUPLICATED AFTER SCREEN ROTATES
            upcomingTabFragment = (ScPlannerUpcomingTabFragment) getChildFragmentManager().getFragment(savedInstanceState, UPCOMING_TAB_FRAGMENT);
            approveTabFragment = (ScPlannerApproveTabFragment) getChildFragmentManager().getFragment(savedInstanceState, APPROVE_TAB_FRAGMENT);
        } else {
            // CREATE NEW TAB FRAGMENTS
            upcomingTabFragment = new ScPlannerUpcomingTabFragment();
            approveTabFragment = new ScPlannerApproveTabFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // UNREGISTER EVENT RELAY FOR CONNECTIVITY CHANGES
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sc_planner, container, false);

        // INITIALIZE TABS
        tabLayout = (TabLayout) view.findViewById(R.id.fragment_sc_planner_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_sc_planner_view_pager);
        // Tabs are wired whether or not the user is logged in; only the toolbar setup differs.
        handleTabsInput();

        // ADJUST ANY VIEW THAT NEED A CUSTOM HEIGHT BASED ON THE SCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar spacer is sized only on Lollipop and later.
            ScViewUtils.setHeight(view.findViewById(R.id.fragment_sc_planner_v_status), ScViewUtils.getStatusBarHeight());
        }

        if(isLoggedIn){
            return setUpLoggedInLayout(view);
        } else {
            return setUpNotLoggedInLayout(view);
        }
    }

    // region EventBus Methods
    // HANDLE CONNECTIVITY CHANGE, RELAY TO CHIDLREN FRAGMENTS
    @Override
    protected void onNetworkConnected() {
        // Refresh listings for planner upcoming job tab
        if(upcomingTabFragment != null){
            // isAdded guards every child call, because doRefresh touches views that exist only
            // once the child is attached.
            if(upcomingTabFragment.isAdded()){
                upcomingTabFragment.doRefresh(true);
            }
        }

        // Refresh data for planner approve tab
        if (approveTabFragment != null){
            if(approveTabFragment.isAdded()){
                approveTabFragment.doRefresh(true);
            }
        }
    }
    // endregion

    // region Layout Methods
    // region Logged In Methods
    // SETUP LAYOUT IF USER IS LOGGED IN
    private View setUpLoggedInLayout(View view){
        // SETUP TOOLBAR
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.fragment_sc_planner_toolbar);
        // SETUP TITLE
        toolbar.setTitle(getString(R.string.PLANNER_TAB));
        // SETUP MENU BUTTONS
        toolbar.inflateMenu(R.menu.menu_sc_refresh);
        // Acts only when online. An offline tap returns false, so the menu click is not consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            // REFRESH ALL CHILDREN FRAGMENTS WHEN ONLINE
            if (item.getItemId() == R.id.menu_sc_refresh_btn && ScNetworkUtils.getInstance().isConnected()) {
                if(upcomingTabFragment != null){
                    if(upcomingTabFragment.isAdded()){
                        upcomingTabFragment.doRefresh(true);
                    }
                }
                if (approveTabFragment != null){
                    // Refresh data for planner approve tab
                    if(approveTabFragment.isAdded()){
                        approveTabFragment.doRefresh(true);
                    }
                }
                return true;
            }
            return false;
        });

        return view;
    }
    // endregion

    // region Not Logged In Methods
    private View setUpNotLoggedInLayout(View view){
        // SETUP TOOLBAR
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.fragment_sc_planner_toolbar);
        // SETUP TITLE
        toolbar.setTitle(getString(R.string.PLANNER_TAB));
        return view;
    }
    // endregion
    // endregion

    // region Tab Methods
    // SETUP TAB LAYOUT WITH VIEWPAGER
    private void handleTabsInput() {
        // SETUP TABLAYOUT WITH VIEWPAGER TO REFLECT BACK AND FORTH CHANGES
        tabLayout.setupWithViewPager(viewPager);

        // CREATE HASHMAP FOR THE ADAPTER
        LinkedHashMap<String, Fragment> fragmentHashMap = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so upcoming is position 0 and approve is position
        // 1, which onResume relies on. The keys are the tab titles, so two equal titles would
        // collapse into one tab.
        fragmentHashMap.put(getString(R.string.PLANNER_SEGMENT_COMMING_JOB), upcomingTabFragment);
        fragmentHashMap.put(getString(R.string.PLANNER_SEGMENT_SKILLBASED_JOB), approveTabFragment);

        // INITIALIZE ADAPTER AND SEND IT HASMAP
        ScTabsAdapter scTabsAdapter = new ScTabsAdapter(getChildFragmentManager(), fragmentHashMap);

        // SETUP VIEWPAGER WHERE THE FRAGMENTS WILL BE MANAGED
        viewPager.setAdapter(scTabsAdapter);
    }
    // endregion

    // HANDLE LOGIC IN FRAGMENT onResume
    @Override
    public void onResume() {
        super.onResume();

        // IF THE USER IS LOGGED IN, LOAD ALL DATA NEEDED
        if (ScConstants.isLoggedIn()) {
            // SILENTLY REFRESH ALL CHILDREN FRAGMENTS

            // Refresh data for planner upcoming tab
            if(upcomingTabFragment != null){
                if(upcomingTabFragment.isAdded()){
                    // false refreshes silently, without showing the swipe spinner.
                    upcomingTabFragment.doRefresh(false);
                }
            }

            // Refresh data for planner approve tab
            if (approveTabFragment != null){
                if(approveTabFragment.isAdded()){
                    approveTabFragment.doRefresh(false);
                }
            }

            // CHECKING FOR SPECIAL INSTRUCTIONS
            if (!TextUtils.isEmpty(ScConstants.specialTabString)) {
                // The "PLANNER" instruction is consumed only once the tab views exist; otherwise
                // it stays set for a later resume. isTimesheetBased chooses the approve tab and is
                // reset after use.
                if (ScConstants.specialTabString.equalsIgnoreCase("PLANNER") && tabLayout != null && viewPager != null) {
                    if (ScConstants.isTimesheetBased) {
                        viewPager.setCurrentItem(1);
                        ScConstants.isTimesheetBased = false;
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                    ScConstants.specialTabString = null;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // SAVE ALL CHILDREN FRAGMENTS

        // Save planner upcoming tab
        if(upcomingTabFragment != null){
            // putFragment needs a fragment the manager currently holds, hence the isAdded check
            // before saving.
            if(upcomingTabFragment.isAdded()){
                getChildFragmentManager().putFragment(outState, UPCOMING_TAB_FRAGMENT, upcomingTabFragment);
            }
        }

        // Save data for planner approve tab
        if (approveTabFragment != null){
            if(approveTabFragment.isAdded()){
                getChildFragmentManager().putFragment(outState, APPROVE_TAB_FRAGMENT, approveTabFragment);
            }
        }
    }
}
