package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Users keyed by their public id, as a JSON object; an absent "users" key stays null.
 */
public class ScCheckinsUsersByPublicIdResponseModel {
    @SerializedName("users")
    public HashMap<String, ScUserModel> users;
}
