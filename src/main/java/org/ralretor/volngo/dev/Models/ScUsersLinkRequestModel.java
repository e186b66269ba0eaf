/*
 * Request body for linking a user to an NGO or to a corporate source. One of linkNgo, requestNgo
 * or linkCorp fills the link fields, and setAction and updateExtraDetail can then add to them.
 */
package org.ralretor.volngo.dev.Models;

import java.util.HashMap;

public class ScUsersLinkRequestModel {
    private String link_type;
    private String link_ngo;
    private String link_key;
    private Integer link_user;
    private HashMap<String, Object> extra_detail;
    private HashMap<String, String> utm;
    private String action;
    private String corp_name;
    private String corp_email_id;
    private String corp_source;

    /**
     * Sets link_type to "CV_LINK" with the NGO, key and user, and requestNgo does the same plus
     * extra_detail.
     */
    public void linkNgo(String link_ngo, String link_key, Integer link_user) {
        this.link_type = "CV_LINK";
        this.link_ngo = link_ngo;
        this.link_key = link_key;
        this.link_user = link_user;
    }

    public void requestNgo(String link_ngo, String link_key, Integer link_user, HashMap<String, Object> extra_detail) {
        this.link_type = "CV_LINK";
        this.link_ngo = link_ngo;
        this.link_key = link_key;
        this.link_user = link_user;
        this.extra_detail = extra_detail;
    }

    public void linkCorp(String corp_source, String corp_name, HashMap<String, Object> extra_detail, HashMap<String, String> utm) {
        this.link_type = "extra_detail";
        this.corp_source = corp_source;
        this.corp_name = corp_name;
        // corp_email_id always gets this fixed marker string instead of staying null.
        this.corp_email_id = "__NULL__";
        this.extra_detail = extra_detail;
        this.utm = utm;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Merges in place into the stored map, which is the same object a caller passed earlier, so
     * that caller's map changes too. With no stored map the argument itself is kept, and a null
     * argument against a stored map throws NullPointerException.
     */
    public void updateExtraDetail(HashMap<String, Object> extra_detail) {
        if (this.extra_detail != null) {
            this.extra_detail.putAll(extra_detail);
        } else {
            this.extra_detail = extra_detail;
        }
    }

    public HashMap<String, Object> getExtraDetail() {
        return this.extra_detail;
    }
}
