/*
 * Gson-mapped profile response, where success, status and message describe the call and profile
 * holds the user's profile data.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScUsersProfileResponseModel {
    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("status")
    public int status;

    @SerializedName("profile")
    public ScUserProfileModel profile;
}
