/*
 * Gson target holding a plain list of strings from the data key.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScJobsQueryResponseModel {
    @SerializedName("data")
    public ArrayList<String> data;




}
