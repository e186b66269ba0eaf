/*
 * Gson-mapped string map under data, which is null when missing.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ScRewardsHasNewResponseModel {
    @SerializedName("data")
    public HashMap<String, String> data;
}
