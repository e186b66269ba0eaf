/*
 * One approval response: who responded, with a description map, the role, the answer and the
 * reason, and the response time as an unparsed string.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ScApprovalModel {

	@SerializedName("response_by_name")
	public String response_by_name;

	@SerializedName("response_by_desc")
	public HashMap<String, String> response_by_desc;

	@SerializedName("reason")
	public String reason;

	@SerializedName("approval_role")
	public String approval_role;

	@SerializedName("response")
	public String response;

	@SerializedName("response_time")
	public String response_time;

}
