/*
 * Gson-mapped settings payload made of application settings and config objects plus several
 * string-keyed lookup maps of settings and district entries.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings JSON data model.
 */

public class ScSettingsResponseModel {

    @SerializedName("data")
    public ScApplicationSettingsModel data;

    /**
     * HashMap does not keep JSON key order, so iterating these maps gives no fixed order.
     */
    @SerializedName("jobRoles")
    public HashMap<String, ScSettingsDataModel[]> jobRoles;

    @SerializedName("recipients")
    public HashMap<String, ScSettingsDataModel[]> recipients;

    @SerializedName("districts")
    public HashMap<String, ScDistrictAreaModel[]> districts;

    /**
     * The only map whose values are ArrayList instead of arrays, so callers use size() and get()
     * here rather than length and indexing.
     */
    @SerializedName("declineReasons")
    public HashMap<String, ArrayList<ScSettingsDataModel>> declineReasons;

    @SerializedName("sdgoals")
    public HashMap<String, ScSettingsDataModel[]> sdgoals;

    @SerializedName("causes")
    public HashMap<String, ScSettingsDataModel[]> causes;

    @SerializedName("config")
    public ScConfigModel config;
}
