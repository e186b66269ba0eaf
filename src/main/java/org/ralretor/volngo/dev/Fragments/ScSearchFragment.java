/*
 * Runs the search screen: a collapsible app bar holds five filter rows (keyword, location, role,
 * time, recipient) above two tabs, job and NGO. Tapping a row opens a picker activity seeded with
 * the current selection, and onActivityResult passes the result to the matching set...Filter
 * method. That method stores the value, pushes it to both tab fragments, updates the row label and
 * clear icon, and rebuilds the collapsed summary through generateMainText, which also logs an
 * analytics event. The app bar offset listener switches the keyword row between summary and
 * keyword text and swaps the filter and clear menu items. A sticky ScSearchEvent from elsewhere
 * can set the keyword filter and pick a tab.
 */
package org.ralretor.volngo.dev.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Activities.ScExpandableMultiSelectListActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Activities.ScMultiSelectListActivity;
import org.ralretor.volngo.dev.Activities.ScSearchDateActivity;
import org.ralretor.volngo.dev.Activities.ScSearchFreeActivity;
import org.ralretor.volngo.dev.Activities.ScSearchRoleActivity;
import org.ralretor.volngo.dev.Activities.ScSearchSortActivity;
import org.ralretor.volngo.dev.Adapters.ScTabsAdapter;
import org.ralretor.volngo.dev.Events.ScSearchEvent;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScAnalyticsUtils;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScSearchFragment extends ScBaseFragment {

    /**
     * These tags serve two purposes: keys for saving the child fragments in onSaveInstanceState,
     * and the tab identifier carried by ScSearchEvent.
     */
    public static final String SEARCH_JOB_FRAGMENT = "SEARCH_JOB_FRAGMENT";
    public static final String SEARCH_NGO_FRAGMENT = "SEARCH_NGO_FRAGMENT";

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so each must
     * stay distinct.
     */
    public static final int REQUEST_INTERESTED_ROLES = 3;
    public static final int REQUEST_INTERESTED_RECIPIENTS = 4;
    public static final int REQUEST_INTERESTED_DISTRICTS = 5;
    public static final int REQUEST_INTERESTED_FREE = 6;
    public static final int REQUEST_INTERESTED_TIME = 7;
    public static final int REQUEST_INTERESTED_ORDERING = 8;

    AppBarLayout appBarLayout;

    ImageView collapseImageView;
    LinearLayout generalLinearLayout;
    LinearLayout locationLinearLayout;
    LinearLayout roleLinearLayout;
    LinearLayout timeLinearLayout;
    LinearLayout recipientLinearLayout;

    TextView generalTextView;
    TextView locationTextView;
    TextView roleTextView;
    TextView timeTextView;
    TextView recipientTextView;

    ImageView generalClearImageView;
    ImageView locationClearImageView;
    ImageView roleClearImageView;
    ImageView timeClearImageView;
    ImageView recipientClearImageView;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    MenuItem filterMenuItem;
    MenuItem clearMenuItem;
    /**
     * Tracks which of the two toolbar items is showing; toggleMenuItemsVisibility flips it
     * together with both items, so it must always match what is on screen.
     */
    boolean isFilterVisible;

    /**
     * The same two instances are given to the pager adapter and receive every filter update, so
     * they must be the ones the adapter shows.
     */
    ScSearchJobTabFragment searchJobFragment;
    ScSearchNgoTabFragment searchNgoFragment;

    // General vars
    private ScMainActivity parentActivity;
    private Context context;

    // Utility vars
    boolean isCollapsed = true;

    /**
     * Shared empty list passed to the setters when a filter is cleared; the setter stores this
     * reference as its filter field.
     */
    ArrayList<String> dummyEmptyArray = new ArrayList<>();
    // These are used for generating the main search text
    String rolesText;
    String recipientsText;
    String districtsText;
    String freeText;
    String timeText;

    // Search terms applied to the tabs
    ArrayList<String> freeTextTerms = new ArrayList<>();
    ArrayList<String> interestedDistricts = new ArrayList<>();
    ArrayList<String> interestedRoles = new ArrayList<>();

    String interestedStartDate;
    String interestedEndDate;
    String interestedRepeating;
    ArrayList<String> interestedRecipients = new ArrayList<>();

    String ordering;
    String orderingDir;

    //<editor-fold desc="GENERAL">
    public ScSearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity is used as the Context for every picker Intent.
        parentActivity = (ScMainActivity) getActivity();
        context = getContext();

        // After recreation the child fragment manager already holds the tab fragments, so they are
        // looked up by tag rather than created again, which would produce duplicates.
        if (savedInstanceState != null) {
            searchJobFragment = (ScSearchJobTabFragment) getChildFragmentManager().getFragment(savedInstanceState, SEARCH_JOB_FRAGMENT);
            searchNgoFragment = (ScSearchNgoTabFragment) getChildFragmentManager().getFragment(savedInstanceState, SEARCH_NGO_FRAGMENT);
        } else {
            searchJobFragment = new ScSearchJobTabFragment();
            searchNgoFragment = new ScSearchNgoTabFragment();
        }
    }

    /**
     * As a sticky subscriber, this receives an event posted before register() as soon as
     * onCreateView registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchEvent(ScSearchEvent event) {
        switch (event.getType()) {
            case FREE:
                // Switch tab too
                if (tabLayout != null && viewPager != null && !TextUtils.isEmpty(event.getTab())) {
                    if (SEARCH_JOB_FRAGMENT.equals(event.getTab())) {
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem(1);
                    }
                }

                // Apply filter
                setFreeTextFilter(event.getFreeData(), true);
                break;
            default:
                break;
        }
        // Removing the sticky event, whatever its type, stops it from being delivered again when
        // the view is recreated and the fragment registers again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sc_search, container, false);
        rootView = view.findViewById(R.id.fragment_sc_search_root);

        Toolbar toolbar = view.findViewById(R.id.fragment_sc_search_toolbar);
        setUpToolbar(toolbar);

        appBarLayout = view.findViewById(R.id.fragment_sc_search_app_bar);

        collapseImageView = view.findViewById(R.id.fragment_sc_search_iv_collapse);
        generalLinearLayout = view.findViewById(R.id.fragment_sc_search_ll_general);
        locationLinearLayout = view.findViewById(R.id.fragment_sc_search_ll_location);
        roleLinearLayout = view.findViewById(R.id.fragment_sc_search_ll_role);
        timeLinearLayout = view.findViewById(R.id.fragment_sc_search_ll_time);
        recipientLinearLayout = view.findViewById(R.id.fragment_sc_search_ll_recipient);

        generalTextView = view.findViewById(R.id.fragment_sc_search_tv_general);
        locationTextView = view.findViewById(R.id.fragment_sc_search_tv_location);
        roleTextView = view.findViewById(R.id.fragment_sc_search_tv_role);
        timeTextView = view.findViewById(R.id.fragment_sc_search_tv_time);
        recipientTextView = view.findViewById(R.id.fragment_sc_search_tv_recipient);

        generalClearImageView = view.findViewById(R.id.fragment_sc_search_iv_general);
        locationClearImageView = view.findViewById(R.id.fragment_sc_search_iv_location);
        roleClearImageView = view.findViewById(R.id.fragment_sc_search_iv_role);
        timeClearImageView = view.findViewById(R.id.fragment_sc_search_iv_time);
        recipientClearImageView = view.findViewById(R.id.fragment_sc_search_iv_recipient);

        tabLayout = view.findViewById(R.id.fragment_sc_search_tabs);
        viewPager = view.findViewById(R.id.fragment_sc_search_view_pager);

        // A view sized to the status bar height keeps the header clear of a translucent status bar
        // on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View statusView = view.findViewById(R.id.fragment_sc_search_v_status);
            ScViewUtils.setHeight(statusView, ScViewUtils.getStatusBarHeight());
        }

        // handleTabsInput needs the tab fragments made in onCreate, and setUpData needs every view
        // above to be bound.
        handleTabsInput();
        setUpData();

        // Registration comes last, so a sticky event delivered here finds the views and pager
        // ready; onDestroyView unregisters to match.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    //</editor-fold>

    //<editor-fold desc="DATA">
    // Utilities - Set up data & event listeners
    private void setUpData() {

        // Starts collapsed, in line with isCollapsed being initialised to true.
        appBarLayout.setExpanded(false);
        // The listener handles two transitions. When the absolute offset equals the total scroll
        // range, the bar is fully collapsed and the keyword row shows the combined summary. Any
        // other offset counts as expanded and shows the keyword alone. For example, with a range
        // of 300, an offset of -300 gives collapsed and -120 gives expanded.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout appBarLayout, int verticalOffset) -> {
            int offsetAbs = Math.abs(verticalOffset);
            if (offsetAbs == appBarLayout.getTotalScrollRange()) {
                if (!isCollapsed) {
                    // Collapsed
                    isCollapsed = true;
                    if ((mainSearchText != null) && (!mainSearchText.isEmpty())) {
                        generalTextView.setText(mainSearchText);
                    } else {
                        generalTextView.setText(getString(R.string.SEARCH));
                    }
                    generalClearImageView.setVisibility(View.GONE);
                }
            } else if (isCollapsed) {
                // Expanded
                isCollapsed = false;
                toggleMenuItemsVisibility();
                if ((freeText != null) && (!freeText.isEmpty())) {
                    generalTextView.setText(freeText);
                    generalClearImageView.setVisibility(View.VISIBLE);
                } else {
                    generalTextView.setText(getString(R.string.SEARCH_KEYWORD));
                }
            }

            // Whatever the branch above did, this check sets the final menu state from the offset:
            // at offset 0 (fully expanded) clear and the collapse icon are shown, and at any other
            // offset filter is shown.
            if (offsetAbs == 0) {
                if (isFilterVisible) {
                    toggleMenuItemsVisibility();
                }
            } else {
                if (!isFilterVisible) {
                    toggleMenuItemsVisibility();
                }
            }
        });

        // Sets the flag before starting the collapse animation.
        collapseImageView.setOnClickListener((View v) -> {
            isCollapsed = true;
            appBarLayout.setExpanded(false);
        });

        // The first tap on the keyword row expands the bar; a tap while expanded opens the
        // free-text editor.
        generalLinearLayout.setOnClickListener((View v) -> {
            if (isCollapsed) {
                isCollapsed = false;
                toggleMenuItemsVisibility();
                appBarLayout.setExpanded(true);
            } else {
                Intent intent = new Intent(parentActivity, ScSearchFreeActivity.class);

                // Prepare bundle
                Bundle bundle = new Bundle();
                // The current terms prefill the editor, and it returns the edited list under the
                // same key.
                bundle.putStringArrayList("FREE_TEXT_TERMS", freeTextTerms);

                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_INTERESTED_FREE);
            }
        });

        // The picker loads its choices from the preferences entry named by the key, and returns
        // the selection under CURRENT_SELECTED.
        locationLinearLayout.setOnClickListener((View v) -> {
            Intent intent = new Intent(parentActivity, ScExpandableMultiSelectListActivity.class);
            // Set up UI
            intent.putExtra("LIST_HEADER", getString(R.string.SEARCH_LOCATION_PICKER_TITLE));
            // Set up datasource
            intent.putExtra("LIST_DATA_PREFERENCES_KEY", "SC_DISTRICTS_PREFERENCES");

            // Prepare bundle
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("CURRENT_SELECTED", interestedDistricts);

            intent.putExtras(bundle);

            startActivityForResult(intent, REQUEST_INTERESTED_DISTRICTS);
        });

        roleLinearLayout.setOnClickListener((View v) -> {
            Intent intent = new Intent(parentActivity, ScSearchRoleActivity.class);

            // Prepare bundle
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("CURRENT_SELECTED", interestedRoles);

            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_INTERESTED_ROLES);
        });

        // The values may all be null when no time filter is set.
        timeLinearLayout.setOnClickListener((View v) -> {
            Intent intent = new Intent(parentActivity, ScSearchDateActivity.class);
            intent.putExtra("START_DATE", interestedStartDate);
            intent.putExtra("END_DATE", interestedEndDate);
            intent.putExtra("REPEATING", interestedRepeating);
            startActivityForResult(intent, REQUEST_INTERESTED_TIME);
        });

        // Works like the location picker, but uses a flat list and a sub-header.
        recipientLinearLayout.setOnClickListener((View v) -> {
            Intent intent = new Intent(parentActivity, ScMultiSelectListActivity.class);
            // Set up UI
            intent.putExtra("LIST_HEADER", getString(R.string.SEARCH_WHO_DO_YOU_WANT_TO_SERVE));
            intent.putExtra("LIST_SUB_HEADER", getString(R.string.SEARCH_THEY_NEED_YOUR_HELP_AND_CARE));
            // Set up datasource
            intent.putExtra("LIST_DATA_PREFERENCES_KEY", "SC_RECIPIENTS_PREFERENCES");
            // Prepare bundle
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("CURRENT_SELECTED", interestedRecipients);

            intent.putExtras(bundle);

            startActivityForResult(intent, REQUEST_INTERESTED_RECIPIENTS);
        });

        setUpClearClickListeners();
    }
    //</editor-fold>

    //<editor-fold desc="CLEAR CLICK LISTENERS">
    private void setUpClearClickListeners() {
        // Each clear icon resets one filter and applies the reset to both tabs straight away.
        generalClearImageView.setOnClickListener((View v) -> {
            // Reset and apply filter to tabs
            setFreeTextFilter(dummyEmptyArray, true);
        });

        locationClearImageView.setOnClickListener((View v) -> {
            // Reset and apply filter to tabs
            setInterestedDistrictsFilter(dummyEmptyArray, true);
        });

        roleClearImageView.setOnClickListener((View v) -> {
            // Reset and apply filter to tabs
            setInterestedRolesFilter(dummyEmptyArray, true);
        });

        timeClearImageView.setOnClickListener((View v) -> {
            // Reset and apply filter to tabs
            setInterestedTimeFilter(null, null, null, true);
        });

        recipientClearImageView.setOnClickListener((View v) -> {
            // Reset and apply filter to tabs
            setInterestedRecipientsFilter(dummyEmptyArray, true);
        });
    }
    //</editor-fold>

    //<editor-fold desc="TOOLBAR">
    private void setUpToolbar(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_sc_search);
        Menu toolbarMenu = toolbar.getMenu();
        filterMenuItem = toolbarMenu.findItem(R.id.menu_sc_search_btn_filter);
        clearMenuItem = toolbarMenu.findItem(R.id.menu_sc_search_btn_clear);
        // Assumed to match the menu's initial state, with filter shown and clear hidden.
        isFilterVisible = true;

        // The filter item opens the sort picker. The clear item resets every non-empty filter
        // without applying each one to the tabs, then resets both tabs' requests at once with
        // clearRequestObject.
        toolbar.setOnMenuItemClickListener((MenuItem item) -> {
            if (item.getItemId() == R.id.menu_sc_search_btn_filter) {
                Intent intent = new Intent(parentActivity, ScSearchSortActivity.class);

                intent.putExtra("ORDERING", ordering);
                intent.putExtra("ORDERING_DIR", orderingDir);

                startActivityForResult(intent, REQUEST_INTERESTED_ORDERING);
                return true;
            } else if (item.getItemId() == R.id.menu_sc_search_btn_clear) {
                if (freeTextTerms.size() > 0) {
                    // Clear filter but not apply to tabs
                    setFreeTextFilter(dummyEmptyArray, false);
                }
                if (interestedDistricts.size() > 0) {
                    // Clear filter but not apply to tabs
                    setInterestedDistrictsFilter(dummyEmptyArray, false);
                }
                if (interestedRoles.size() > 0) {
                    // Clear filter but not apply to tabs
                    setInterestedRolesFilter(dummyEmptyArray, false);
                }
                // A time filter counts as set only when both dates are non-null, the same test the
                // setter uses.
                if ((interestedStartDate != null) && (interestedEndDate != null)) {
                    // Clear filter but not apply to tabs
                    setInterestedTimeFilter(null, null, null, false);
                }
                if (interestedRecipients.size() > 0) {
                    // Clear filter but not apply to tabs
                    setInterestedRecipientsFilter(dummyEmptyArray, false);
                }
                searchJobFragment.clearRequestObject();
                searchNgoFragment.clearRequestObject();
            }
            // Returned for the clear item and for any item not handled above.
            return false;
        });
    }

    /**
     * The collapse icon always appears and disappears with the clear item.
     */
    private void toggleMenuItemsVisibility() {
        if (isFilterVisible) {
            filterMenuItem.setVisible(false);
            clearMenuItem.setVisible(true);
            isFilterVisible = false;
            collapseImageView.setVisibility(View.VISIBLE);
        } else {
            filterMenuItem.setVisible(true);
            clearMenuItem.setVisible(false);
            isFilterVisible = true;
            collapseImageView.setVisibility(View.GONE);
        }
    }
    //</editor-fold>

    //<editor-fold desc="TABS">
    // Tabs
    private void handleTabsInput() {
        // With a limit of 2, both tab fragments stay alive, so filter updates reach the tab that
        // is not showing.
        viewPager.setOffscreenPageLimit(2);
        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);
        // LinkedHashMap keeps insertion order, so volunteers/job is page 0 and organization/NGO is
        // page 1, which onSearchEvent and generateMainText rely on.
        LinkedHashMap<String, Fragment> fragmentMap = new LinkedHashMap<>();
        fragmentMap.put(getString(R.string.SEARCH_VOLUNTEERS), searchJobFragment);
        fragmentMap.put(getString(R.string.SEARCH_ORGANIZATION), searchNgoFragment);

        ScTabsAdapter searchTabsAdapter = new ScTabsAdapter(getChildFragmentManager(), fragmentMap);
        viewPager.setAdapter(searchTabsAdapter);
    }
    //</editor-fold>

    //<editor-fold desc="Internal GENERAL UPDATE CALLBACKS">
    public void setFreeTextFilter(ArrayList<String> freeTextTerms, boolean applyToTabs) {
        this.freeTextTerms = freeTextTerms;

        if (applyToTabs) {
            searchJobFragment.updateRequestTerms(freeTextTerms);
            searchNgoFragment.updateRequestTerms(freeTextTerms);
        }

        // A null list from a picker result is handled like an empty one.
        if ((freeTextTerms != null) && (freeTextTerms.size() > 0)) {
            freeText = freeTextTerms.get(0);
            generalTextView.setText(freeText);
            generalClearImageView.setVisibility(View.VISIBLE);
        } else {
            freeText = null;
            generalTextView.setText(getString(R.string.SEARCH_KEYWORD));
            generalClearImageView.setVisibility(View.GONE);
        }

        generateMainText();
    }

    public void setInterestedDistrictsFilter(ArrayList<String> interestedDistricts, boolean applyToTabs) {
        this.interestedDistricts = interestedDistricts;

        if (applyToTabs) {
            searchJobFragment.updateRequestLocations(interestedDistricts);
            searchNgoFragment.updateRequestLocations(interestedDistricts);
        }

        if ((interestedDistricts != null) && (interestedDistricts.size() > 0)) {
            // All selected districts are joined into a single comma-separated label.
            districtsText = ScStringManager.getCommaSeparatedStringFromArrayList(context, interestedDistricts);
            locationTextView.setText(districtsText);
            locationClearImageView.setVisibility(View.VISIBLE);
        } else {
            districtsText = null;
            locationTextView.setText(getString(R.string.SEARCH_LOCATION));
            locationClearImageView.setVisibility(View.GONE);
        }

        generateMainText();
    }

    public void setInterestedRolesFilter(ArrayList<String> interestedRoles, boolean applyToTabs) {
        this.interestedRoles = interestedRoles;

        if (applyToTabs) {
            searchJobFragment.updateRequestRoles(interestedRoles);
            searchNgoFragment.updateRequestRoles(interestedRoles);
        }

        if ((interestedRoles != null) && (interestedRoles.size() > 0)) {
            rolesText = ScStringManager.getCommaSeparatedStringFromArrayList(context, interestedRoles);
            roleTextView.setText(rolesText);
            roleClearImageView.setVisibility(View.VISIBLE);
        } else {
            rolesText = null;
            roleTextView.setText(getString(R.string.SEARCH_ROLE));
            roleClearImageView.setVisibility(View.GONE);
        }

        generateMainText();
    }

    public void setInterestedRecipientsFilter(ArrayList<String> interestedRecipients, boolean applyToTabs) {
        this.interestedRecipients = interestedRecipients;

        if (applyToTabs) {
            searchJobFragment.updateRequestRecipients(interestedRecipients);
            searchNgoFragment.updateRequestRecipients(interestedRecipients);
        }

        if ((interestedRecipients != null) && (interestedRecipients.size() > 0)) {
            recipientsText = ScStringManager.getCommaSeparatedStringFromArrayList(context, interestedRecipients);
            recipientTextView.setText(recipientsText);
            recipientClearImageView.setVisibility(View.VISIBLE);
        } else {
            recipientsText = null;
            recipientTextView.setText(getString(R.string.SEARCH_RECIPIENT));
            recipientClearImageView.setVisibility(View.GONE);
        }

        generateMainText();
    }

    /**
     * The label is built only when both dates are present. The repeating value must then be
     * non-null, because it is compared with "ALL". A value X other than ALL adds ", " plus the
     * string resource named "SEARCH_DATE_REPEATING_X".
     */
    public void setInterestedTimeFilter(String interestedStartDate, String interestedEndDate, String interestedRepeating, boolean applyToTabs) {
        this.interestedStartDate = interestedStartDate;
        this.interestedEndDate = interestedEndDate;
        this.interestedRepeating = interestedRepeating;

        if (applyToTabs) {
            searchJobFragment.updateRequestDates(interestedStartDate, interestedEndDate, interestedRepeating);
            searchNgoFragment.updateRequestDates(interestedStartDate, interestedEndDate, interestedRepeating);
        }

        if ((interestedStartDate != null) && (interestedEndDate != null)) {
            timeText = ScDateTimeManager.getSocialCvTimePeriod(context, interestedStartDate, interestedEndDate);

            if (!interestedRepeating.equalsIgnoreCase("ALL")) {
                timeText += ", " + ScStringManager.getStringResourceByKey(context, "SEARCH_DATE_REPEATING_" + interestedRepeating);
            }

            timeTextView.setText(timeText);
            timeClearImageView.setVisibility(View.VISIBLE);
        } else {
            timeText = null;
            timeTextView.setText(getString(R.string.SEARCH_DATE));
            timeClearImageView.setVisibility(View.GONE);
        }

        generateMainText();
    }

    /**
     * Ordering does not change any label or the summary text, so generateMainText is not called.
     */
    public void setInterestedOrdering(String ordering, String orderingDir, boolean applyToTabs) {
        this.ordering = ordering;
        this.orderingDir = orderingDir;

        if (applyToTabs) {
            searchJobFragment.updateRequestOrdering(ordering, orderingDir);
            searchNgoFragment.updateRequestOrdering(ordering, orderingDir);
        }
    }
    //</editor-fold>

    //<editor-fold desc="GENERATE MAIN TEXT">
    String mainSearchText;

    /**
     * Joins the non-empty labels in a fixed order (keyword, districts, roles, time, recipients),
     * separated by " / ". For example, keyword "cooking" and districts "A, B" with no other
     * filters give "cooking / A, B". Every setter call lands here, including clears, so each
     * change also sends an analytics event.
     */
    private void generateMainText() {
        mainSearchText = "";
        if ((freeText != null) && (!freeText.isEmpty())) {
            mainSearchText += freeText;
        }

        if ((districtsText != null) && (!districtsText.isEmpty())) {
            if (!mainSearchText.isEmpty()) {
                mainSearchText += " / ";
            }
            mainSearchText += districtsText;
        }

        if ((rolesText != null) && (!rolesText.isEmpty())) {
            if (!mainSearchText.isEmpty()) {
                mainSearchText += " / ";
            }

            mainSearchText += rolesText;
        }

        if ((timeText != null) && (!timeText.isEmpty())) {
            if (!mainSearchText.isEmpty()) {
                mainSearchText += " / ";
            }

            mainSearchText += timeText;
        }

        if ((recipientsText != null) && (!recipientsText.isEmpty())) {
            if (!mainSearchText.isEmpty()) {
                mainSearchText += " / ";
            }

            mainSearchText += recipientsText;
        }

        // Analytics
        String tab;
        // The analytics tab is taken from the visible pager page, with 1 meaning NGO.
        if (viewPager.getCurrentItem() == 1) {
            tab = "ngo";
        } else {
            tab = "job";
        }

        // The date list stays empty unless both dates are set.
        ArrayList<String> date = new ArrayList<>();
        if ((interestedStartDate != null) && (interestedEndDate != null)) {
            date.add(interestedStartDate);
            date.add(interestedEndDate);
        }

        new ScAnalyticsUtils.Builder("search").category("click").label("advanceSearch")
                .tab(tab).terms(freeTextTerms).locations(interestedDistricts)
                .roles(interestedRoles).recipients(interestedRecipients).date(date).track();
    }
    //</editor-fold>

    //<editor-fold desc="Activity For Result Callbacks">
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers leave every filter unchanged. Each result goes to its setter with
        // applyToTabs true, and data is expected to carry extras whenever the result is RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle;
            switch (requestCode) {
                case REQUEST_INTERESTED_ROLES:
                    ArrayList<String> interestedRoles = data.getExtras().getStringArrayList("CURRENT_SELECTED");
                    setInterestedRolesFilter(interestedRoles, true);
                    break;

                case REQUEST_INTERESTED_RECIPIENTS:
                    ArrayList<String> interestedRecipients = data.getExtras().getStringArrayList("CURRENT_SELECTED");
                    setInterestedRecipientsFilter(interestedRecipients, true);
                    break;

                case REQUEST_INTERESTED_DISTRICTS:
                    ArrayList<String> interestedDistricts = data.getExtras().getStringArrayList("CURRENT_SELECTED");
                    setInterestedDistrictsFilter(interestedDistricts, true);
                    break;

                case REQUEST_INTERESTED_FREE:
                    ArrayList<String> freeTextTerms = data.getExtras().getStringArrayList("FREE_TEXT_TERMS");
                    setFreeTextFilter(freeTextTerms, true);
                    break;

                case REQUEST_INTERESTED_TIME:
                    bundle = data.getExtras();
                    String interestedStartDate = bundle.getString("START_DATE");
                    String interestedEndDate = bundle.getString("END_DATE");
                    String interestedRepeating = bundle.getString("REPEATING");

                    setInterestedTimeFilter(interestedStartDate, interestedEndDate, interestedRepeating, true);
                    break;

                case REQUEST_INTERESTED_ORDERING:
                    bundle = data.getExtras();
                    String ordering = bundle.getString("ORDERING");
                    String orderingDir = bundle.getString("ORDERING_DIR");
                    setInterestedOrdering(ordering, orderingDir, true);
                    break;

                default:
                    break;
            }
        }
    }
    //</editor-fold>

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if ((searchJobFragment != null) && (searchJobFragment.isAdded())) {
            getChildFragmentManager().putFragment(outState, SEARCH_JOB_FRAGMENT, searchJobFragment);
        }

        if ((searchNgoFragment != null) && (searchNgoFragment.isAdded())) {
            getChildFragmentManager().putFragment(outState, SEARCH_NGO_FRAGMENT, searchNgoFragment);
        }
    }

}
