/*
 * Gson target for extra form fields: a map of ScFormFieldModel by string key, a list of display
 * settings, and lists of display settings grouped by string key.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScExtraFieldsModel {

    @SerializedName("Fields")
    public HashMap<String,ScFormFieldModel> Fields;
    @SerializedName("DisplaySettings")
    public ArrayList<ScDisplaySettingsModel> DisplaySettings;

    /**
     * The JSON key carries a leading underscore that the Java field lacks, so the mapping depends
     * on this annotation staying as written.
     */
    @SerializedName("_statusDisplaySettings")
    public HashMap<String,ArrayList<ScDisplaySettingsModel>> statusDisplaySettings;
}
