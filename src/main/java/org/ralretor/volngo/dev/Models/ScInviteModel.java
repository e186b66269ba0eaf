package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Fuller invite shape. ScInviteSummaryModel has the same id and chat fields, without inviter and secret.
 */
public class ScInviteModel {

    @SerializedName("id")
    public int id;
    @SerializedName("inviter")
    public ScUserModel inviter;
    @SerializedName("chat")
    public ScChatModel chat;
    @SerializedName("qb_chat_id")
    public String qb_chat_id;
    @SerializedName("secret")
    public String secret;




}
