/*
 * Links a user to an organisation: both ids, source, type, status, an npc flag, association type,
 * display name, provider uid, free-form extra detail and the related corp.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ScAssocsModel {

	@SerializedName("ngo_id")
	public int ngo_id;

	@SerializedName("source")
	public String source;

	@SerializedName("type")
	public String type;

	@SerializedName("status")
	public String status;

	@SerializedName("npc")
	public boolean npc;

	@SerializedName("assoc_type")
	public String assoc_type;

	@SerializedName("display_name")
	public String display_name;

	@SerializedName("provider_uid")
	public String provider_uid;

	@SerializedName("user_id")
	public int user_id;

	@SerializedName("extra_detail")
	public HashMap<String, Object> extra_detail;

	@SerializedName("corp")
	public ScCorpModel corp;
}
