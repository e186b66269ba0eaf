/*
 * Maps one chat record from JSON: identity fields such as qb_chat_id and chat_secret, admin and
 * occupant id lists, flags, tags and optional links to an event, volunteer and job.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScChatModel {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("qb_chat_id")
    public String qb_chat_id;
    @SerializedName("chat_secret")
    public String chat_secret;
    @SerializedName("photo")
    public String photo;
    /**
     * is_private and can_invite are primitives and read as false when absent, while
     * is_user_readonly is a Boolean and stays null.
     */
    @SerializedName("is_private")
    public boolean is_private;
    @SerializedName("admin_ids")
    public ArrayList<Integer> admin_ids;
    @SerializedName("occupants_ids")
    public ArrayList<Integer> occupants_ids;
    @SerializedName("is_user_readonly")
    public Boolean is_user_readonly;
    @SerializedName("can_invite")
    public boolean can_invite;
    /**
     * The link ids are ints, so a missing link reads as 0 rather than null.
     */
    @SerializedName("event_id")
    public int event_id;
    @SerializedName("volunteer_id")
    public int volunteer_id;
    @SerializedName("job_id")
    public int job_id;
    @SerializedName("job")
    public ScJobModel job;
    @SerializedName("tags")
    public ArrayList<String> tags;
    @SerializedName("updated_at")
    public String updated_at;
}
