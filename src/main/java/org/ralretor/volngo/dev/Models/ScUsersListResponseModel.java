/*
 * Gson-mapped users list response, where success, status and message describe the call, next,
 * recordsPerPage and totalRecords carry paging data, and users holds the entries.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScUsersListResponseModel {
    @SerializedName("success")
    public boolean success;

    @SerializedName("next")
    public boolean next;

    @SerializedName("recordsPerPage")
    public int recordsPerPage;

    @SerializedName("totalRecords")
    public int totalRecords;

    @SerializedName("message")
    public String message;

    @SerializedName("status")
    public int status;

    @SerializedName("users")
    public ArrayList<ScUserModel> users;
}
