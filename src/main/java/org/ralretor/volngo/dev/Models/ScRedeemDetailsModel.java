/*
 * Gson reads only the key matching N600003 and ignores any other keys.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScRedeemDetailsModel {
    @SerializedName("N600003")
    public ScRedeemDetailsNgoModel N600003;
}
