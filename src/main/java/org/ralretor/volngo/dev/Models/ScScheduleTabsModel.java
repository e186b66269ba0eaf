/*
 * Gson-mapped tab with a type, a name and an ordered list of schedule titles.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScScheduleTabsModel {
    @SerializedName("type")
    public String type;
    @SerializedName("name")
    public String name;
    @SerializedName("schedule_titles_order")
    public ArrayList<String> schedule_titles_order;
}
