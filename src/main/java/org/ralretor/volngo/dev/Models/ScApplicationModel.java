/*
 * Gson model of one job application: applicant details, status, chosen sessions and schedules, and
 * the related job, organisation, user and children. child_applications holds items of this same
 * type, so one application can nest further applications. extra_detail and checklist are
 * LinkedHashMaps, so Gson keeps the JSON key order when reading them.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ScApplicationModel {

	/**
	 * Single-letter codes; this class itself never compares them or assigns them.
	 */
	public static final String TYPE_INDIVIDUAL = "I";
	public static final String TYPE_GROUP_LEADER = "G";
	public static final String TYPE_GROUP_CHILD = "C";

	@SerializedName("id")
	public int id;

	@SerializedName("job_id")
	public int job_id;

	@SerializedName("user_id")
	public int user_id;

	@SerializedName("type")
	public String type;

	@SerializedName("source")
	public String source;

	@SerializedName("first_name")
	public String first_name;

	@SerializedName("last_name")
	public String last_name;

	@SerializedName("display_name")
	public String display_name;

	@SerializedName("phone")
	public String phone;

	@SerializedName("email")
	public String email;

	@SerializedName("status")
	public String status;

	@SerializedName("extra_detail")
	public LinkedHashMap<String, Object> extra_detail;

	@SerializedName("can_edit")
	public boolean can_edit;

	/**
	 * Both maps are keyed by string, one to session lists and one to schedule id lists.
	 * chosen_sessions_order is a separate list of strings.
	 */
	@SerializedName("chosen_sessions")
	public HashMap<String, ArrayList<ScSessionModel>> chosen_sessions;

	@SerializedName("chosen_schedule_ids")
	public HashMap<String, ArrayList<Integer>> chosen_schedule_ids;

	@SerializedName("chosen_sessions_order")
	public ArrayList<String> chosen_sessions_order;

	@SerializedName("max_children")
	public int max_children;

	@SerializedName("child_applications")
	public ArrayList<ScApplicationModel> child_applications;

	@SerializedName("job")
	public ScJobModel job;

	@SerializedName("ngo")
	public ScNgoModel ngo;

	@SerializedName("member_of")
	public ArrayList<ScNgoModel> member_of;

	@SerializedName("user")
	public ScUserModel user;

	@SerializedName("children")
	public ArrayList<ScUserModel> children;

	@SerializedName("remarks")
	public String remarks;

	@SerializedName("tags")
	public ArrayList<String> tags;

	@SerializedName("custom_settings")
	public ScCustomSettingsModel custom_settings;

	@SerializedName("checklist")
	public LinkedHashMap<String, Object> checklist;
}
