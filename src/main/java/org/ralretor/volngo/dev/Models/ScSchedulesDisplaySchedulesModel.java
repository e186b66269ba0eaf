/*
 * Gson-mapped schedule record holding date strings, a time string, quota counts, location text,
 * two string lists, an id array and two boolean flags, each field filled from its JSON key.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScSchedulesDisplaySchedulesModel {
    @SerializedName("startdate")
    public String startdate;
    @SerializedName("enddate")
    public String enddate;
    @SerializedName("time_only")
    public String time_only;
    /**
     * Quota counts are boxed Integer, so they stay null when the key is absent, and unboxing them
     * without a check throws.
     */
    @SerializedName("total_quota")
    public Integer total_quota;
    @SerializedName("remaining_quota")
    public Integer remaining_quota;
    @SerializedName("location_name")
    public String location_name;
    @SerializedName("address")
    public String address;
    @SerializedName("datetime")
    public ArrayList<String> datetime;
    @SerializedName("partner_details")
    public ArrayList<String> partner_details;
    @SerializedName("checked")
    public boolean checked;
    @SerializedName("showmap")
    public boolean showmap;
    @SerializedName("ids")
    public int[] ids;
}
