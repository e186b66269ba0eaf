/*
 * Shared request body for many chat calls. The constructor fills project_user_id from the
 * logged-in user, then each call sets only the fields it needs, either one at a time or in groups
 * through setContactsRequest, setPrivateChatUpdate and setGroupChatUpdate. Fields left unset stay
 * null, and Gson by default omits null fields when serializing, so the body holds only what the
 * caller set. The class implements Serializable so the whole request can be passed as one object.
 */
package org.ralretor.volngo.dev.Models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.ralretor.volngo.dev.Utils.ScConstants;

public class ScChatsRequestModel implements Serializable {
    private ScUserModel user;
    private String token;
    private String project_user_id;
    /**
     * token_only is a Boolean wrapper, so it is omitted from the body when never set rather than
     * sent as false.
     */
    private Boolean token_only;
    private Integer jid;
    private String contact_type;
    private String share_type;
    private String qb_chat_id;
    private String cid;
    private String chat_name;
    private Boolean is_user_readonly;
    private ArrayList<String> tags;
    private ArrayList<Integer> qb_ids;
    private String message_id;
    private String type;
    private ArrayList<String> ids;
    private Boolean check_in_chat_only;
    private Boolean include_no_tag;
    private Boolean occupants_only;
    private String file_name;
    private String file_data;
    private ArrayList<String> terms;
    private Float duration;
    private String email;
    private String code;

    public ScChatsRequestModel() {
        // Yields null when nobody is logged in or the user's project_user_id is empty; isLoggedIn
        // is checked first so getLoggedInUser is only reached for a logged-in user.
        this.project_user_id = ScConstants.isLoggedIn() && !TextUtils.isEmpty(ScConstants.getLoggedInUser().project_user_id) ?
                ScConstants.getLoggedInUser().project_user_id : null;
    }

    public void setUser(ScUserModel user) {
        this.user = user;
    }
    
    public void setTokenOnly(Boolean token_only) {
        this.token_only = token_only;
    }
    
    public void setToken(String token) {
        this.token = token;
    }
    
    public void setJobId(Integer jid) {
        this.jid = jid;
    }
    
    /**
     * Sets all eight contact search fields at once and overwrites token, so a value from an
     * earlier setToken is lost unless setToken runs again afterwards.
     */
    public void setContactsRequest(String contact_type, String share_type, ArrayList<String> terms, Boolean check_in_chats_only, String token, String qb_chat_id, Boolean include_no_tag, Boolean occupants_only) {
        this.contact_type = contact_type;
        this.share_type = share_type;
        this.terms = terms;
        // The parameter is check_in_chats_only but the field, and so the JSON key, is
        // check_in_chat_only.
        this.check_in_chat_only = check_in_chats_only;
        this.token = token;
        this.qb_chat_id = qb_chat_id;
        this.include_no_tag = include_no_tag;
        this.occupants_only = occupants_only;
    }
    
    /**
     * Sets only the fields for updating a private chat; tags and ids keep whatever they held
     * before.
     */
    public void setPrivateChatUpdate(String cid, String chat_name, Boolean is_user_read_only) {
        this.cid = cid;
        this.chat_name = chat_name;
        this.is_user_readonly = is_user_read_only;
    }

    /**
     * Group variant also replaces tags and ids, so passing null for either drops it from the body.
     */
    public void setGroupChatUpdate(String cid, String chat_name, Boolean is_user_read_only, ArrayList<String> tags, ArrayList<String> ids) {
        this.cid = cid;
        this.chat_name = chat_name;
        this.is_user_readonly = is_user_read_only;
        this.tags = tags;
        this.ids = ids;
    }
    
    public void setQbIds(ArrayList<Integer> qbIds) {
        this.qb_ids = qbIds;
    }
    
    public void setMessageId(String message_id) {
        this.message_id = message_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFileName(String file_name) {
        this.file_name = file_name;
    }

    /**
     * Stores the file content as a string in file_data, sent alongside file_name.
     */
    public void setFile(String file_data) {
        this.file_data = file_data;
    }

    public void setDuration(Float duration) {
        this.duration = duration;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
