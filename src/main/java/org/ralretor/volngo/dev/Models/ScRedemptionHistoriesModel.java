/*
 * Gson-mapped history row where every field, including impact_hours and the k and v pair, stays an
 * unparsed String.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScRedemptionHistoriesModel {
    @SerializedName("record_date")
    public String record_date;
    @SerializedName("record_type")
    public String record_type;
    @SerializedName("impact_hours")
    public String impact_hours;
    @SerializedName("k")
    public String k;
    @SerializedName("v")
    public String v;
}
