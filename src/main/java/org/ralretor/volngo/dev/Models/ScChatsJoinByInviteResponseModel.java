package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * "data" here is a single ScInviteSummaryModel, not a list.
 */
public class ScChatsJoinByInviteResponseModel {
    @SerializedName("data")
    public ScInviteSummaryModel data;
}
