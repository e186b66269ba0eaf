/*
 * Holds a configuration object read from JSON: the user id and username, the corp name, a logo,
 * signup methods, extra text, signup title and subtitle maps and two feature flags.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScConfigModel {
    @SerializedName("user_id")
    public int user_id;
   @SerializedName("username")
    public String username;
    @SerializedName("corp_name")
    public String corp_name;;
    @SerializedName("signup_methods")
    public ArrayList<String> signup_methods;
    @SerializedName("logo_uri")
    public String logo_uri;
    @SerializedName("source")
    public String source;
    @SerializedName("extra_txt")
    public String extra_txt;
    /**
     * can_redeem_rewards and linkaccount_redirect are primitives, so both read as false when their
     * keys are absent.
     */
    @SerializedName("can_redeem_rewards")
    public boolean can_redeem_rewards;
    /**
     * Title and subtitle are read as string-to-string maps whose keys come straight from the JSON;
     * a missing key leaves the map null.
     */
    @SerializedName("app_signup_title")
    public HashMap<String, String> app_signup_title;
    @SerializedName("app_signup_subtitle")
    public HashMap<String, String> app_signup_subtitle;
    @SerializedName("linkaccount_redirect")
    public boolean linkaccount_redirect;
}
