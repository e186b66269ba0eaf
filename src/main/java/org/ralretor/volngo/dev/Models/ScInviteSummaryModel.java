/*
 * Gson target for an invite reduced to its id, chat and qb_chat_id; missing keys leave zero or
 * null.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Reduced invite shape with no inviter.
 */
public class ScInviteSummaryModel {

    @SerializedName("id")
    public int id;
    @SerializedName("chat")
    public ScChatModel chat;
    @SerializedName("qb_chat_id")
    public String qb_chat_id;




}
