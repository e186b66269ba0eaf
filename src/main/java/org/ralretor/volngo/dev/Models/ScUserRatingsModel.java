/*
 * Gson-mapped stored rating with a key, a creation string, a score, an extras list, a comment and
 * a share option.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * User rating data model.
 */

public class ScUserRatingsModel{

    @SerializedName("key_id")
    public String key_id;

    @SerializedName("created")
    public String created;

    @SerializedName("rating")
    public Integer rating;

    @SerializedName("extras")
    public ArrayList<String> extras;

    /**
     * Gson matches keys case-sensitively, so OTHERS_COMMENT and others_comment fill separate
     * fields, and either may be null.
     */
    @SerializedName("OTHERS_COMMENT")
    public String OTHERS_COMMENT;

    @SerializedName("others_comment")
    public String others_comment;

    @SerializedName("share_option")
    public Integer share_option;
}
