/*
 * Gson-mapped registration details, with the number kept as a String so leading zeros survive.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScRegistrationInfoModel {
    @SerializedName("registered_category")
    public String registered_category;
    @SerializedName("registration_number")
    public String registration_number;
}
