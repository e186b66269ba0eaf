package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * The enquiry contact of a job or event. Any missing key leaves its field null.
 */
public class ScContactDetailsModel {
    @SerializedName("name")
    public String name;

    @SerializedName("phone")
    public String phone;

    @SerializedName("email")
    public String email;
}
