/*
 * Wraps a response whose "data" array Gson turns into a list of ScBeaconRegionModel entries.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScBeaconsResponseModel {
    @SerializedName("data")
    public ArrayList<ScBeaconRegionModel> data;
}
