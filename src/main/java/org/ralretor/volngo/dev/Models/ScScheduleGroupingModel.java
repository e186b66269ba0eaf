/*
 * Gson-mapped grouping with a type, names by key, a titles list, and location names nested two
 * maps deep.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class  ScScheduleGroupingModel{
    @SerializedName("type")
    public String type;
    @SerializedName("name")
    public HashMap<String, String> name;
    /**
     * Looked up by outer key, then inner key, to reach the name string.
     */
    @SerializedName("location_name")
    public HashMap<String, HashMap<String, String>> location_name;
    @SerializedName("titles")
    public ArrayList<String> titles;
}
