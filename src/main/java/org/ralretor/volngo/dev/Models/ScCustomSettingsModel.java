/*
 * Groups custom settings read from JSON; the keys mix camelCase and PascalCase, and the
 * annotations pin each one.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ScCustomSettingsModel {
    @SerializedName("messageSettings")
    public ScMessageSettingsModel messageSettings;
    /**
     * Kept as an ordered generic map, so entries stay in JSON order and values are untyped Gson
     * output.
     */
    @SerializedName("CustomFieldSettings")
    public LinkedHashMap<String, Object> CustomFieldSettings;
    @SerializedName("ApplicationSettings")
    public ScApplicationSettingsModel ApplicationSettings;
    /**
     * Each terms entry is a plain string map.
     */
    @SerializedName("TermsSettings")
    public ArrayList<HashMap<String, String>> TermsSettings;
}
