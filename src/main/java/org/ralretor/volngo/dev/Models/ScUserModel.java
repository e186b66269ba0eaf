/*
 * Gson-mapped user record covering identity, contact details, flags, role and tag lists, and
 * nested auth, theme, preference, push and settings objects, plus string-keyed maps of related
 * jobs and NGOs. Fields are filled by deserialization, and setUserData can overwrite four of them
 * afterwards. Primitive fields default to 0 or false when a key is missing, while boxed and object
 * fields stay null.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * User data model.
 */

public class ScUserModel {

    /**
     * id and user_id come from separate keys, and a missing one reads as 0, which cannot be told
     * apart from a real 0.
     */
    @SerializedName("id")
    public int id;

    @SerializedName("provider_uid")
    public String provider_uid;

    @SerializedName("project_user_id")
    public String project_user_id;

    @SerializedName("user_id")
    public int user_id;

    @SerializedName("is_activated")
    public boolean is_activated;

    @SerializedName("can_create_users")
    public boolean can_create_users;

    @SerializedName("username")
    public String username;

    @SerializedName("full_name")
    public String full_name;

    @SerializedName("full_name_chi")
    public String full_name_chi;

    @SerializedName("display_name")
    public String display_name;

    @SerializedName("first_name")
    public String first_name;

    @SerializedName("last_name")
    public String last_name;

    /**
     * Boxed Integer, so login is null rather than 0 when absent.
     */
    @SerializedName("login")
    public Integer login;

    @SerializedName("dob")
    public String dob;

    /**
     * Defaults to 0 when absent, and nothing here derives it from dob.
     */
    @SerializedName("age")
    public int age;

    @SerializedName("is_late")
    public boolean is_late;

    @SerializedName("gender")
    public String gender;

    @SerializedName("external_id")
    public String external_id;

    @SerializedName("status")
    public String status;

    @SerializedName("locale")
    public String locale;

    @SerializedName("phone")
    public String phone;

    @SerializedName("sbr")
    public String sbr;

    @SerializedName("email")
    public String email;

    @SerializedName("other_email")
    public String other_email;

    @SerializedName("other_phone")
    public String other_phone;

    /**
     * Lists stay null, not empty, when their keys are absent.
     */
    @SerializedName("roles")
    public ArrayList<String> roles;

    @SerializedName("hires")
    public ArrayList<ScHireModel> hires;

    @SerializedName("tags")
    public ArrayList<String> tags;

    @SerializedName("emails")
    public ArrayList<String> emails;

    @SerializedName("phones")
    public ArrayList<String> phones;

    @SerializedName("profile_pic_uri")
    public String profile_pic_uri;

    @SerializedName("qr_code_uri")
    public String qr_code_uri;

    @SerializedName("source")
    public String source;

    /**
     * String-to-string map, and HashMap does not keep key order.
     */
    @SerializedName("source_name")
    public HashMap<String, String> source_name;

    @SerializedName("is_admin")
    public boolean is_admin;

    @SerializedName("is_on_device")
    public boolean is_on_device;

    @SerializedName("is_confirmed")
    public boolean is_confirmed;

    @SerializedName("checked")
    public boolean checked;

    @SerializedName("is_notified")
    public boolean is_notified;

    @SerializedName("is_dependent")
    public boolean is_dependent;

    @SerializedName("is_social_login")
    public boolean is_social_login;

    @SerializedName("is_saas")
    public boolean is_saas;

    @SerializedName("auth")
    public ScAuthModel auth;

    @SerializedName("member_since")
    public String member_since;

    @SerializedName("check_in_datetime")
    public String check_in_datetime;

    @SerializedName("theme_custom")
    public ScThemeModel theme_custom;

    @SerializedName("member_of")
    public ArrayList<ScNgoModel> member_of;

    @SerializedName("parent_application_id")
    public int parent_application_id;

    @SerializedName("parent_id")
    public int parent_id;

    @SerializedName("qb_id")
    public int qb_id;

    @SerializedName("users_assocs")
    public ArrayList<ScAssocsModel> users_assocs;

    @SerializedName("assocs")
    public ArrayList<ScAssocsModel> assocs;

    /**
     * Two-level map whose inner values use Gson default types, so numbers come back as Double and
     * nested objects as maps, and neither level keeps key order.
     */
    @SerializedName("extra_detail")
    public HashMap<String, HashMap<String, Object>> extra_detail;

    @SerializedName("preferences")
    public ScUserPreferencesModel preferences;

    @SerializedName("district")
    public String district;

    /**
     * Keyed by the property names of the JSON object, with values deserialized as full job and NGO
     * models.
     */
    @SerializedName("jobs")
    public HashMap<String,ScJobModel> jobs;

    @SerializedName("basic_info")
    public HashMap<String,ScNgoModel> basic_info;

    @SerializedName("can_set_new_password")
    public boolean can_set_new_password;

    @SerializedName("otp_active")
    public boolean otp_active;

    @SerializedName("is_invited")
    public boolean is_invited;

    @SerializedName("is_new")
    public boolean is_new;

    @SerializedName("push_settings")
    public ScPushSettingsModel push_settings;

    @SerializedName("qb_settings")
    public ScQbSettingsModel qb_settings;

    @SerializedName("settings")
    public ScUserSettingsModel settings;

    /**
     * Held as a string rather than a boolean, so callers compare text instead of testing a flag.
     */
    @SerializedName("is_custom_user")
    public String is_custom_user;

    /**
     * Overwrites only id, first_name, last_name and profile_pic_uri and leaves every other field
     * as it was, which is null or the default on a fresh instance.
     */
    public void setUserData(int id, String first_name, String last_name, String profile_pic_uri){
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.profile_pic_uri = profile_pic_uri;
    }
}
