/*
 * Maps display settings: a show_when_new flag, a groupName string map, a list of field names and
 * hide_quota. Both flags are Boolean wrappers, so they are null when absent.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScDisplaySettingsModel {
    @SerializedName("show_when_new")
    public Boolean show_when_new;
    @SerializedName("groupName")
    public HashMap<String, String> groupName;
    @SerializedName("fields")
    public ArrayList<String> fields;
    @SerializedName("hide_quota")
    public Boolean hide_quota;
}
