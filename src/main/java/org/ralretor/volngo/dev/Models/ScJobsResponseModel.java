/*
 * Gson target for a jobs reply that may carry a job list, a single job, settings, a summary and
 * schedule maps; keys absent from the JSON leave their fields null or false.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScJobsResponseModel {

    @SerializedName("success")
    public boolean success;
    @SerializedName("next")
    public boolean next;
    @SerializedName("jobs")
    public ArrayList<ScJobModel> jobs;

    /**
     * jobs and job are separate keys, so a reply that holds only one leaves the other null.
     */
    @SerializedName("job")
    public ScJobModel job;

    @SerializedName("TimesheetSettings")
    public ScApplicationSettingsModel TimesheetSettings;
    @SerializedName("ChecklistSettings")
    public ArrayList<ScNameTypeModel> ChecklistSettings;

    @SerializedName("summary")
    public ScSummaryModel summary;


    /**
     * These schedule maps are HashMaps and do not keep JSON key order.
     */
    @SerializedName("schedules_display")
    public HashMap<String,ScSchedulesDisplayModel> schedules_display;
    @SerializedName("schedule_groups")
    public HashMap<String,ScSchedulesDisplayModel> schedule_groups;
    @SerializedName("schedule_groups_order")
    public ArrayList<String> schedule_groups_order;
    @SerializedName("schedule_rules")
    public HashMap<String,ScScheduleRulesModel> schedule_rules;



}
