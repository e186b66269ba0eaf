/*
 * Gson target for one location grouping with a name, an address, first and last start dates, a
 * datetime list and per-date schedule entries.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ScLocGroupingsModel {

    /**
     * Declared as a LinkedHashMap, so Gson keeps the date keys in the order the JSON lists them.
     */
    @SerializedName("schedules_by_date")
    public LinkedHashMap<String,ScSchedulesByDateModel> schedules_by_date;

    @SerializedName("name")
    public String name;
    @SerializedName("address")
    public String address;
    @SerializedName("first_start_date")
    public String first_start_date;
    @SerializedName("last_start_date")
    public String last_start_date;
    @SerializedName("datetime")
    public ArrayList<String> datetime;


}
