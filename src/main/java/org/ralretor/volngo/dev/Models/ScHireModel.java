/*
 * Gson target for one hire record, holding job and applicant details, schedule labels, check-ins,
 * free-form maps, and nested job and organisation objects. Ids and counts are primitives that
 * default to 0 when missing; every other field defaults to null.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ScHireModel {

    @SerializedName("job_id")
    public int job_id;
    @SerializedName("job_name")
    public String job_name;
    @SerializedName("ngo_name")
    public String ngo_name;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("application_id")
    public int application_id;
    @SerializedName("status")
    public String status;
    @SerializedName("expected_start_datetime")
    public String expected_start_datetime;
    @SerializedName("expected_end_datetime")
    public String expected_end_datetime;
    /**
     * This is an int count, whereas ScHireGetResponseModel binds the same key to a list, so JSON
     * that gives a list at this key will not parse into this class.
     */
    @SerializedName("pending_checkins")
    public int pending_checkins;

    @SerializedName("id")
    public int id;
    @SerializedName("first_name")
    public String first_name;
    @SerializedName("last_name")
    public String last_name;
    @SerializedName("full_name")
    public String full_name;
    @SerializedName("profile_pic_uri")
    public String profile_pic_uri;
    @SerializedName("phone")
    public String phone;

    @SerializedName("source")
    public String source;
    @SerializedName("remarks")
    public String remarks;

    @SerializedName("is_custom_user")
    public String is_custom_user;

    @SerializedName("job")
    public ScJobModel job;


    @SerializedName("start_date_key")
    public String start_date_key;
    @SerializedName("schedule_title")
    public String schedule_title;
    @SerializedName("schedule_title_display")
    public String schedule_title_display;
    @SerializedName("checkins")
    public ArrayList<ScCheckinModel> checkins;
    /**
     * This is a plain HashMap, so iterating logbook_items does not follow the JSON key order.
     */
    @SerializedName("logbook_items")
    public HashMap<String,Object> logbook_items;
    /**
     * Declared as a LinkedHashMap, so Gson builds one and the keys keep their JSON order; nested
     * values arrive as Gson's own maps, lists, strings, booleans or Doubles.
     */
    @SerializedName("extra_detail")
    public LinkedHashMap<String,Object> extra_detail;
    @SerializedName("member_of")
    public ArrayList<ScNgoModel> member_of;
    @SerializedName("tags")
    public ArrayList<String> tags;
    @SerializedName("checklist")
    public LinkedHashMap<String,Object> checklist;
    @SerializedName("ngo")
    public ScNgoModel ngo;



}
