/*
 * Reads invite responses: one invite under "invites" and a list under "data".
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScChatsInvitesResponseModel {
    /**
     * The plural key maps to a single ScInviteModel, not a list.
     */
    @SerializedName("invites")
    public ScInviteModel invite;
    @SerializedName("data")
    public ArrayList<ScInviteModel> data;
}
