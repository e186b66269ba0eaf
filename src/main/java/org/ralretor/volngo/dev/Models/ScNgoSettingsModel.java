/*
 * Wraps NGO display settings under the key DisplaySettings, as used by ScNgoModel.settings.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScNgoSettingsModel {
    @SerializedName("DisplaySettings")
    public ScNgoDisplaySettingsModel DisplaySettings;
}
