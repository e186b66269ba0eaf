/*
 * Gson target wrapping the list of ScApplicationFormSettingsModel entries under the forms key; it
 * is null when that key is absent.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScFeedbacksResponseModel {

    @SerializedName("forms")
    public ArrayList<ScApplicationFormSettingsModel> forms;

}
