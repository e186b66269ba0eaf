/*
 * Gson-mapped min and max integers with a unit string; nothing here checks that min does not
 * exceed max.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScServiceHoursModel {
    @SerializedName("min")
    public int min;
    @SerializedName("max")
    public int max;
    @SerializedName("unit")
    public String unit;
}
