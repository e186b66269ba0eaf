/*
 * Gson-mapped planner listing: an ordered list of strings and sessions grouped by string key.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScPlannersListResponseModel {
    @SerializedName("sort_order")
    public ArrayList<String> sort_order;
    /**
     * HashMap does not keep the key order the JSON sent.
     */
    @SerializedName("sessions")
    public HashMap<String, ArrayList<ScSessionModel>> sessions;
}
