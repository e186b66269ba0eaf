/*
 * Shows the sessions of one job location on a month or week calendar and lets the user tick
 * sessions, recording picks in a nested map of location key to date key to schedule ids. setData
 * or a restored state must supply the job, group title, location and picks before onCreateView,
 * whose setUpLocation call reads them. Tapping a date lists matching sessions as table rows, and
 * tapping a row adds or removes its first id, subject to the group's schedule rules and a
 * per-group disable list. The pick map is exposed through getChosenSchedules and saved as JSON
 * across recreation.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScLocGroupingsModel;
import org.ralretor.volngo.dev.Models.ScScheduleRulesModel;
import org.ralretor.volngo.dev.Models.ScSchedulesDisplaySchedulesModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScApplyLocationFragment extends Fragment {
    /**
     * Cast from the hosting activity in onCreate; used to resolve the theme colour and to format
     * day names and partner lists.
     */
    private ScBaseActivity parentActivity;
    private TextView dateTimeTextView;
    private TextView addressTextView;
    private TableLayout sessionsTableLayout;
    private MaterialCalendarView calendarView;
    private ImageButton toggleButton;
    /**
     * Tracks the calendar's display mode so toggleCalendarView can flip between week and month and
     * pick the matching arrow icon.
     */
    private boolean isWeekView;
    /**
     * Holds the tapped date so a repeat tap on the same day skips rebuilding the table, and so
     * setUpLocation can clear the old selection.
     */
    private DateTime selectedDate;
    private ScJobModel job;
    private String groupTitle;
    private String selectedLocationKey;
    private ScLocGroupingsModel selectedLocation;
    /**
     * Keys of the inner map are dates formatted as yyyyMMdd, the same form used by
     * schedules_by_date, so picks and session lists can be matched by string.
     */
    private HashMap<String, HashMap<String, ArrayList<Integer>>> chosenSchedules = new HashMap<>(); //LocationKey, DateKey, [list of ID]
    /**
     * Accent colour from the activity theme, used for the dot marking days with picks.
     */
    private int themeColor;

    /**
     * Bundle keys for onSaveInstanceState and onCreate; the model objects and pick map are stored
     * under them as Gson JSON strings.
     */
    private final String JOB = "JOB";
    private final String GROUP_TITLE = "GROUP_TITLE";
    private final String SELECTED_LOCATION_KEY = "SELECTED_LOCATION_KEY";
    private final String SELECTED_LOCATION = "SELECTED_LOCATION";
    private final String CHOSEN_SCHEDULES = "CHOSEN_SCHEDULES";

    public ScApplyLocationFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (ScBaseActivity) getActivity();
        // Only a recreated fragment has saved state; on first creation these fields come from
        // setData instead.
        if (savedInstanceState != null) {
            Gson gson = new GsonBuilder().create();
            String jobString = savedInstanceState.getString(JOB);
            String locationString = savedInstanceState.getString(SELECTED_LOCATION);
            String schedulesString = savedInstanceState.getString(CHOSEN_SCHEDULES);
            job = gson.fromJson(jobString, ScJobModel.class);
            groupTitle = savedInstanceState.getString(GROUP_TITLE);
            selectedLocationKey = savedInstanceState.getString(SELECTED_LOCATION_KEY);
            selectedLocation = gson.fromJson(locationString, ScLocGroupingsModel.class);
            // A TypeToken keeps the nested generic type, so Gson rebuilds HashMaps and ArrayLists
            // of Integer rather than untyped maps of doubles.
            HashMap<String, HashMap<String, ArrayList<Integer>>> schedule = gson.fromJson(schedulesString, new TypeToken<HashMap<String, HashMap<String, ArrayList<Integer>>>>() {
            }.getType());
            chosenSchedules = schedule;
        }
        TypedValue typedValue = new TypedValue();
        // Resolving with resolveRefs true makes data hold the final colour value even when
        // colorAccent points at a colour resource.
        parentActivity.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        themeColor = typedValue.data;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_sc_apply_location, container, false);
        dateTimeTextView = fragmentView.findViewById(R.id.fragment_sc_apply_location_tv_datetime);
        addressTextView = fragmentView.findViewById(R.id.fragment_sc_apply_location_tv_address);
        calendarView = fragmentView.findViewById(R.id.fragment_sc_apply_location_calendar);
        // Each date tap goes to setUpDate, which fills the sessions table for that day.
        calendarView.setOnDateChangedListener((widget, date, selected) -> setUpDate(date));
        toggleButton = fragmentView.findViewById(R.id.fragment_sc_apply_location_btn_toggle);
        toggleButton.setOnClickListener(v -> toggleCalendarView());
        sessionsTableLayout = fragmentView.findViewById(R.id.fragment_sc_apply_location_tl_sessions);
        // Fills the calendar and labels from the current location, so job, location and picks must
        // already be set here.
        setUpLocation();
        return fragmentView;
    }

    /**
     * Stores the caller's pick map itself, so rows tapped later change the same map the caller
     * holds and getChosenSchedules returns.
     */
    public void setData(ScJobModel job, String groupTitle, String selectedLocationKey, ScLocGroupingsModel selectedLocation, HashMap<String, HashMap<String, ArrayList<Integer>>> chosenSchedules) {
        this.job = job;
        this.groupTitle = groupTitle;
        this.selectedLocationKey = selectedLocationKey;
        this.selectedLocation = selectedLocation;
        this.chosenSchedules = chosenSchedules;
    }

    /**
     * Maps a schedule's first id to the checkbox of the row built for it, letting
     * setSchedulesToDisable and click handlers reach rows by id; each new row for an id overwrites
     * the previous entry.
     */
    HashMap<Integer, CheckBox> schedulesCheckboxes = new HashMap<>();
    /**
     * Read both when rows are built and on each row tap, so ids listed here are greyed out now and
     * stay blocked later.
     */
    HashMap<String, ArrayList<Integer>> schedulesToDisable = new HashMap<>(); //group title, list of ids

    /**
     * Disables checkboxes of rows already on screen whose ids appear under any group title in the
     * map; rows built afterwards check the stored map against their own group title instead.
     */
    public void setSchedulesToDisable(HashMap<String, ArrayList<Integer>> schedulesToDisable) {
        this.schedulesToDisable = schedulesToDisable;
        ArrayList<String> keys = new ArrayList<>(schedulesToDisable.keySet());
        for (int i = 0; i < keys.size(); i++) {
            ArrayList<Integer> ids = schedulesToDisable.get(keys.get(i));
            if (ids != null) {
                for (int x = 0; x < ids.size(); x++) {
                    Integer id = ids.get(x);
                    if (schedulesCheckboxes.get(id) != null) {
                        schedulesCheckboxes.get(id).setEnabled(false);
                        // Removing the parent row's background drops its tap feedback so the
                        // disabled row looks inert.
                        try {
                            ((View) schedulesCheckboxes.get(id).getParent()).setBackground(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps the shown location without recreating the fragment; the view must already exist
     * because setUpLocation touches the calendar and table.
     */
    public void changeLocation(String groupTitle, String selectedLocationKey, ScLocGroupingsModel selectedLocation) {
        this.groupTitle = groupTitle;
        this.selectedLocationKey = selectedLocationKey;
        this.selectedLocation = selectedLocation;
        setUpLocation();
    }

    public HashMap<String, HashMap<String, ArrayList<Integer>>> getChosenSchedules() {
        return chosenSchedules;
    }

    private void setUpLocation() {
        // Sessions belong to a date of the old location, so the table is emptied and the date
        // selection cleared before the new location is drawn.
        sessionsTableLayout.removeAllViews();
        if (selectedDate != null) {
            calendarView.setDateSelected(selectedDate.toDate(), false);
            selectedDate = null;
        }
        // A new location always opens in month view; toggleCalendarView flips the flag as well as
        // the mode.
        if (isWeekView) {
            toggleCalendarView();
        }
        // Only the first datetime string is shown; an empty list leaves the previous text in
        // place.
        if (selectedLocation.datetime.size() > 0) {
            dateTimeTextView.setText(selectedLocation.datetime.get(0));
        }
        if (selectedLocation.address != null) {
            addressTextView.setVisibility(View.VISIBLE);
            addressTextView.setText(selectedLocation.address);
        } else {
            addressTextView.setVisibility(View.GONE);
        }
        // These date keys drive both the FULL label and the disabling decorator below.
        ArrayList<String> scheduleDays = new ArrayList<>(selectedLocation.schedules_by_date.keySet());
        DateTime firstTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedLocation.first_start_date, "yyyy-MM-dd HH:mm:ss");
        DateTime lastTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedLocation.last_start_date, "yyyy-MM-dd HH:mm:ss");
        // Limits navigation to the span between the location's first and last session start dates.
        calendarView.state()
                .edit()
                .setMinimumDate(firstTime.toDate())
                .setMaximumDate(lastTime.toDate())
                .commit();
        calendarView.setTitleFormatter(day -> {
            DateTime dateTime = new DateTime(day.getDate());
            return ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "MMMM yyyy");
        });
        // The calendar's day-of-week number is shifted down by one before lookup.
        calendarView.setWeekDayFormatter(dayOfWeek -> ScDateTimeManager.getDayNameOfWeek(parentActivity, dayOfWeek - 1));
        // For each cell the formatter parses every yyyyMMdd key and compares at start of day, so a
        // day whose entry has is_full set shows the FULL text instead of its day number.
        calendarView.setDayFormatter(day -> {
            DateTime dateTime = new DateTime(day.getDate());
            for (int i = 0; i < scheduleDays.size(); i++) {
                DateTime scheduleTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(scheduleDays.get(i), "yyyyMMdd");
                if (dateTime.withTimeAtStartOfDay().isEqual(scheduleTime.withTimeAtStartOfDay())) {
                    if (selectedLocation.schedules_by_date.get(scheduleDays.get(i)).is_full) {
                        return this.getString(R.string.FULL);
                    }
                }
            }
            return ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "d");
        });
        // Decorators from a previous location are dropped so its dots and disabled days do not
        // carry over.
        calendarView.removeDecorators();
        calendarView.addDecorators(
                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        // Adds a dot when the current location has a non-empty id list for this
                        // day; a list emptied by unticking leaves its key but no dot.
                        DateTime dateTime = new DateTime(day.getDate());
                        if (chosenSchedules.get(selectedLocationKey) != null) {
                            ArrayList<String> chosenKeys = new ArrayList<>(chosenSchedules.get(selectedLocationKey).keySet());
                            for (int i = 0; i < chosenKeys.size(); i++) {
                                DateTime chosenTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(chosenKeys.get(i), "yyyyMMdd");
                                if (dateTime.withTimeAtStartOfDay().isEqual(chosenTime.withTimeAtStartOfDay())) {
                                    if (chosenSchedules.get(selectedLocationKey).get(chosenKeys.get(i)).size() > 0) {
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                        return false;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new DotSpan(8, themeColor));
                    }
                },
                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        // Days with no key in schedules_by_date are disabled, so every selectable
                        // day has a session entry for setUpDate to read.
                        DateTime dateTime = new DateTime(day.getDate());
                        boolean hasSchedule = false;
                        for (int i = 0; i < scheduleDays.size(); i++) {
                            DateTime scheduleTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(scheduleDays.get(i), "yyyyMMdd");
                            if (dateTime.withTimeAtStartOfDay().isEqual(scheduleTime.withTimeAtStartOfDay())) {
                                hasSchedule = true;
                                break;
                            }
                        }
                        return !hasSchedule;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.setDaysDisabled(true);
                    }
                }
        );
    }

    /**
     * Called for each date tap; it reads the day's entry from schedules_by_date, which only
     * enabled days have.
     */
    private void setUpDate(CalendarDay day) {
        DateTime dateTime = new DateTime(day.getDate());
        String pattern = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "yyyyMMdd");
        // More than three sessions switches month view to week view, leaving more screen for the
        // table; with four ids the toggle runs, with three it does not.
        if (!isWeekView && selectedLocation.schedules_by_date.get(pattern).schedule_ids.size() > 3) {
            toggleCalendarView();
        }
        // True unless the new date equals the stored one at start of day, so the table is rebuilt
        // only when the day changes.
        boolean changedSelect = !(selectedDate != null && dateTime.withTimeAtStartOfDay().isEqual(selectedDate.withTimeAtStartOfDay()));
        selectedDate = dateTime;
        if (changedSelect) {
            sessionsTableLayout.removeAllViews();
            // Rows follow the group's schedule order; a schedule gets a row for each time its
            // first id appears in the day's id list.
            for (int i = 0; i < job.schedule_groups.get(groupTitle).schedules.length; i++) {
                ScSchedulesDisplaySchedulesModel schedule = job.schedule_groups.get(groupTitle).schedules[i];
                ArrayList<Integer> ids = selectedLocation.schedules_by_date.get(pattern).schedule_ids;
                for (int x = 0; x < ids.size(); x++) {
                    if (schedule.ids[0] == ids.get(x)) {
                        TableRow row = getSchedulesTableRowWithData(groupTitle, pattern, schedule);
                        sessionsTableLayout.addView(row);
                    }
                }
            }
        }
    }

    /**
     * The flag flips after the mode change, so the branch follows the mode being left: week view
     * goes to months with an up arrow, month view to weeks with a down arrow.
     */
    private void toggleCalendarView() {
        if (isWeekView) {
            calendarView.state()
                    .edit()
                    .setCalendarDisplayMode(CalendarMode.MONTHS)
                    .commit();
            toggleButton.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
        } else {
            calendarView.state()
                    .edit()
                    .setCalendarDisplayMode(CalendarMode.WEEKS)
                    .commit();
            toggleButton.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
        }
        isWeekView = !isWeekView;
    }

    /**
     * Builds one session row, registers its checkbox by first id, restores its ticked and disabled
     * state, fills its labels, and attaches the tap handler that edits the pick map.
     */
    private TableRow getSchedulesTableRowWithData(String groupTitle, String pattern, ScSchedulesDisplaySchedulesModel schedule) {
        TableRow row = (TableRow) View.inflate(getContext(), R.layout.table_row_sc_schedules, null);
        TextView row_schedules_datetime = row.findViewById(R.id.row_schedules_datetime);
        TextView row_schedules_address = row.findViewById(R.id.row_schedules_address);
        TextView row_schedules_vacancy = row.findViewById(R.id.row_schedules_vacancy);
        TextView row_schedules_reservation = row.findViewById(R.id.row_schedules_reservation);
        CheckBox row_schedules_checkbox = row.findViewById(R.id.row_schedules_checkbox);
        TextView row_schedules_full = row.findViewById(R.id.row_schedules_full);
        schedulesCheckboxes.put(schedule.ids[0], row_schedules_checkbox);

        // A row is ticked when its first id already sits in the picks for this location and date,
        // so returning to a date shows earlier choices.
        if (chosenSchedules.get(selectedLocationKey) != null && chosenSchedules.get(selectedLocationKey).get(pattern) != null) {
            for (int i = 0; i < chosenSchedules.get(selectedLocationKey).get(pattern).size(); i++) {
                if (chosenSchedules.get(selectedLocationKey).get(pattern).get(i) == schedule.ids[0]) {
                    schedulesCheckboxes.get(schedule.ids[0]).setChecked(true);
                }
            }
        }
        // Ids disabled for this group are greyed out at build time as well as by
        // setSchedulesToDisable.
        ArrayList<Integer> disabledIds = schedulesToDisable.get(groupTitle);
        if (disabledIds != null) {
            if (disabledIds.contains(schedule.ids[0])) {
                schedulesCheckboxes.get(schedule.ids[0]).setEnabled(false);
                row.setBackground(null);
            }
        }
        row_schedules_datetime.setText(schedule.time_only);
        if (schedule.address != null) {
            row_schedules_address.setText(schedule.address);
        } else {
            ((ViewGroup) row_schedules_address.getParent()).removeView(row_schedules_address);
        }
        // A hide_quota setting removes the vacancy text even when quota figures exist.
        if (job.jobSettings != null && job.jobSettings.DisplaySettings != null && ScBooleanUtils.isTrue(job.jobSettings.DisplaySettings.hide_quota)) {
            ((ViewGroup) row_schedules_vacancy.getParent()).removeView(row_schedules_vacancy);
        } else if (schedule.remaining_quota != null) {
            // With a remaining quota of 3 and a total of 10 this reads as the vacancy label, 3,
            // the quota-left label, a slash, the total label and 10, all in parentheses.
            row_schedules_vacancy.setText("(" + this.getString(R.string.VACANCY) + ": " + schedule.remaining_quota + " " + this.getString(R.string.QUOTA_LEFT) + " / " + this.getString(R.string.TOTAL) + " " + schedule.total_quota + ")");
        } else {
            ((ViewGroup) row_schedules_vacancy.getParent()).removeView(row_schedules_vacancy);
        }
        if (schedule.partner_details != null && schedule.partner_details.size() > 0) {
            row_schedules_reservation.setVisibility(View.VISIBLE);
            row_schedules_reservation.setText(ScStringManager.getNewLineSeparatedString(parentActivity, schedule.partner_details));
        }
        // A remaining quota of zero or less marks the session full: the checkbox is hidden, the
        // full label shown, and no tap handler is attached.
        if (schedule.remaining_quota != null && schedule.remaining_quota <= 0) {
            row.setBackground(null);
            schedulesCheckboxes.get(schedule.ids[0]).setVisibility(View.GONE);
            row_schedules_full.setVisibility(View.VISIBLE);
        } else {
            row.setOnClickListener(v -> {
                // Checked on each tap because the disable map can change after the row was built.
                ArrayList<Integer> lambdaDisabledIds = schedulesToDisable.get(groupTitle);
                if (lambdaDisabledIds != null) {
                    if (lambdaDisabledIds.contains(schedule.ids[0])) {
                        return;
                    }
                }
                if (schedulesCheckboxes.get(schedule.ids[0]).isChecked()) {
                    // The cast makes remove take an object, dropping the id value rather than the
                    // item at that index.
                    chosenSchedules.get(selectedLocationKey).get(pattern).remove((Integer) schedule.ids[0]);
                    schedulesCheckboxes.get(schedule.ids[0]).setChecked(false);
                } else {
                    // Without a rule for the group, one is built from the group's schedule count.
                    ScScheduleRulesModel lambdaScheduleRules = job.schedule_rules.get(groupTitle);
                    if (lambdaScheduleRules == null) {
                        int length = job.schedule_groups.get(groupTitle).schedules.length;
                        lambdaScheduleRules = new ScScheduleRulesModel(true, length, length, true);
                    }
                    // With min and max both one, the tap does nothing if this date already holds
                    // any other id, so only one session per date can be ticked.
                    if (lambdaScheduleRules.max == 1 && lambdaScheduleRules.min == 1) {
                        if (chosenSchedules.get(selectedLocationKey) != null && chosenSchedules.get(selectedLocationKey).get(pattern) != null) {
                            for (int i = 0; i < chosenSchedules.get(selectedLocationKey).get(pattern).size(); i++) {
                                if (chosenSchedules.get(selectedLocationKey).get(pattern).get(i) != schedule.ids[0]) {
                                    return;
                                }
                            }
                        }
                    } else {
                        // A max of zero or less skips the limit; otherwise the count starts at one
                        // for the tapped session and adds every id picked for this location on any
                        // date, so with max 3 and two picks the third tap gives 3 and is allowed,
                        // a fourth gives 4 and is refused.
                        if (chosenSchedules.get(selectedLocationKey) != null && lambdaScheduleRules.max > 0) {
                            // The limit is compared with the number of schedules chosen for
                            // this location plus the one being added.
                            int size = 1;
                            for (ArrayList<Integer> dateIds : chosenSchedules.get(selectedLocationKey).values()) {
                                size += dateIds.size();
                            }
                            if (size > lambdaScheduleRules.max) {
                                return; //maximum reached, not allowing them to add on
                            }
                        }
                    }
                    // The three branches cover an existing date list, a location without this date
                    // yet, and a location with no picks at all, each ending with the id stored
                    // under location and date.
                    if (chosenSchedules.get(selectedLocationKey) != null) {
                        if (chosenSchedules.get(selectedLocationKey).get(pattern) != null) {
                            HashMap<String, ArrayList<Integer>> map = chosenSchedules.get(selectedLocationKey);
                            ArrayList<Integer> schedulesList = map.get(pattern);
                            schedulesList.add(schedule.ids[0]);
                            map.put(pattern, schedulesList);
                            chosenSchedules.put(selectedLocationKey, map);
                        } else {
                            HashMap<String, ArrayList<Integer>> map = chosenSchedules.get(selectedLocationKey);
                            ArrayList<Integer> schedulesList = new ArrayList<>();
                            schedulesList.add(schedule.ids[0]);
                            map.put(pattern, schedulesList);
                            chosenSchedules.put(selectedLocationKey, map);
                        }
                    } else {
                        HashMap<String, ArrayList<Integer>> map = new HashMap<>();
                        ArrayList<Integer> schedulesList = new ArrayList<>();
                        schedulesList.add(schedule.ids[0]);
                        map.put(pattern, schedulesList);
                        chosenSchedules.put(selectedLocationKey, map);
                    }
                    schedulesCheckboxes.get(schedule.ids[0]).setChecked(true);
                }
                // Re-runs the decorators so the dot on this day appears or disappears with the
                // pick change.
                calendarView.invalidateDecorators();
            });
        }
        return row;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new GsonBuilder().create();
        outState.putString(JOB, gson.toJson(job));
        outState.putString(GROUP_TITLE, groupTitle);
        outState.putString(SELECTED_LOCATION_KEY, selectedLocationKey);
        outState.putString(SELECTED_LOCATION, gson.toJson(selectedLocation));
        outState.putString(CHOSEN_SCHEDULES, gson.toJson(chosenSchedules));
    }
}
