/*
 * Gson target pairing a string under k with a list of ScKeyValueModel entries under v; either
 * stays null when its key is absent.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScDistrictAreaModel {

    @SerializedName("k")
    public String k;
    @SerializedName("v")
    public ArrayList<ScKeyValueModel> v;




}
