/*
 * Gson model of application settings: check-in and check-out messages as string maps, schedule
 * grouping, the after-apply message, display settings, extra terms and the submit URL. Four fields
 * share ScExtraFieldsModel, and each reads its own underscore-prefixed key.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScApplicationSettingsModel {

	@SerializedName("checkin_success")
	public HashMap<String, String> checkin_success;

	@SerializedName("checkout_success")
	public HashMap<String, String> checkout_success;

	@SerializedName("_scheduleGrouping")
	public ArrayList<ScScheduleGroupingModel> scheduleGrouping;

	@SerializedName("_afterApplyMessage")
	public ScAfterApplyMessageModel afterApplyMessage;

	@SerializedName("_extraFields")
	public ScExtraFieldsModel extraFields;

	@SerializedName("tableViewSettings")
	public ScDisplaySettingsModel tableViewSettings;

	/**
	 * Read from the capitalised key DisplaySettings. It is separate from tableViewSettings, though
	 * both use the same type.
	 */
	@SerializedName("DisplaySettings")
	public ScDisplaySettingsModel DisplaySettings;

	@SerializedName("_customFields")
	public ScExtraFieldsModel customFields;

	@SerializedName("_extraTncs")
	public ArrayList<HashMap<String, String>> extraTncs;

	@SerializedName("_signatureExtraFields")
	public ScExtraFieldsModel signatureExtraFields;

	@SerializedName("_approvalExtraFields")
	public ScExtraFieldsModel approvalExtraFields;

	@SerializedName("_submit_url")
	public String submitUrl;

	@SerializedName("assoc_member_utm_source")
	public String assoc_member_utm_source;
}
