/*
 * Gson-mapped message string lists grouped by key, one map for volunteers and one for NGOs.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ScMessageSettingsModel {
    /**
     * LinkedHashMap keeps the keys in the order the JSON sent them.
     */
    @SerializedName("volunteer_messages")
    public LinkedHashMap<String, ArrayList<String>> volunteer_messages;
    @SerializedName("ngo_messages")
    public LinkedHashMap<String, ArrayList<String>> ngo_messages;
}
