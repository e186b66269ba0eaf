/*
 * Gson-mapped user profile with identity and contact strings, a map of extra details and a nested
 * social CV.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * User profile data model.
 */

public class ScUserProfileModel {

    /**
     * Primitive int, so 0 when the key is missing.
     */
    @SerializedName("user_id")
    public int user_id;

    @SerializedName("username")
    public String username;

    @SerializedName("display_name")
    public String display_name;

    @SerializedName("external_id")
    public String external_id;

    @SerializedName("profile_pic_uri")
    public String profile_pic_uri;

    @SerializedName("dob")
    public String dob;

    @SerializedName("first_name")
    public String first_name;

    @SerializedName("last_name")
    public String last_name;

    @SerializedName("locale")
    public String locale;

    @SerializedName("gender")
    public String gender;

    @SerializedName("member_since")
    public String member_since;

    @SerializedName("email")
    public String email;

    @SerializedName("other_email")
    public String other_email;

    @SerializedName("other_phone")
    public String other_phone;

    @SerializedName("phone")
    public String phone;

    @SerializedName("district")
    public String district;

    /**
     * The outer HashMap loses key order, but each inner LinkedHashMap keeps the JSON order of its
     * entries, and values use Gson default types, so numbers arrive as Double.
     */
    @SerializedName("extra_detail")
    public HashMap<String, LinkedHashMap<String, Object>> extra_detail;

    /**
     * Null when absent, and otherwise holds performances, preferences and experiences.
     */
    @SerializedName("social_cv")
    public ScUserSocialCvModel social_cv;
}
