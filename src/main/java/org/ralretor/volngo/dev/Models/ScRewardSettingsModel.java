/*
 * Wraps a free-form RewardSettings map, and Gson turns its JSON numbers into Double values.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ScRewardSettingsModel {
    @SerializedName("RewardSettings")
    public Map<String, Object> RewardSettings;
}
