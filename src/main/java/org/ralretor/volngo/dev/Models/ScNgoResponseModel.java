/*
 * Gson-mapped NGO response with display settings, data and widgets.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScNgoResponseModel {
    /**
     * Key matching is case-sensitive, so only DisplaySettings with a capital D is read.
     */
    @SerializedName("DisplaySettings")
    public ScNgoDisplaySettingsModel DisplaySettings;
    @SerializedName("data")
    public ScDataModel data;
    @SerializedName("widgets")
    public ScWidgetsModel widgets;
}
