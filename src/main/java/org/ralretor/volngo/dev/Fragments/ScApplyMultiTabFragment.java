/*
 * Lets the user pick sessions for one or more schedule groups (titles) of the parent activity's
 * job, then hands the result back for validation and for a summary. A title with several locations
 * becomes a table whose rows each open ScJobApplyLocationActivity, with data passed through the
 * ScDataHolder singleton and the updated selection read back in onActivityResult. A title with one
 * location embeds ScApplyLocationFragment instead. The selection lives in chosenSchedules, and
 * setUpSelectedSessions turns it into per-location counts and a flat id list. isDataValid and
 * getData first pull the embedded fragment's selection when that fragment is added, so either path
 * yields current data.
 */
package org.ralretor.volngo.dev.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Activities.ScJobApplyCalendarActivity;
import org.ralretor.volngo.dev.Activities.ScJobApplyLocationActivity;
import org.ralretor.volngo.dev.Events.ScCalendarApplicationEvent;
import org.ralretor.volngo.dev.Models.ScLocGroupingsModel;
import org.ralretor.volngo.dev.Models.ScScheduleRulesModel;
import org.ralretor.volngo.dev.Models.ScSchedulesDisplayModel;
import org.ralretor.volngo.dev.Models.ScSchedulesDisplaySchedulesModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;

/**
 * Apply calendar fragment to choose multiple sessions
 *
 */

public class ScApplyMultiTabFragment extends ScApplyBaseTabFragment {
    /**
     * Bundle key under which onSaveInstanceState stores the titles as a JSON string array.
     */
    private final String TITLES = "TITLES";
    /**
     * Request code for the location activity; onActivityResult acts only on results carrying this
     * code.
     */
    private final int SELECT_SESSIONS_REQUEST = 1;

    //View items
    ScJobApplyCalendarActivity parentActivity;
    LinearLayout mainLinearLayout;

    //Data
    ArrayList<String> titles;
    /**
     * setUpData reassigns this for each title and then rebuilds it as the union of all titles'
     * location keys, with no duplicates; setUpSelectedSessions counts only the locations listed
     * here.
     */
    ArrayList<String> locationKeys = new ArrayList<>();
    /**
     * Maps location key to date key to the chosen schedule ids on that date. It is replaced as a
     * whole by the location activity's result or by the embedded fragment's selection.
     */
    HashMap<String, HashMap<String, ArrayList<Integer>>> chosenSchedules = new HashMap<>();
    /**
     * Maps each location key to its row's vacancy TextView, which is reused as the selected-count
     * label. Only rows built for multi-location titles register here.
     */
    HashMap<String, TextView> selectedSessionsTextViews = new HashMap<>();
    /**
     * Rebuilt by every setUpSelectedSessions call, so getData and getChosenSchedulesData see the
     * selection as of the last rebuild.
     */
    ArrayList<Integer> chosenSchedulesFlattened = new ArrayList<>();
    /**
     * Sum of the chosen ids over locationKeys, recomputed from zero on each setUpSelectedSessions
     * call.
     */
    private int totalSelectedSchedules;
    /**
     * Holds the value for the last title processed by setUpData, and decides whether removal
     * events reach the embedded fragment.
     */
    private boolean isOneLocation;
    /**
     * Result of the last isDataValid call; false until that method has run.
     */
    private boolean isTabValid;

    //Fragments
    private ScApplyLocationFragment applyLocationFragment;
    /**
     * Child fragment manager key for saving and restoring the embedded location fragment.
     */
    private final String APPLY_LOCATION_FRAGMENT = "APPLY_LOCATION_FRAGMENT";


    /**
     * On a fresh creation this must be called before onCreateView, because setUpData iterates over
     * titles. After recreation the titles come from the saved state.
     */
    public void setTitlesData(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (ScJobApplyCalendarActivity) getActivity();

        if (savedInstanceState != null) {
            Gson gson = new GsonBuilder().create();
            // Reverses onSaveInstanceState: the JSON string array becomes a mutable list again.
            titles = new ArrayList<>(Arrays.asList(gson.fromJson(savedInstanceState.getString(TITLES), String[].class)));

            applyLocationFragment = (ScApplyLocationFragment) getChildFragmentManager().getFragment(savedInstanceState, APPLY_LOCATION_FRAGMENT);
        }

        // A new fragment is made on first creation, and also when none was saved because it was
        // not added at save time.
        if (applyLocationFragment == null) {
            applyLocationFragment = new ScApplyLocationFragment();
        }

        // The matching unregister call is in onDestroy, so events arrive for the fragment's whole
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both removal event types re-apply the activity's pastChosenScheduleIds as disabled sessions,
     * but only when the embedded fragment is in use. Other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScCalendarApplicationEvent event) {
        switch (event.getType()) {
            case "REMOVE_SCHEDULES":
            case "REMOVE_SCHEDULES_UPDATE_INFO":
                if (isOneLocation) {
                    applyLocationFragment.setSchedulesToDisable(parentActivity.pastChosenScheduleIds);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sc_apply_multi_tab, container, false);
        mainLinearLayout = v.findViewById(R.id.fragment_sc_apply_multi_ll_main);


        // Runs on every view creation and adds the tables or the embedded fragment to the newly
        // inflated layout.
        setUpData();
        return v;
    }


    /**
     * A title with more than one location gets a table with one clickable row per location.
     * Otherwise the location fragment is embedded in mainLinearLayout. isOneLocation keeps the
     * value of the last title processed, and locationKeys ends up holding every title's locations.
     */
    private void setUpData() {
        for (int i = 0; i < titles.size(); i++) {
            // schedule_groups is keyed by title, and loc_groupings by location key.
            HashMap<String, ScLocGroupingsModel> locGroupings = parentActivity.job.schedule_groups.get(titles.get(i)).loc_groupings;
            locationKeys = new ArrayList<>(locGroupings.keySet());

            // The else branch reads locationKeys.get(0), so each title needs at least one location
            // grouping.
            if (locGroupings.size() > 1) {
                isOneLocation = false;
                //create new layout for each title (if > 1 locations)
                TableLayout newLayout = getSchedulesTableLayoutWithData(parentActivity.job.schedules_display.get(titles.get(i)).title, parentActivity.job.schedules_display.get(titles.get(i)).remarks);
                mainLinearLayout.addView(newLayout);
                for (int j = 0; j < locationKeys.size(); j++) {
                    newLayout.addView(getSchedulesTableRowWithData(titles.get(i), locationKeys.get(j), locGroupings.get(locationKeys.get(j))));
                }

                // In edit mode the title's saved schedule ids are merged into chosenSchedules, and
                // the labels are refreshed against this title's location keys.
                if (parentActivity.isEdit) {
                    setChosenSchedulesFromScheduleIds(titles.get(i), parentActivity.application.chosen_schedule_ids.get(titles.get(i)));
                    setUpSelectedSessions();
                }
            } else { //only inflate calendar for 1 location
                isOneLocation = true;
                if (parentActivity.isEdit) {
                    setChosenSchedulesFromScheduleIds(titles.get(i), parentActivity.application.chosen_schedule_ids.get(titles.get(i)));
                    setUpSelectedSessions();
                }
                // Padding is cleared so the embedded fragment fills the container.
                mainLinearLayout.setPadding(0, 0, 0, 0);
                // The fragment receives the chosenSchedules map. isDataValid and getData later
                // read the selection back through getChosenSchedules.
                applyLocationFragment.setData(parentActivity.job, titles.get(i), locationKeys.get(0), locGroupings.get(locationKeys.get(0)), chosenSchedules);

                // Sessions chosen in an earlier application are shown as disabled.
                if (parentActivity.pastChosenScheduleIds != null) {
                    applyLocationFragment.setSchedulesToDisable(parentActivity.pastChosenScheduleIds);
                }
                // replace swaps out whatever sits in mainLinearLayout. commit is asynchronous, so
                // the fragment is attached after setUpData returns.
                getChildFragmentManager().beginTransaction().replace(mainLinearLayout.getId(), applyLocationFragment).commit();
            }
        }

        // Counts and the flattened list cover the locations of every title.
        locationKeys = new ArrayList<>();
        for (String title : titles) {
            for (String key : parentActivity.job.schedule_groups.get(title).loc_groupings.keySet()) {
                if (!locationKeys.contains(key)) {
                    locationKeys.add(key);
                }
            }
        }
        // Recounts over the union of locations, so the flat list covers every title's saved
        // selections.
        if (parentActivity.isEdit) {
            setUpSelectedSessions();
        }
    }

    /**
     * Sums the id lists over every date of each location in the title; a location with no entry
     * adds 0. For example, {A:{d1:[3,7], d2:[9]}} for a title with location A gives 3.
     */
    private int getSelectedCount(String title) {
        int count = 0;
        for (String key : parentActivity.job.schedule_groups.get(title).loc_groupings.keySet()) {
            HashMap<String, ArrayList<Integer>> locationMap = chosenSchedules.get(key);
            if (locationMap != null) {
                for (ArrayList<Integer> ids : locationMap.values()) {
                    count += ids.size();
                }
            }
        }
        return count;
    }

    /**
     * For each saved id, finds every location/date whose schedule_ids contain it and appends it,
     * if not already present, to a copy of the existing list. Earlier entries are kept. For
     * example, {A:{d1:[3]}} with id 7
     * under A/d1 becomes {A:{d1:[3,7]}}. Only non-empty maps are stored, so unmatched locations
     * get no entry. chosenScheduleIds must be non-null.
     */
    private void setChosenSchedulesFromScheduleIds(String title, ArrayList<Integer> chosenScheduleIds) {
        for (int i = 0; i < chosenScheduleIds.size(); i++) {
            HashMap<String, ScLocGroupingsModel> locGroupings = parentActivity.job.schedule_groups.get(title).loc_groupings;
            ArrayList<String> locGroupingsKeys = new ArrayList<>(locGroupings.keySet());
            for (int j = 0; j < locGroupingsKeys.size(); j++) {
                HashMap<String, ArrayList<Integer>> tempToLocation = new HashMap<>();
                if (chosenSchedules.get(locGroupingsKeys.get(j)) != null) { //initialise with existing data if exists
                    tempToLocation.putAll(chosenSchedules.get(locGroupingsKeys.get(j)));
                }
                ScLocGroupingsModel location = locGroupings.get(locGroupingsKeys.get(j));
                ArrayList<String> locationDates = new ArrayList<>(location.schedules_by_date.keySet());
                for (int k = 0; k < locationDates.size(); k++) {
                    ArrayList<Integer> tempToDate = new ArrayList<>();
                    if (chosenSchedules.get(locGroupingsKeys.get(j)) != null) {
                        if (chosenSchedules.get(locGroupingsKeys.get(j)).get(locationDates.get(k)) != null) {
                            tempToDate.addAll(chosenSchedules.get(locGroupingsKeys.get(j)).get(locationDates.get(k)));
                        }
                    }
                    // An id is added only under dates whose schedule_ids list it. The check
                    // against tempToDate keeps an id from being added twice.
                    for (int sch : location.schedules_by_date.get(locationDates.get(k)).schedule_ids) {
                        // Comparing the int sch with the Integer unboxes it, so the values are
                        // compared and not the references.
                        if (sch == chosenScheduleIds.get(i) && !tempToDate.contains(chosenScheduleIds.get(i))) {
                            tempToDate.add(chosenScheduleIds.get(i));
                        }
                    }

                    if (tempToDate.size() > 0) {
                        tempToLocation.put(locationDates.get(k), tempToDate);
                    }
                }
                if (tempToLocation.keySet().size() > 0) {
                    chosenSchedules.put(locGroupingsKeys.get(j), tempToLocation);
                }
            }

        }
    }

    /**
     * Table header for a multi-location title; remarks "Weekend" is shown as "(Weekend)".
     */
    private TableLayout getSchedulesTableLayoutWithData(String title, String remarks) {
        TableLayout tl = (TableLayout) View.inflate(parentActivity, R.layout.table_layout_sc_schedules, null);
        TextView titleTV = tl.findViewById(R.id.schedules_title);
        TextView remarksTV = tl.findViewById(R.id.schedules_remarks);

        titleTV.setText(title);
        remarksTV.setText(String.format("(%s)", remarks));

        return tl;
    }

    /**
     * Builds one row per location. The location name goes in the datetime view, the address view
     * is removed, and the checkbox is swapped for a chevron. The vacancy view is hidden and themed
     * so it can serve as the selection count.
     */
    private TableRow getSchedulesTableRowWithData(final String title, final String location, ScLocGroupingsModel data) {
        TableRow tr = (TableRow) View.inflate(parentActivity, R.layout.table_row_sc_schedules, null);
        TextView datetime = tr.findViewById(R.id.row_schedules_datetime);
        TextView address = tr.findViewById(R.id.row_schedules_address);
        TextView vacancy = tr.findViewById(R.id.row_schedules_vacancy);
        CheckBox checkbox = tr.findViewById(R.id.row_schedules_checkbox);
        ImageView chevron = tr.findViewById(R.id.row_schedules_chevron);

        checkbox.setVisibility(View.GONE);
        chevron.setVisibility(View.VISIBLE);
        datetime.setText(data.name);
        ViewGroup vg = (ViewGroup) address.getParent();
        vg.removeView(address);
        vacancy.setVisibility(View.GONE);
        vacancy.setTextColor(parentActivity.themeColor);
        // The key must equal the location keys used in chosenSchedules, or setUpSelectedSessions
        // will not find this label.
        selectedSessionsTextViews.put(location, vacancy);

        //row on click listener
        tr.setOnClickListener(v -> {
            Intent intent = new Intent(parentActivity, ScJobApplyLocationActivity.class);

            // Set data holder
            ScDataHolder.getInstance().setHolderJob(parentActivity.job);
            ScDataHolder.getInstance().setHolderLocationSessions(chosenSchedules);
            ScDataHolder.getInstance().setHolderScheduleIds(parentActivity.pastChosenScheduleIds);
            intent.putExtra("GROUP_TITLE", title);
            intent.putExtra("SELECTED_LOCATION", location);
            // Started from the fragment, so the result returns to this fragment's
            // onActivityResult.
            startActivityForResult(intent, SELECT_SESSIONS_REQUEST);
        });

        return tr;
    }

    /**
     * For each key in locationKeys, sums the id lists over its dates, appends those ids to the
     * flat list and shows "N " plus the SECTIONS_SELECTED string, or hides the label when the
     * count is zero or the location has no entry. For example, {A:{d1:[3], d2:[5,8]}} labels A
     * with 3, adds 3 to the total and appends 3, 5 and 8 in HashMap date order.
     */
    private void setUpSelectedSessions() {
        totalSelectedSchedules = 0;
        chosenSchedulesFlattened.clear();
        for (int i = 0; i < locationKeys.size(); i++) {
            TextView tv = selectedSessionsTextViews.get(locationKeys.get(i));
            HashMap<String, ArrayList<Integer>> locationMap = chosenSchedules.get(locationKeys.get(i));
            if (locationMap != null) {
                ArrayList<String> locationMapKeys = new ArrayList<>(locationMap.keySet());
                int totalLocationSchedules = 0;
                for (int j = 0; j < locationMapKeys.size(); j++) {
                    totalLocationSchedules += locationMap.get(locationMapKeys.get(j)).size();
                    chosenSchedulesFlattened.addAll(locationMap.get(locationMapKeys.get(j)));
                }
                if (totalLocationSchedules > 0) {
                    // Single-location titles register no label, so only the totals and the flat
                    // list change for them.
                    if (tv != null) {
                        tv.setText(Integer.toString(totalLocationSchedules) + " " + getString(R.string.SECTIONS_SELECTED));
                        tv.setVisibility(View.VISIBLE);
                    }

                    totalSelectedSchedules += totalLocationSchedules;
                } else {
                    if (tv != null) {
                        tv.setText("");
                        tv.setVisibility(View.GONE);
                    }
                }
            } else {
                if (tv != null) {
                    tv.setText("");
                    tv.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_SESSIONS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled or non-OK result keeps the previous selection.
                chosenSchedules = ScDataHolder.getInstance().getHolderLocationSessions();
                setUpSelectedSessions();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new GsonBuilder().create();
        outState.putString(TITLES, gson.toJson(titles));

        // putFragment needs a fragment that is currently in this manager, so one that was never
        // added is not saved.
        if (applyLocationFragment != null) {
            if (applyLocationFragment.isAdded()) {
                getChildFragmentManager().putFragment(outState, APPLY_LOCATION_FRAGMENT, applyLocationFragment);
            }
        }
    }

    @Override
    public boolean isTabValid() {
        // Does not re-validate; it returns the cached outcome of isDataValid.
        return isTabValid;
    }

    @Override
    public boolean isDataValid() {
        // Every title is checked even after a failure, so one call can show several dialogs.
        boolean isValid = true;

        if (parentActivity.isPastApplication) { //if application has ended, no need to validate
            isTabValid = true;
            return true;
        }

        // get chosen sessions if the location fragment is added
        if (applyLocationFragment != null) {
            if (applyLocationFragment.isAdded()) {
                chosenSchedules = applyLocationFragment.getChosenSchedules();
                setUpSelectedSessions();
            }
        }

        if (chosenSchedules != null) {
            for (int i = 0; i < titles.size(); i++) {
                String title = titles.get(i);
                ScScheduleRulesModel scheduleRules = parentActivity.job.schedule_rules.get(title);

                // A title with no rules gets one built from its group's schedule count.
                if (scheduleRules == null) {
                    int length = parentActivity.job.schedule_groups.get(title).schedules.length;
                    scheduleRules = new ScScheduleRulesModel(true, length, length, true);
                }

                // The total across this title's locations is checked against its limits.
                int totalSelected = getSelectedCount(title);

                // A limit of 0 or less turns that bound off.
                if (scheduleRules.max > 0) {
                    if (totalSelected > scheduleRules.max) {
                        // The dialog shows the group's display title and remarks.
                        ScPromptUtils.showSimpleOkDialog(parentActivity, parentActivity.job.schedules_display.get(title).title, parentActivity.job.schedules_display.get(title).remarks, null);
                        isValid = false;
                    }
                }

                if (scheduleRules.min > 0) {
                    if (totalSelected < scheduleRules.min) {
                        ScPromptUtils.showSimpleOkDialog(parentActivity, parentActivity.job.schedules_display.get(title).title, parentActivity.job.schedules_display.get(title).remarks, null);
                        isValid = false;
                    }
                }
            }
        }
        isTabValid = isValid;
        return isValid;
    }

    @Override
    public LinkedHashMap<String, LinkedHashMap<String, String>> getData() {
        // Same sync as in isDataValid, so the flat list below reflects the embedded fragment.
        if (applyLocationFragment != null) {
            if (applyLocationFragment.isAdded()) {
                chosenSchedules = applyLocationFragment.getChosenSchedules();
                setUpSelectedSessions();
            }
        }

        LinkedHashMap<String, LinkedHashMap<String, String>> data = new LinkedHashMap<>();
        ArrayList<Integer> flattenedChosenSchedules = chosenSchedulesFlattened;
        // For each chosen id, scans every schedule of every group and matches on the first entry
        // of schedule.ids.
        for (int i = 0; i < flattenedChosenSchedules.size(); i++) {
            ArrayList<String> groupTitles = new ArrayList<>(parentActivity.job.schedule_groups.keySet());
            for (String title : groupTitles) {
                ScSchedulesDisplayModel schedules_group = parentActivity.job.schedule_groups.get(title);
                for (ScSchedulesDisplaySchedulesModel schedule : schedules_group.schedules) {
                    if (schedule.ids[0] == flattenedChosenSchedules.get(i)) {
                        String datetimes = "";

                        // Joins the date-times with ", ", so ["Mon 9am", "Tue 9am"] becomes "Mon
                        // 9am, Tue 9am".
                        for (int l = 0; l < schedule.datetime.size(); l++) {
                            if (l < schedule.datetime.size() - 1) {
                                datetimes += schedule.datetime.get(l) + ", ";
                            } else {
                                datetimes += schedule.datetime.get(l);
                            }
                        }

                        // Name "Hall" with address "1 Road" gives "Hall - 1 Road"; an empty name
                        // gives " - 1 Road", and both empty give "".
                        String location = "";
                        if (!TextUtils.isEmpty(schedule.location_name)) {
                            location += schedule.location_name;
                        }

                        if (!TextUtils.isEmpty(schedule.address)) {
                            location += " - " + schedule.address;
                        }

                        //if first entry (summary)
                        LinkedHashMap<String, String> summaryTerms = data.get(schedules_group.title);
                        if (summaryTerms == null) {
                            summaryTerms = new LinkedHashMap<>();
                        }
                        summaryTerms.put(datetimes, location);
                        data.put(schedules_group.title, summaryTerms);
                    }
                }
            }
        }

        return data;
    }

    /**
     * Returns the live field; it is cleared and refilled by the next setUpSelectedSessions call.
     */
    public ArrayList<Integer> getChosenSchedulesData() {
        return chosenSchedulesFlattened;
    }
}
