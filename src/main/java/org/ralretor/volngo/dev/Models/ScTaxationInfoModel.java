/*
 * Gson-mapped charity flag, false when absent, and a taxation number string.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScTaxationInfoModel{

    @SerializedName("certified_charity")
    public boolean certified_charity;

    @SerializedName("taxation_number")
    public String taxation_number;
}
