/*
 * Gson-mapped project with ids, status text, permission flags, approvals by key, the receiving
 * user and free-form form contents.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScProjectModel {
    @SerializedName("id")
    public int id;
    @SerializedName("ngo_id")
    public int ngo_id;
    @SerializedName("received")
    public String received;
    @SerializedName("source")
    public String source;
    @SerializedName("status")
    public String status;
    /**
     * These flags read false when absent, so a missing permission reads as denied.
     */
    @SerializedName("can_edit")
    public boolean can_edit;
    @SerializedName("can_approve")
    public boolean can_approve;
    @SerializedName("approval")
    public HashMap<String, ArrayList<ScApprovalModel>> approval;
    @SerializedName("receiver")
    public ScUserModel receiver;
    /**
     * Gson builds Object values by JSON shape, so a number 3 reads back as Double 3.0.
     */
    @SerializedName("form")
    public HashMap<String, Object> form;
}
