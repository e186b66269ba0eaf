/*
 * Gson target for a plain reply with a success flag, a numeric status and a message; absent keys
 * leave false, 0 and null.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScGenericResponseModel {

    @SerializedName("success")
    public boolean success;
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;


}
