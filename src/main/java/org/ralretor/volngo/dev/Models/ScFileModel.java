/*
 * Gson target for one file record: owner and message ids, name, size, MIME type, URI, chat id,
 * type and a nested sender user.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScFileModel {


    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("message_id")
    public String message_id;
    @SerializedName("filename")
    public String filename;
    /**
     * The size arrives as a string, not a number, so any arithmetic on it needs an explicit parse
     * first.
     */
    @SerializedName("filesize")
    public String filesize;
    @SerializedName("mime_type")
    public String mime_type;
    @SerializedName("uri")
    public String uri;
    @SerializedName("qb_chat_id")
    public String qb_chat_id;
    @SerializedName("type")
    public String type;
    @SerializedName("sender")
    public ScUserModel sender;



}
