/*
 * Response for check-in listings: rows under data, a summary, and related hires, jobs, users and
 * parent applications.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScCheckinsResponseModel {
    @SerializedName("data")
    public ArrayList<ScCheckinModel> data;
    @SerializedName("summary")
    public ScSummaryModel summary;
    @SerializedName("hires")
    public ArrayList<ScHireModel> hires;
    @SerializedName("jobs")
    public ArrayList<ScJobModel> jobs;
    /**
     * The map is keyed by Integer, so Gson converts each JSON object key to a number, and a
     * non-numeric key makes parsing fail.
     */
    @SerializedName("parent_applications")
    public HashMap<Integer, ScApplicationModel> parent_applications;
    @SerializedName("users")
    public ArrayList<ScUserModel> users;
}
