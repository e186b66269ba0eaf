/*
 * Gson-mapped project settings for one NGO: form and approval settings, form names by key, and
 * display settings for list and table views.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ScProjectSettingsModel {
    @SerializedName("ngo_id")
    public int ngo_id;
    @SerializedName("applicationFormSettings")
    public ScApplicationFormSettingsModel applicationFormSettings;
    @SerializedName("approvalSettings")
    public ScApprovalSettingsModel approvalSettings;
    @SerializedName("formName")
    public HashMap<String, String> formName;
    /**
     * Both view settings share ScDisplaySettingsModel and differ only by JSON key.
     */
    @SerializedName("mobileListViewSettings")
    public ScDisplaySettingsModel mobileListViewSettings;
    @SerializedName("mobileTableViewSettings")
    public ScDisplaySettingsModel mobileTableViewSettings;
}
