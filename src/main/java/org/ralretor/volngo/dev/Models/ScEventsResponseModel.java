/*
 * Gson target for an events reply that may carry a list under events, a single record under event,
 * or both; whichever key is not sent leaves its field null.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScEventsResponseModel {

    @SerializedName("success")
    public boolean success;
    @SerializedName("next")
    public boolean next;
    @SerializedName("events")
    public ArrayList<ScEventModel> events;

    @SerializedName("event")
    public ScEventModel event;



}
