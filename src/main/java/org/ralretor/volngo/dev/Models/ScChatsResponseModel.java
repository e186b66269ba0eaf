/*
 * Catch-all response for chat calls. Each endpoint fills only some keys, so any field may be null.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ScChatsResponseModel {
    @SerializedName("chats")
    public ArrayList<ScChatModel> chats;
    @SerializedName("chat")
    public ScChatModel chat;
    /**
     * Errors arrive as plain message strings.
     */
    @SerializedName("errors")
    public ArrayList<String> errors;
    @SerializedName("user")
    public ScUserModel user;
    @SerializedName("session")
    public ScMessagingSessionModel session;
    /**
     * A LinkedHashMap keeps contacts in the order they appear in the JSON object.
     */
    @SerializedName("contacts")
    public LinkedHashMap<String, ScUserModel> contacts;
    @SerializedName("data")
    public ArrayList<ScUserModel> data;
    @SerializedName("job")
    public ScJobModel job;
    @SerializedName("invites")
    public ArrayList<ScInviteModel> invites;
}
