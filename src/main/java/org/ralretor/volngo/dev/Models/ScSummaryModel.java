/*
 * Gson-mapped set of summary counters whose field names match the uppercase JSON keys exactly.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Summary JSON data model.
 */

public class ScSummaryModel {

    /**
     * Primitive ints, so any counter missing from the JSON reads as 0 and cannot be told apart
     * from a real zero.
     */
    @SerializedName("JOB_SUMMARY_CURRENT")
    public int JOB_SUMMARY_CURRENT;

    @SerializedName("JOB_SUMMARY_APPLICATIONS")
    public int JOB_SUMMARY_APPLICATIONS;

    @SerializedName("CHECKIN_SUMMARY_CHECKIN_WAITING")
    public int CHECKIN_SUMMARY_CHECKIN_WAITING;

    @SerializedName("CHECKIN_SUMMARY_TIMESHEET_WAITING")
    public int CHECKIN_SUMMARY_TIMESHEET_WAITING;

    @SerializedName("PENDING_PROJECTS")
    public int PENDING_PROJECTS;
}
