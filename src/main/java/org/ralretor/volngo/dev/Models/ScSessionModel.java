/*
 * Gson-mapped session record that combines flat string fields, such as datetimes, a date key, a
 * type and a source, with nested job, NGO and custom settings objects.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Session data model.
 */

public class ScSessionModel {

    @SerializedName("status")
    public String status;

    @SerializedName("id")
    public int id;

    @SerializedName("start_datetime")
    public String start_datetime;

    @SerializedName("end_datetime")
    public String end_datetime;

    @SerializedName("schedule_title_display")
    public String schedule_title_display;

    @SerializedName("location")
    public String location;

    @SerializedName("start_date_key")
    public String start_date_key;

    @SerializedName("type")
    public String type;

    /**
     * Primitive boolean, so a missing key reads as false.
     */
    @SerializedName("is_timesheet_based")
    public boolean is_timesheet_based;

    /**
     * Nested objects stay null when their keys are absent, so callers must check them before
     * dereferencing.
     */
    @SerializedName("job")
    public ScJobModel job;

    @SerializedName("ngo")
    public ScNgoModel ngo;

    @SerializedName("custom_settings")
    public ScCustomSettingsModel custom_settings;

    @SerializedName("source")
    public String source;
}
