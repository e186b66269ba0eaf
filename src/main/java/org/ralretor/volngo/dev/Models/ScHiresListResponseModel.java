/*
 * Gson target holding a list of ScHireModel under hires and a list of ScApplicationModel under
 * applications; each is null when its key is missing.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScHiresListResponseModel {

    @SerializedName("hires")
    public ArrayList<ScHireModel> hires;

    @SerializedName("applications")
    public ArrayList<ScApplicationModel> applications;



}
