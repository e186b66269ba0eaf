/*
 * An approval rule: the role that must respond and a string map describing it.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ScApprovalRuleModel {

	@SerializedName("approval_role")
	public String approval_role;

	@SerializedName("description")
	public HashMap<String, String> description;
}
