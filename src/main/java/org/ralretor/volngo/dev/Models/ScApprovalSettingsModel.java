/*
 * Approval settings holding the list of rules read from the rule key.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScApprovalSettingsModel {

	@SerializedName("rule")
	public ArrayList<ScApprovalRuleModel> rule;
}
