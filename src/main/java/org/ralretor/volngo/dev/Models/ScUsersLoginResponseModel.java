package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The answer of the users calls (login, signup, link, edit, refresh and the like). A key absent
 * from the JSON leaves its field null; sub-user lists come in users.
 */
public class ScUsersLoginResponseModel {
    @SerializedName("message")
    public String message;

    @SerializedName("token")
    public String token;

    @SerializedName("api_endpoint")
    public String api_endpoint;

    @SerializedName("user")
    public ScUserModel user;

    @SerializedName("users")
    public ArrayList<ScUserModel> users;
}
