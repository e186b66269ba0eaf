/*
 * Gson-mapped age range; missing bounds read 0, and nothing checks that min is at most max.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScPreferredAgeModel {
    @SerializedName("min")
    public int min;
    @SerializedName("max")
    public int max;
}
