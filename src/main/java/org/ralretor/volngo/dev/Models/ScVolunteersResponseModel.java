/*
 * Gson-mapped response whose only field is the volunteer list under "users".
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScVolunteersResponseModel {
    @SerializedName("users")
    public ArrayList<ScUserModel> users;
}
