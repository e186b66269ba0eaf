/*
 * Gson target for one job record, holding its text, status, quota, dates, application state,
 * schedules, tags and media, plus nested organisation, partner and settings objects. Most fields
 * are bound to a JSON key by @SerializedName, and a block of plain String fields sits alongside
 * them with no annotation. Primitive ints and booleans default to 0 or false when their key is
 * absent, so missing data cannot be told apart from a real zero or false. Object fields default to
 * null.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScJobModel {
    @SerializedName("id")
    public int id;
    @SerializedName("source")
    public String source;

    @SerializedName("name")
    public String name;
    @SerializedName("object_type")
    public String object_type;
    @SerializedName("description")
    public String description;
    @SerializedName("address")
    public String address;
    @SerializedName("status")
    public String status;
    /**
     * Static, so Gson neither reads nor writes it; comparing with STATUS_CURRENT.equals(status)
     * works against the status field and also copes with a null status.
     */
    public static final String STATUS_CURRENT="CURRENT";
    @SerializedName("featured")
    public int featured;
    @SerializedName("is_free")
    public boolean is_free;
    @SerializedName("is_quota_unlimited")
    public boolean is_quota_unlimited;
    @SerializedName("fee_details")
    public String fee_details;
    @SerializedName("apply_by_group")
    public boolean apply_by_group;
    @SerializedName("max_children")
    public int max_children;
    @SerializedName("is_location_any")
    public boolean is_location_any;
    @SerializedName("is_member_only")
    public boolean is_member_only;
    @SerializedName("need_report_time")
    public boolean need_report_time;
    @SerializedName("can_approve_in_mobile")
    public boolean can_approve_in_mobile;
    @SerializedName("can_apply")
    public boolean can_apply;
    /**
     * available_quota, total_quota and remaining_quota are three separate server values, and
     * nothing here derives one from another.
     */
    @SerializedName("available_quota")
    public int available_quota;
    @SerializedName("required_assoc_member")
    public boolean required_assoc_member;
    @SerializedName("total_quota")
    public int total_quota;
    @SerializedName("remaining_quota")
    public int remaining_quota;
    /**
     * Every date and time in this class is kept as a raw string and never parsed here.
     */
    @SerializedName("start_datetime")
    public String start_datetime;
    @SerializedName("end_datetime")
    public String end_datetime;
    @SerializedName("application_start_date")
    public String application_start_date;
    @SerializedName("application_end_date")
    public String application_end_date;
    @SerializedName("overall_start_date")
    public String overall_start_date;
    @SerializedName("overall_end_date")
    public String overall_end_date;
    @SerializedName("remarks")
    public String remarks;
    @SerializedName("reserved_for")
    public ArrayList<ScNgoModel> reserved_for;
    @SerializedName("recognized_by")
    public ArrayList<ScRecognizedByModel> recognized_by;

    @SerializedName("volunteer_count")
    public int volunteer_count;
    @SerializedName("waiting_count")
    public int waiting_count;


    @SerializedName("bookmark_id")
    public String bookmark_id;
    @SerializedName("application_status")
    public String application_status;
    @SerializedName("application_details_items")
    public ArrayList<String> application_details_items;
    @SerializedName("application_uri")
    public String application_uri;

    @SerializedName("custom_settings")
    public ScCustomSettingsModel custom_settings;



    //display fields
    public String appPeriodText;
    /**
     * These display strings have no annotation and are not transient, so Gson still maps them
     * under their Java names, such as serviceHoursText; no code shown here sets them, so they stay
     * null until something assigns them.
     */
    public String serviceHoursText;
    public String statusText;
    public String remainingQuotaText;
    public String totalQuotaText;
    public String preferredAgeText;
    public String locationsText;
    public String periodText;

    @SerializedName("hire_count")
    public int hire_count;
    @SerializedName("pending_applications")
    public int pending_applications;
    @SerializedName("pending_checkins")
    public int pending_checkins;
    @SerializedName("is_delegated")
    public boolean is_delegated;
    @SerializedName("lat_long")
    public ScLatLongModel lat_long;
    @SerializedName("ngo")
    public ScNgoModel ngo;

    @SerializedName("partners")
    public ArrayList<ScPartnersModel> partners;
    /**
     * Unlike the list fields, schedules is a plain array, so its length is fixed once parsed and
     * it has no add or remove.
     */
    @SerializedName("schedules")
    public ScSchedulesModel[] schedules;
    /**
     * schedule_groups and schedules_display are HashMaps, so iterating them does not follow JSON
     * key order; schedule_groups_order arrives as a separate list of strings.
     */
    @SerializedName("schedule_groups")
    public HashMap<String,ScSchedulesDisplayModel> schedule_groups;
    @SerializedName("schedule_groups_order")
    public ArrayList<String> schedule_groups_order;
    @SerializedName("schedules_display")
    public HashMap<String,ScSchedulesDisplayModel> schedules_display;
    @SerializedName("schedule_rules")
    public HashMap<String,ScScheduleRulesModel> schedule_rules;
    @SerializedName("schedule_tabs")
    public ArrayList<ScScheduleTabsModel> schedule_tabs;


    /**
     * A job can hold further ScJobModel entries here, so the shape nests as deep as the JSON goes.
     */
    @SerializedName("jobs")
    public ArrayList<ScJobModel> jobs;
    @SerializedName("partner_ngos")
    public ArrayList<ScNgoModel> partner_ngos;
    @SerializedName("contact_details")
    public ScContactDetailsModel contact_details;
    @SerializedName("locations")
    public ArrayList<String> locations;
    @SerializedName("media")
    public ScMediaModel media;
    @SerializedName("theme")
    public String theme;





    /**
     * The JSON key job_settings maps to the camel-case field jobSettings, so renaming the Java
     * field is harmless but changing the annotation breaks parsing.
     */
    @SerializedName("job_settings")
    public ScApplicationSettingsModel jobSettings;






    @SerializedName("ref_code")
    public String ref_code;
    @SerializedName("ChecklistSettings")
    public ArrayList<ScNameTypeModel> ChecklistSettings;

    /**
     * Each tag family arrives as its own list of strings and is null when its key is absent.
     */
    @SerializedName("tags")
    public ArrayList<String> tags;
    @SerializedName("tags_causes")
    public ArrayList<String> tags_causes;
    @SerializedName("tags_sdgoals")
    public ArrayList<String> tags_sdgoals;
    @SerializedName("tags_roles")
    public ArrayList<String> tags_roles;
    @SerializedName("tags_recipients")
    public ArrayList<String> tags_recipients;
    @SerializedName("tags_applicant")
    public ArrayList<String> tags_applicant;
    @SerializedName("requirements_and_commitments_items")
    public ArrayList<String> requirements_and_commitments_items;
    @SerializedName("required_skills_items")
    public ArrayList<String> required_skills_items;
    @SerializedName("preferred_age")
    public ScPreferredAgeModel preferred_age;
    @SerializedName("service_hours")
    public ScServiceHoursModel service_hours;

}
