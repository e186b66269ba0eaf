/*
 * Gson target pairing one ScHireModel with two lists of ScCheckinModel, one under
 * confirmed_checkins and one under pending_checkins.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScHireGetResponseModel {

    @SerializedName("hire")
    public ScHireModel hire;

    @SerializedName("confirmed_checkins")
    public ArrayList<ScCheckinModel> confirmed_checkins;
    /**
     * Here pending_checkins is a list, while ScHireModel reads the same JSON key as an int count.
     */
    @SerializedName("pending_checkins")
    public ArrayList<ScCheckinModel> pending_checkins;



}
