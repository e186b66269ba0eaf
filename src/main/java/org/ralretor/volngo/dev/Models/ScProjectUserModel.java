/*
 * Gson-mapped project user with a master flag, picture, display name, id, two emails and two
 * phones.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScProjectUserModel {
    @SerializedName("is_master")
    public boolean is_master;
    @SerializedName("profile_pic_uri")
    public String profile_pic_uri;
    @SerializedName("display_name")
    public String display_name;
    /**
     * Reads 0 when the key is absent, which can't be told apart from an id of 0.
     */
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("email")
    public String email;
    @SerializedName("other_email")
    public String other_email;
    @SerializedName("phone")
    public String phone;
    @SerializedName("other_phone")
    public String other_phone;
}
