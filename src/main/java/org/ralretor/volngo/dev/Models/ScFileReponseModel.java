/*
 * Gson target that reads the data key into a flat map of string keys to string values.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ScFileReponseModel {

    @SerializedName("data")
    public HashMap<String,String> data;
}
