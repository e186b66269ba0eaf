/*
 * Gson-mapped pairing of a user with a job, plus an is_new flag that is false when absent.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScUserRatingsInfosModel {

    @SerializedName("is_new")
    public boolean is_new;

    @SerializedName("user")
    public ScUserModel user;

    @SerializedName("job")
    public ScJobModel job;
}
