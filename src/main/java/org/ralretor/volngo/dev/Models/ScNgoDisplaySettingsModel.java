/*
 * Gson-mapped theme name and ordered widget name list, both null when absent.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScNgoDisplaySettingsModel {
    @SerializedName("theme")
    public String theme;
    @SerializedName("widgets")
    public ArrayList<String> widgets;
}
