/*
 * Gson-mapped display block with title, remarks, special strings, a schedules array and location
 * groupings by key.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScSchedulesDisplayModel {
    @SerializedName("title")
    public String title;
    @SerializedName("remarks")
    public String remarks;
    @SerializedName("specials")
    public ArrayList<String> specials;
    /**
     * An array rather than a list, so its length is fixed once read.
     */
    @SerializedName("schedules")
    public ScSchedulesDisplaySchedulesModel[] schedules;
    @SerializedName("loc_groupings")
    public HashMap<String, ScLocGroupingsModel> loc_groupings;
}
