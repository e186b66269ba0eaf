/*
 * Gson-mapped totals for ratings and hours, held as boxed Double values that stay null when
 * absent.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScUserPerformancesModel{

    @SerializedName("total_ratings")
    public Double total_ratings;

    @SerializedName("total_hours")
    public Double total_hours;

    @SerializedName("ngo_total_hours")
    public Double ngo_total_hours;
}
