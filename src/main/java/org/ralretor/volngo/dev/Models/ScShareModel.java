package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * One element of ScSharesResponseModel.shares. job stays null if absent.
 */
public class ScShareModel {
    @SerializedName("job")
    public ScJobModel job; //retrieve full job object
}
