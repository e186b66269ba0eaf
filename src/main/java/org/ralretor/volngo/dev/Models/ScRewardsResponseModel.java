/*
 * Gson-mapped rewards response with items, point totals by key, total impacts, point sources,
 * redemption histories and the user's redemptions.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class ScRewardsResponseModel {
    @SerializedName("data")
    public ArrayList<ScRewardsItemModel> data;
    /**
     * Values are Double, and total_impacts is null rather than 0 when absent.
     */
    @SerializedName("total_points")
    public Map<String, Double> total_points;
    @SerializedName("total_impacts")
    public Double total_impacts;
    @SerializedName("point_sources")
    public Map<String, ScRewardSettingsModel> point_sources;
    @SerializedName("redemptions_histories")
    public ArrayList<ScRedemptionHistoriesModel> redemptions_histories;
    /**
     * Uses the same item type as data.
     */
    @SerializedName("user_redemptions")
    public ArrayList<ScRewardsItemModel> user_redemptions;
}
