/*
 * Single social_cv privacy flag, set either by Gson from JSON or by the constructor.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * User privacy part data model.
 */

public class ScUserPrivacyModel {

    @SerializedName("social_cv")
    public boolean social_cv;

    public ScUserPrivacyModel(boolean social_cv) {
        this.social_cv = social_cv;
    }
}
