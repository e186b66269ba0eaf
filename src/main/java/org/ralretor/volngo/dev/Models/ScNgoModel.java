/*
 * Gson-mapped NGO profile, with flat fields and nested objects for registration, taxation,
 * contact, other details, settings and media. Primitive fields fall back to 0 or false when their
 * key is missing, so a missing flag reads the same as a false one. Object and string fields fall
 * back to null.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScNgoModel {
    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("username")
    public String username;
    @SerializedName("is_se")
    public boolean is_se;
    @SerializedName("is_published")
    public boolean is_published;
    @SerializedName("is_csr_approved")
    public boolean is_csr_approved;
    @SerializedName("name")
    public String name;
    @SerializedName("service_areas")
    public String service_areas;
    /**
     * year_founded and total_staff are Strings, so no numeric parsing happens here.
     */
    @SerializedName("year_founded")
    public String year_founded;
    @SerializedName("total_staff")
    public String total_staff;
    @SerializedName("theme")
    public String theme;
    @SerializedName("registration_info")
    public ScRegistrationInfoModel registration_info;
    @SerializedName("taxation_info")
    public ScTaxationInfoModel taxation_info;
    @SerializedName("contact_info")
    public ScContactInfoModel contact_info;
    @SerializedName("other_info")
    public ScOtherInfoModel other_info;
    @SerializedName("settings")
    public ScNgoSettingsModel settings;
    @SerializedName("media")
    public ScMediaModel media;
    @SerializedName("logo_uri")
    public String logo_uri;
    /**
     * Reuses the contact info type, so parent is read with the same keys as contact_info.
     */
    @SerializedName("parent")
    public ScContactInfoModel parent;
}
