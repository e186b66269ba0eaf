/*
 * Gson target for one event record: scalar details, attendance counts, location, and nested
 * contact, organisation and media objects, each field bound to its JSON key by @SerializedName.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScEventModel {
    /**
     * The primitive int and boolean fields fall back to 0 or false when the JSON omits the key, so
     * an absent count reads the same as a real zero.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("status")
    public String status;
    /**
     * Dates stay as raw strings; nothing in this class parses them.
     */
    @SerializedName("overall_start_date")
    public String overall_start_date;
    @SerializedName("overall_end_date")
    public String overall_end_date;
    @SerializedName("total_quota")
    public int total_quota;
    @SerializedName("attend_status")
    public String attend_status;
    @SerializedName("going_count")
    public int going_count;
    @SerializedName("not_going_count")
    public int not_going_count;
    @SerializedName("interested_count")
    public int interested_count;

    @SerializedName("is_quota_unlimited")
    public boolean is_quota_unlimited;
    @SerializedName("address")
    public String address;
    @SerializedName("lat_long")
    public ScLatLongModel lat_long;

    @SerializedName("contact_details")
    public ScContactDetailsModel contact_details;
    @SerializedName("ngo")
    public ScNgoModel ngo;
    @SerializedName("media")
    public ScMediaModel media;
    @SerializedName("secondary_media")
    public ScMediaModel secondary_media;
    @SerializedName("source")
    public String source;

}
