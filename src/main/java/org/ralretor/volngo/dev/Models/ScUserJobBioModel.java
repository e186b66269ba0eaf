/*
 * Gson-mapped job history entry for a user, with ids, names, status text, datetimes, hour totals,
 * an edit flag and nested redeem details.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

/**
 * User job biography part data model.
 */

public class ScUserJobBioModel{

    @SerializedName("job_id")
    public int job_id;

    @SerializedName("job_name")
    public String job_name;

    @SerializedName("status")
    public String status;

    @SerializedName("status_msg")
    public String status_msg;

    @SerializedName("id")
    public int id;

    @SerializedName("start_datetime")
    public String start_datetime;

    @SerializedName("end_datetime")
    public String end_datetime;

    /**
     * Hour totals arrive as strings, so any arithmetic on them needs parsing first.
     */
    @SerializedName("total_expected_hours")
    public String total_expected_hours;

    @SerializedName("total_hours")
    public String total_hours;

    @SerializedName("ngo_id")
    public int ngo_id;

    @SerializedName("ngo_name")
    public String ngo_name;

    @SerializedName("job_type")
    public String job_type;

    @SerializedName("job_length")
    public String job_length;

    @SerializedName("show_collect_btn")
    public boolean show_collect_btn;

    /**
     * LinkedHashMap keeps the JSON key order, and Gson fills Object values with its default types,
     * so a number such as 3 arrives as Double 3.0 and a nested object arrives as a map.
     */
    @SerializedName("summary")
    public LinkedHashMap<String, Object> summary;

    @SerializedName("redeem_details")
    public ScRedeemDetailsModel redeem_details;

    /**
     * Boxed Boolean, so null when absent, unlike show_collect_btn, which defaults to false.
     */
    @SerializedName("can_edit")
    public Boolean can_edit;

    @SerializedName("link_key")
    public String link_key;
}
