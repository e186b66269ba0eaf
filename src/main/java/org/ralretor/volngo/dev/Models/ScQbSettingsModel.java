/*
 * Gson-mapped chat endpoint, API endpoint and qb_turnserver strings, each null when absent.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScQbSettingsModel {
    @SerializedName("qb_chat_endpoint")
    public String qb_chat_endpoint;
    @SerializedName("qb_api_endpoint")
    public String qb_api_endpoint;
    @SerializedName("qb_turnserver")
    public String qb_turnserver;

}
