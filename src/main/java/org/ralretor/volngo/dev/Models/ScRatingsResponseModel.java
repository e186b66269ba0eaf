/*
 * One Gson-mapped shape for rating responses, holding jobs, application settings, rating
 * templates, per-user info and ratings by key, averages, and message, status and success.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScRatingsResponseModel {
    @SerializedName("jobs")
    public ArrayList<ScJobModel> jobs;
    /**
     * Map keys are JSON object keys, so a numeric key arrives as a String such as "42".
     */
    @SerializedName("post_applications")
    public HashMap<String, ScApplicationFormSettingsModel> post_applications;
    @SerializedName("ngo_rating_template")
    public ArrayList<ScUserRatingTemplateModel> ngo_rating_template;
    @SerializedName("user_rating_template")
    public ArrayList<ScUserRatingTemplateModel> user_rating_template;
    @SerializedName("user_ratings_infos")
    public HashMap<String, ScUserRatingsInfosModel> user_ratings_infos;
    @SerializedName("user_average_ratings")
    public ScUserAverageRatingsModel user_average_ratings;
    @SerializedName("user_ratings")
    public HashMap<String, ArrayList<ScUserRatingsModel>> user_ratings;
    @SerializedName("message")
    public String message;
    /**
     * status reads 0 and success reads false when absent.
     */
    @SerializedName("status")
    public int status;
    @SerializedName("success")
    public boolean success;
}
