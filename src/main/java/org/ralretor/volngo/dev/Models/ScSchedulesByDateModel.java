/*
 * Gson-mapped day entry with an is_full flag, false when missing, and schedule ids.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScSchedulesByDateModel {
    @SerializedName("is_full")
    public boolean is_full;
    @SerializedName("schedule_ids")
    public ArrayList<Integer> schedule_ids;
}
