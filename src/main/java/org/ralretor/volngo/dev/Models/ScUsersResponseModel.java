/*
 * Gson-mapped response that holds a list of project users under "users" and a data object under
 * "data".
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScUsersResponseModel {
    @SerializedName("users")
    public ArrayList<ScProjectUserModel> users;

    @SerializedName("data")
    public ScUsersDataModel data;
}
