/*
 * Gson-mapped schedule summary with an id, a title, date strings and quota counts.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScSchedulesModel {
    @SerializedName("id")
    public int id;
    @SerializedName("schedule_title")
    public String schedule_title;
    @SerializedName("start_date")
    public String start_date;
    @SerializedName("end_date")
    public String end_date;
    /**
     * Unlike the display schedule model, quotas here are primitive ints, so a missing key reads as
     * 0 rather than null.
     */
    @SerializedName("total_quota")
    public int total_quota;
    @SerializedName("remaining_quota")
    public int remaining_quota;
}
