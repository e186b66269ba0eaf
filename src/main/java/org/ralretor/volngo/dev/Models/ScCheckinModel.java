/*
 * Represents one check-in row as Gson reads it: ids, expected and confirmed start and end times,
 * actual check-in and check-out times, who confirmed it, the user's names and picture, schedule
 * titles and logbook items. The plain checked field has no annotation; Gson maps it by its own
 * name and it reads as false when the JSON lacks it. Primitive ids and flags read as 0 or false
 * when absent; all other fields stay null.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ScCheckinModel {
    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("source")
    public String source;
    @SerializedName("job_id")
    public int job_id;
    @SerializedName("status")
    public String status;
    @SerializedName("parent_application_id")
    public int parent_application_id;
    @SerializedName("expected_start_datetime")
    public String expected_start_datetime;
    @SerializedName("expected_end_datetime")
    public String expected_end_datetime;
    @SerializedName("confirmed_start_datetime")
    public String confirmed_start_datetime;
    @SerializedName("confirmed_end_datetime")
    public String confirmed_end_datetime;
    @SerializedName("start_date_key")
    public String start_date_key;
    @SerializedName("check_in_datetime")
    public String check_in_datetime;
    @SerializedName("check_out_datetime")
    public String check_out_datetime;
    @SerializedName("confirmed_by")
    public String confirmed_by;
    @SerializedName("confirmed_by_bio_id")
    public String confirmed_by_bio_id;
    @SerializedName("member_of")
    public ArrayList<ScNgoModel> member_of;
    @SerializedName("first_name")
    public String first_name;
    @SerializedName("full_name")
    public String full_name;
    @SerializedName("last_name")
    public String last_name;
    @SerializedName("profile_pic_uri")
    public String profile_pic_uri;
    @SerializedName("job_name")
    public String job_name;
    @SerializedName("schedule_title")
    public String schedule_title;
    @SerializedName("schedule_title_display")
    public String schedule_title_display;
    /**
     * is_custom_user is a String rather than a boolean, so it has to be compared as text.
     */
    @SerializedName("is_custom_user")
    public String is_custom_user;
    @SerializedName("has_comment")
    public boolean has_comment;
    @SerializedName("can_add_comment")
    public boolean can_add_comment;
    /**
     * Values are Object, so Gson yields nested maps, lists, strings, doubles or booleans depending
     * on the JSON.
     */
    @SerializedName("logbook_items")
    public LinkedHashMap<String, Object> logbook_items;
    /**
     * Holds a selection state; it has no key annotation and is false until set.
     */
    public boolean checked;

    /**
     * Builds a local entry from just the date key and the two times; every other field stays null,
     * 0 or false.
     */
    public ScCheckinModel (String startDateKey, String checkInDateTime, String checkOutDateTime) {
        this.start_date_key = startDateKey;
        this.check_in_datetime = checkInDateTime;
        this.check_out_datetime = checkOutDateTime;
    }
}
