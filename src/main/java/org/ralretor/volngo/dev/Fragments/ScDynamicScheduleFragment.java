/*
 * Shows groups of selectable schedules as tables and tracks which schedule ids the user has picked
 * in each group. The host passes the groups, display texts and rules with setScheduleData before
 * the view is created. setScheduleInformation, setSchedulesToDisable and setJobSettings may add
 * preselections, disabled ids and quota display settings. onCreateView builds one table per group
 * in scheduleGroupsOrder. Each row's click listener edits the shared schedulesAreValid map under
 * that group's min/max rule. The validators and getScheduleData later read the same map. Only the
 * four data structures survive recreation through JSON in the saved-state Bundle.
 */
package org.ralretor.volngo.dev.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Models.ScApplicationSettingsModel;
import org.ralretor.volngo.dev.Models.ScScheduleRulesModel;
import org.ralretor.volngo.dev.Models.ScSchedulesDisplayModel;
import org.ralretor.volngo.dev.Models.ScSchedulesDisplaySchedulesModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScDynamicScheduleFragment extends Fragment {

  LinearLayout mainLinearLayout;
  ScBaseActivity parentActivity;
  Context applicationContext;
  /**
   * Bundle keys under which onSaveInstanceState writes and onCreate reads the JSON form of the
   * four schedule data fields.
   */
  private final String SCHEDULE_GROUPS_ORDER = "SCHEDULE_GROUPS_ORDER";
  private final String SCHEDULES_DISPLAY = "SCHEDULES_DISPLAY";
  private final String SCHEDULE_GROUPS = "SCHEDULE_GROUPS";
  private final String SCHEDULE_RULES = "SCHEDULE_RULES";
  /**
   * Group keys in display order. Every key here must also exist in schedulesDisplay and
   * scheduleGroups, because onCreateView and the validators look them up without null checks.
   */
  ArrayList<String> scheduleGroupsOrder;
  HashMap<String, ScSchedulesDisplayModel> schedulesDisplay;
  HashMap<String, ScSchedulesDisplayModel> scheduleGroups;
  HashMap<String, ScScheduleRulesModel> scheduleRules;
  ScApplicationSettingsModel jobSettings;

  /**
   * Despite its name, this holds the currently selected schedule ids per group key. Clicks,
   * preselection, auto-checking and disabling all change it, and getScheduleData returns its
   * contents.
   */
  HashMap<String, ArrayList<Integer>> schedulesAreValid = new HashMap<>();
  /**
   * Keyed only by a schedule's first id, across all groups, so two schedules with the same first
   * id in different groups share one entry and the later row overwrites the earlier one.
   */
  HashMap<Integer, CheckBox> schedulesCheckboxes = new HashMap<>();
  /**
   * Group key to ids whose rows must be unchecked and locked. Row building and the click listener
   * both read it, so ids set here also apply to rows built later.
   */
  HashMap<String, ArrayList<Integer>> schedulesToDisable = new HashMap<>();

//=======================================================================
//   ON CREATE METHODS
//=======================================================================

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Selections, disabled ids and jobSettings are not restored here. After recreation they keep
    // their initial values unless the host sets them again.
    parentActivity = (ScBaseActivity) getActivity();
    applicationContext = parentActivity.getApplicationContext();

    if (savedInstanceState != null) {
      Gson g = new GsonBuilder().create();
      String scheduleGroupsOrderJson = savedInstanceState.getString(SCHEDULE_GROUPS_ORDER);
      String schedulesDisplayJson = savedInstanceState.getString(SCHEDULES_DISPLAY);
      String scheduleGroupsJson = savedInstanceState.getString(SCHEDULE_GROUPS);
      String scheduleRulesJson = savedInstanceState.getString(SCHEDULE_RULES);

      String[] scheduleGroupsOrderArray = g.fromJson(scheduleGroupsOrderJson, String[].class);
      // Gson yields null when the saved string is null, and this guard keeps the order null then,
      // so onCreateView builds no tables.
      scheduleGroupsOrder = scheduleGroupsOrderArray != null ? new ArrayList<>(Arrays.asList(scheduleGroupsOrderArray)) : null;
      schedulesDisplay = g.fromJson(schedulesDisplayJson, new TypeToken<HashMap<String, ScSchedulesDisplayModel>>() {}.getType());
      scheduleGroups = g.fromJson(scheduleGroupsJson, new TypeToken<HashMap<String, ScSchedulesDisplayModel>>() {}.getType());
      scheduleRules = g.fromJson(scheduleRulesJson, new TypeToken<HashMap<String, ScScheduleRulesModel>>() {}.getType());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    // INFLATE THE VIEW
    final View parentView = inflater.inflate(R.layout.fragment_sc_dynamic_schedule, container, false);
    // The inflated layout root is itself the LinearLayout that receives one table per group.
    mainLinearLayout = (LinearLayout) parentView;
    if (scheduleGroupsOrder != null) {
      for (int i = 0; i < scheduleGroupsOrder.size(); i++) {
        // The group key links the display texts, the schedule list, the rule, the selections and
        // the disabled ids for one table.
        String scheduleGroupIndex = scheduleGroupsOrder.get(i);
//    ============================ TABLE LAYOUT AND TITLE ===================================

        TableLayout scheduleTableLayout = getSchedulesTableLayoutWithData(schedulesDisplay.get(scheduleGroupIndex).title, schedulesDisplay.get(scheduleGroupIndex).remarks);
        // ADD TABLE LAYOUT TO MAIN LINEAR LAYOUT
        mainLinearLayout.addView(scheduleTableLayout);
        // ADD SCHEDULES TABLE ROW FOR ALL AVAILABLE SCHEDULES
        for (int j = 0; j < scheduleGroups.get(scheduleGroupIndex).schedules.length; j++) {
          // ADD SCHEDULES TABLE ROW
          TableRow scheduleTableRow = getSchedulesTableRowWithData(
              scheduleGroupIndex,
              scheduleGroups.get(scheduleGroupIndex).schedules[j]);
          scheduleTableLayout.addView(scheduleTableRow); // add the schedules to the table layout
        }

//    ============================ TABLE ROW SPECIALS ===================================
        ArrayList<String> schedules_specials = schedulesDisplay.get(scheduleGroupIndex).specials;
        // A specials row is appended after the schedule rows only when the group has at least one
        // special line.
        if (schedules_specials != null && schedules_specials.size() > 0) {
          TableRow tableRowSpecials = getSpecialsTableRowWithData(schedulesDisplay.get(scheduleGroupIndex).specials);
          scheduleTableLayout.addView(tableRowSpecials); // add the schedules specials table row to the table layout
        }//end specials
      }//end outer for
    }
    return parentView;
  }

  /**
   * Stores the given references, not copies, and must run before onCreateView, which reads all
   * four to build the tables.
   */
  public void setScheduleData(ArrayList<String> scheduleGroupsOrder,
                              HashMap<String, ScSchedulesDisplayModel> schedulesDisplay,
                              HashMap<String, ScSchedulesDisplayModel> scheduleGroups,
                              HashMap<String, ScScheduleRulesModel> scheduleRules) {
    this.scheduleGroupsOrder = scheduleGroupsOrder;
    this.schedulesDisplay = schedulesDisplay;
    this.scheduleGroups = scheduleGroups;
    this.scheduleRules = scheduleRules;
  }

  public void setJobSettings(ScApplicationSettingsModel jobSettings) {
    this.jobSettings = jobSettings;
  }

//=======================================================================
//   SELECTIONS UTILS
//=======================================================================

  public void setScheduleInformation(HashMap<String, ArrayList<Integer>> schedulesAreValid) {
    // Replaces the selection map with the caller's own object, so later clicks and auto-checks
    // change the caller's map too. Preselected ids are applied only when rows are built, so this
    // must be called before onCreateView to show them.
    this.schedulesAreValid = schedulesAreValid;
  }

  /**
   * NOTE THAT THIS FUNCTION ONLY DISABLES CHECKBOXES THAT HAVE ALREADY BEEN CREATED
   *
   * @param schedulesToDisable <code> HashMap<String, ArrayList<Integer>></code>
   */
  public void setSchedulesToDisable(HashMap<String, ArrayList<Integer>> schedulesToDisable) {
    // The map is kept so rows built later and clicks still honour it, while the loop below handles
    // rows that already exist.
    this.schedulesToDisable = schedulesToDisable;
    ArrayList<String> keys = new ArrayList<>(schedulesToDisable.keySet());
    for (int i = 0; i < keys.size(); i++) {
      disableCheckboxes(keys.get(i));
    }
  }

  private void disableCheckboxes(String scheduleGroupIndex) {
    // For each listed id that has a checkbox: uncheck it, drop it from the selection, disable it
    // and clear its row background. Ids without a built checkbox are skipped.
    ArrayList<Integer> scheduleIdsToDisable = schedulesToDisable.get(scheduleGroupIndex);
    if (scheduleIdsToDisable != null) {
      for (int i = 0; i < scheduleIdsToDisable.size(); i++) {
        Integer id = scheduleIdsToDisable.get(i);
        if (schedulesCheckboxes.get(id) != null) {
          if (schedulesCheckboxes.get(id).isChecked()) {
            schedulesCheckboxes.get(id).setChecked(false);
            // REMOVE THE ID FROM schedulesAreValid as well
            schedulesAreValid.get(scheduleGroupIndex).remove(id);
          }
          schedulesCheckboxes.get(id).setEnabled(false);
          // Clearing the background goes through the checkbox's parent, and a parent that is
          // missing or not a View is caught here so the loop goes on.
          try {
            // remove the parent's background color
            ((View) schedulesCheckboxes.get(id).getParent()).setBackground(null);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

//=======================================================================
//   SCHEDULES UTILS
//=======================================================================

  private TableLayout getSchedulesTableLayoutWithData(String title, String remarks) {

    // Inflated with no parent, and only added to the main layout by the caller.
    TableLayout schedulesTableLayout = (TableLayout) View.inflate(parentActivity, R.layout.table_layout_sc_schedules, null); // get the table_layout_sc_schedules.xml

    // set the title and remarks of the schedule
    TextView schedules_title = (TextView) schedulesTableLayout.findViewById(R.id.schedules_title);
    TextView schedules_remarks = (TextView) schedulesTableLayout.findViewById(R.id.schedules_remarks);
    schedules_title.setText(title);
    // Remarks are shown wrapped in parentheses, e.g. "Pick one" becomes "(Pick one)". A null
    // remarks value would show as "(null)".
    schedules_remarks.setText("(" + remarks + ")");

    return schedulesTableLayout;
  }

  /**
   * A schedule is identified everywhere by ids[0]. Its checkbox, selection entry and disabled
   * state all use that first id only.
   */
  private TableRow getSchedulesTableRowWithData(final String scheduleGroupIndex, final ScSchedulesDisplaySchedulesModel schedule) {
    TableRow tableRowSchedules = (TableRow) View.inflate(parentActivity, R.layout.table_row_sc_schedules, null); // inflate the xml

    TextView row_schedules_datetime = (TextView) tableRowSchedules.findViewById(R.id.row_schedules_datetime);
    TextView row_schedules_address = (TextView) tableRowSchedules.findViewById(R.id.row_schedules_address);
    TextView row_schedules_reservation = (TextView) tableRowSchedules.findViewById(R.id.row_schedules_reservation);
    TextView row_schedules_vacancy = (TextView) tableRowSchedules.findViewById(R.id.row_schedules_vacancy);
    CheckBox row_schedules_checkbox = (CheckBox) tableRowSchedules.findViewById(R.id.row_schedules_checkbox);

    // retain the checkbox by schedule id
    schedulesCheckboxes.put(schedule.ids[0], row_schedules_checkbox);

//    =============================================================================================
//    ========================================= CHECK IF THIS SCHEDULE IS CHECKED ================
//    =============================================================================================
    if (schedulesAreValid.get(scheduleGroupIndex) != null) {
      // Preselects the row when its id is already in the group's selection list, for example one
      // set through setScheduleInformation.
      for (int k = 0; k < schedulesAreValid.get(scheduleGroupIndex).size(); k++) {
        if (schedulesAreValid.get(scheduleGroupIndex).get(k) == schedule.ids[0]) {
          schedulesCheckboxes.get(schedule.ids[0]).setChecked(true);
        }
      }
    }
//    =============================================================================================
//    ========================================= CHECK IF THIS SCHEDULE WILL DICTATE CHECK IN ALL =============
//    =============================================================================================
    ScScheduleRulesModel schedulesRule = scheduleRules.get(scheduleGroupIndex);
    if (schedulesRule != null) {
      // When the rule's min equals the number of schedules in the group, every schedule is
      // required. Each row is then checked and its id added once to the selection. For example,
      // with 3 schedules and min 3, all three rows start checked.
      if (schedulesRule.min == scheduleGroups.get(scheduleGroupIndex).schedules.length) {
        schedulesCheckboxes.get(schedule.ids[0]).setChecked(true);
        if (schedulesAreValid.get(scheduleGroupIndex) != null) {
          if (!schedulesAreValid.get(scheduleGroupIndex).contains(schedule.ids[0])) {
            schedulesAreValid.get(scheduleGroupIndex).add(schedule.ids[0]);
          }
        } else {
          ArrayList<Integer> newSchedulesArray = new ArrayList<>();
          newSchedulesArray.add(schedule.ids[0]);
          schedulesAreValid.put(scheduleGroupIndex, newSchedulesArray);
        }
      }
    }

    // Runs after preselection and auto-checking, so a disabled id always ends up unchecked and out
    // of the selection, even if it was preselected or required.
    ArrayList<Integer> schedulesToDisableInGroup = schedulesToDisable.get(scheduleGroupIndex);
    // disable the CheckBoxes if they are in the schedulesToDisable hashmap
    if (schedulesToDisableInGroup != null && schedulesToDisableInGroup.contains(schedule.ids[0])) {
      // Matches disableCheckboxes: the box is unchecked and removed from the selection, then
      // disabled, and the row loses its background.
      if (schedulesCheckboxes.get(schedule.ids[0]).isChecked()) {
        schedulesCheckboxes.get(schedule.ids[0]).setChecked(false);
        if (schedulesAreValid.get(scheduleGroupIndex) != null)
          schedulesAreValid.get(scheduleGroupIndex).remove((Integer) schedule.ids[0]);
      }
      schedulesCheckboxes.get(schedule.ids[0]).setEnabled(false);
      tableRowSchedules.setBackground(null);
    }
//    =============================================================================================
//    ========================================= END CHECK IF THIS SCHEDULE WILL DICTATE CHECK IN ALL =============
//    =============================================================================================
    // set the TableRow's text
    StringBuilder datetime = new StringBuilder();
    // Joins the date-time entries with ", ", e.g. ["Mon 9:00", "Tue 9:00"] becomes "Mon 9:00, Tue
    // 9:00". An empty list leaves the text empty.
    for (int i = 0; i < schedule.datetime.size(); i++) {
      if (i < schedule.datetime.size() - 1)
        datetime.append(schedule.datetime.get(i)).append(", ");
      else
        datetime.append(schedule.datetime.get(i));
    }
    row_schedules_datetime.setText(datetime.toString());

//    ============================ ROW SCHEDULES ADDRESS ===================================
    if (schedule.address != null)
      row_schedules_address.setText(schedule.address);
    else
      ((ViewGroup) row_schedules_address.getParent()).removeView(row_schedules_address);


//    ============================ ROW SCHEDULES VACANCY ===================================
    if (jobSettings != null && jobSettings.DisplaySettings != null && ScBooleanUtils.isTrue(jobSettings.DisplaySettings.hide_quota)) {
//      Remove if hide_quota is true.
      ((ViewGroup) row_schedules_vacancy.getParent()).removeView(row_schedules_vacancy);
    } else if (schedule.remaining_quota != null) {
      // Shown only when quotas are not hidden by the job settings and remaining_quota is set. The
      // text reads "(<VACANCY>: 4 <QUOTA_LEFT> / <TOTAL> 10)" for 4 left out of 10, built from the
      // string resources. In the other cases the view is removed from the row.
      row_schedules_vacancy.setText("(" + getString(R.string.VACANCY) + ": " + schedule.remaining_quota + " " + getString(R.string.QUOTA_LEFT) + " / " + getString(R.string.TOTAL) + " " + schedule.total_quota + ")");
    } else {
      ((ViewGroup) row_schedules_vacancy.getParent()).removeView(row_schedules_vacancy);
    }

//    ============================ ROW SCHEDULES RESERVATION ===================================
    if (schedule.partner_details != null && schedule.partner_details.size() > 0) {
      // Partner details are shown one per line only when there is at least one. Otherwise the view
      // keeps its inflated visibility.
      row_schedules_reservation.setVisibility(View.VISIBLE);
      row_schedules_reservation.setText(
          ScStringManager.getNewLineSeparatedString(parentActivity, schedule.partner_details));
    }

//    =============================================================================================
//    ========================================= ON CLICK LISTENER OF TABLE ROW ===================================
//    =============================================================================================
    tableRowSchedules.setOnClickListener(v -> {
      // hide the keyboard
      parentActivity.dismissKeyboard();

//                  =============================================================================================
//                  ========================================= CHECK IF CURRENT SCHEDULE IS IN DISABLED SCHEDULES  ================
//                  =============================================================================================
      // if the schedule is disabled, do not proceed
      ArrayList<Integer> tempDisabledScheduleId = schedulesToDisable.get(scheduleGroupIndex);
      // Disabled schedules ignore row clicks. The checkbox is disabled, but the row itself stays
      // clickable, so this check is what blocks the change.
      if (tempDisabledScheduleId != null && tempDisabledScheduleId.contains(schedule.ids[0]))
        return;
//                  =============================================================================================
//                  ========================================= END CHECK IF CURRENT SCHEDULE IS IN DISABLED SCHEDULES  ================
//                  =============================================================================================

//                ========================================= IF CURRENTLY CHECKED ================
      if (schedulesCheckboxes.get(schedule.ids[0]).isChecked()) {
//                  ========================================= UNCHECK
        schedulesCheckboxes.get(schedule.ids[0]).setChecked(false);
//                  ========================================= REMOVE FROM ARRAYLIST
        if (schedulesAreValid.get(scheduleGroupIndex) != null)
          schedulesAreValid.get(scheduleGroupIndex).remove((Integer) schedule.ids[0]);
//                  ========================================= END REMOVE FROM ARRAYLIST
      } else {
//                  ========================================= IF CURRENTLY UNCHECKED ================
        ScScheduleRulesModel scheduleRule = scheduleRules.get(scheduleGroupIndex);
        // A group without a rule gets a default rule built from its schedule count. The same
        // default is built in both validators, so click limits and validation agree.
        if (scheduleRule == null) {
          int countSchedules = scheduleGroups.get(scheduleGroupIndex).schedules.length;
          scheduleRule = new ScScheduleRulesModel(true, countSchedules, countSchedules, true);
        }
//                  =============================================================================================
//                  ========================================= IF max_schedules and min_schedules IS 1 ==========================
//                  =============================================================================================
        if (scheduleRule.max == 1 && scheduleRule.min == 1) {
//                  ========================================= UNCHECK THE PREVIOUSLY SELECTED CHECKBOX ==========================
          if (schedulesAreValid.get(scheduleGroupIndex) != null) {
            // Only the first differing entry is removed before break, which is enough while the
            // single-choice rule keeps at most one entry in the list.
            for (int i = 0; i < schedulesAreValid.get(scheduleGroupIndex).size(); i++) {
              if (schedulesAreValid.get(scheduleGroupIndex).get(i) != schedule.ids[0]) {
                schedulesCheckboxes.get(schedulesAreValid.get(scheduleGroupIndex).get(i)).setChecked(false); // uncheck the previously selected schedule
                schedulesAreValid.get(scheduleGroupIndex).remove(i);
                break;
              }
            }
          }
//                  ========================================= END UNCHECK THE PREVIOUSLY SELECTED CHECKBOX ==========================
        } else {
//                  =============================================================================================
//                  ========================================= IF max_schedules is not 1 ==========================
//                  =============================================================================================
          int currentScheduleCount = 0;
          if (schedulesAreValid.get(scheduleGroupIndex) != null)
            currentScheduleCount = schedulesAreValid.get(scheduleGroupIndex).size();
          // A max of 0 or less means no upper limit. Otherwise a click that would go past max is
          // silently ignored, e.g. max 2 with 2 already picked leaves the third box unchecked.
          if (scheduleRule.max > 0 && currentScheduleCount + 1 > scheduleRule.max)
            return;
//                  =============================================================================================
//                  ========================================= END IF max_schedules is not 1 ==========================
//                  =============================================================================================
        }
//                  =============================================================================================
//                  ========================================= END IF max_schedules and min_schedules IS 1 ==========================
//                  =============================================================================================
//                  =============================================================================================
//                  ========================================= ADD TO ARRAYLIST ==========================================
//                  =============================================================================================

        if (schedulesAreValid.get(scheduleGroupIndex) != null)
          schedulesAreValid.get(scheduleGroupIndex).add((Integer) schedule.ids[0]);
        else {
          // The first selection in a group creates its list here.
          ArrayList<Integer> temp = new ArrayList<>();
          temp.add((Integer) schedule.ids[0]);
          schedulesAreValid.put(scheduleGroupIndex, temp);
        }
//                  =============================================================================================
//                  ========================================= END ADD TO ARRAYLIST ==========================================
//                  =============================================================================================
//                  ========================================= CHECK CURRENT CHECKBOX ============================================
        schedulesCheckboxes.get(schedule.ids[0]).setChecked(true);
//                  ========================================= END CHECK CURRENT CHECKBOX ============================================
//                ======================================== END IF CURRENTLY UNCHECKED ============================================
      }
//                ======================================== END IF CURRENTLY CHECKED ============================================
    });//end onClick
//    =============================================================================================
//    ========================================= END ON CLICK LISTENER OF TABLE ROW ===================================
//    =============================================================================================

    return tableRowSchedules;
  }

//=======================================================================
//   SPECIALS UTILS
//=======================================================================

  private TableRow getSpecialsTableRowWithData(ArrayList<String> schedules_specials) {

    TableRow tableRowSpecials = (TableRow) View.inflate(parentActivity, R.layout.table_row_sc_specials, null);

    // specials tv
    TextView specialsTV = (TextView) tableRowSpecials.findViewById(R.id.row_specials_tv);
    StringBuilder specials = new StringBuilder();
    for (int i = 0; i < schedules_specials.size(); i++) {
      if (i < schedules_specials.size() - 1)
        specials.append(schedules_specials.get(i)).append("\n");
      else
        specials.append(schedules_specials.get(i));
    }
    specialsTV.setText(specials.toString());

    return tableRowSpecials;
  }

//=======================================================================
//   VALIDATION UTILS
//=======================================================================

  /**
   * @return <code>true</code> if all required selections are of valid number
   * @return <code>false</code> if all required selections are not of valid number
   */
  public boolean selectedSchedulesAreValid() {
    // With no selection map there is nothing to check, so the form counts as valid.
    if (schedulesAreValid == null)
      return true; // nothing selected to validate

    // Needs scheduleGroupsOrder to be set, and checks the groups in display order. The first group
    // that breaks its rule shows a dialog with that group's title and remarks and stops the check.
    // For example, a rule with min 2 and 1 picked fails the min test.
    for (int i = 0; i < scheduleGroupsOrder.size(); i++) {
      // schedules
      String scheduleGroupIndex = scheduleGroupsOrder.get(i);
      // schedule rule
      ScScheduleRulesModel scheduleRule = scheduleRules.get(scheduleGroupIndex);
      if (scheduleRule == null) {
        int countSchedules = scheduleGroups.get(scheduleGroupIndex).schedules.length;
        scheduleRule = new ScScheduleRulesModel(true, countSchedules, countSchedules, true);
      }

      int currentScheduleCount = 0;
      if (schedulesAreValid.get(scheduleGroupIndex) != null)
        currentScheduleCount = schedulesAreValid.get(scheduleGroupIndex).size();

      // A bound of 0 or less turns that check off, so a rule with min 0 and max 0 accepts any
      // count.
      if (scheduleRule.max > 0 && currentScheduleCount > scheduleRule.max) {
        ScPromptUtils.showSimpleOkDialog(parentActivity, schedulesDisplay.get(scheduleGroupIndex).title,
            schedulesDisplay.get(scheduleGroupIndex).remarks, null);
        return false;
      }

      if (scheduleRule.min > 0 && currentScheduleCount < scheduleRule.min) {
        ScPromptUtils.showSimpleOkDialog(parentActivity, schedulesDisplay.get(scheduleGroupIndex).title,
            schedulesDisplay.get(scheduleGroupIndex).remarks, null);
        return false;
      }
    }
    return true;
  }

  /**
   * Uses the same checks and defaults as selectedSchedulesAreValid but shows no dialog, so it can
   * be called just to test the state.
   */
  public boolean selectedSchedulesAreValidWithoutDialog() {

    if (schedulesAreValid == null)
      return true; // nothing selected to validate

    for (int i = 0; i < scheduleGroupsOrder.size(); i++) {
      // schedules
      String scheduleGroupIndex = scheduleGroupsOrder.get(i);
      // schedule rule
      ScScheduleRulesModel scheduleRule = scheduleRules.get(scheduleGroupIndex);
      if (scheduleRule == null) {
        int countSchedules = scheduleGroups.get(scheduleGroupIndex).schedules.length;
        scheduleRule = new ScScheduleRulesModel(true, countSchedules, countSchedules, true);
      }

      int currentScheduleCount = 0;
      if (schedulesAreValid.get(scheduleGroupIndex) != null)
        currentScheduleCount = schedulesAreValid.get(scheduleGroupIndex).size();

      if (scheduleRule.max > 0 && currentScheduleCount > scheduleRule.max) {
        return false;
      }

      if (scheduleRule.min > 0 && currentScheduleCount < scheduleRule.min) {
        return false;
      }
    }
    return true;
  }

//=======================================================================
//   UPDATE
//=======================================================================

  /**
   * @return ids of all selected schedules
   */
  public ArrayList<Integer> getScheduleData() {
    // Flattens all groups' selected ids into one list in HashMap key order, not display order. An
    // id picked in two groups appears twice.
    ArrayList<Integer> selectedScheduleIds = new ArrayList<>();

    ArrayList<String> keys = new ArrayList<>(schedulesAreValid.keySet());
    for (int i = 0; i < keys.size(); i++) {
      selectedScheduleIds.addAll(schedulesAreValid.get(keys.get(i)));
    }

    return selectedScheduleIds;
  }

  /**
   * Saves only the group order, display texts, schedule groups and rules as JSON. Selections,
   * disabled ids and jobSettings are not written here.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Gson g = new GsonBuilder().create();
    // scheduleGroups props
    String scheduleGroupsOrderJson = g.toJson(scheduleGroupsOrder);
    String schedulesDisplayJson = g.toJson(schedulesDisplay);
    String scheduleGroupsJson = g.toJson(scheduleGroups);
    String scheduleRulesJson = g.toJson(scheduleRules);
    outState.putString(SCHEDULE_GROUPS_ORDER, scheduleGroupsOrderJson);
    outState.putString(SCHEDULES_DISPLAY, schedulesDisplayJson);
    outState.putString(SCHEDULE_GROUPS, scheduleGroupsJson);
    outState.putString(SCHEDULE_RULES, scheduleRulesJson);
  }
}
