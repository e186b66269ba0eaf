/*
 * Wrapper around the privacy settings, set by Gson or by the constructor, which keeps the given
 * object by reference.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * User settings data model.
 */

public class ScUserSettingsModel {

    @SerializedName("privacy")
    public ScUserPrivacyModel privacy;

    public ScUserSettingsModel(ScUserPrivacyModel privacy) {
        this.privacy = privacy;
    }
}
