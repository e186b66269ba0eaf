/*
 * Gson-mapped redeem status: a can_redeem flag, whole redeem hours and the last redeem time as
 * text.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScRedeemDetailsNgoModel {
    @SerializedName("can_redeem")
    public boolean can_redeem;
    /**
     * A missing key reads as 0.
     */
    @SerializedName("redeem_hours")
    public int redeem_hours;

    @SerializedName("last_redeem_datetime")
    public String last_redeem_datetime;
}
