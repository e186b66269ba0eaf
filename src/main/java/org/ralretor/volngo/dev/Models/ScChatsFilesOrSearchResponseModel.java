/*
 * Serves both file listing and search responses: files arrive under data, while search results
 * split into contacts, others, jobs and chats lists.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScChatsFilesOrSearchResponseModel {
    @SerializedName("data")
    public ArrayList<ScFileModel> data;
    @SerializedName("contacts")
    public ArrayList<ScUserModel> contacts;
    @SerializedName("others")
    public ArrayList<ScUserModel> others;
    /**
     * Typed as Object, so Gson fills jobs with generic maps and lists rather than job models.
     */
    @SerializedName("jobs")
    public ArrayList<Object> jobs;
    @SerializedName("chats")
    public ArrayList<ScChatModel> chats;
}
