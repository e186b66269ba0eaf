/*
 * Request body for chat file listing and search calls. The constructor fills project_user_id from
 * the logged-in user, and setters fill whichever other fields a call needs, leaving the rest null.
 */
package org.ralretor.volngo.dev.Models;

import android.text.TextUtils;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Utils.ScConstants;

public class ScChatsRequestAltModel {
    private String project_user_id;
    /**
     * Elements are Object, so ids of any type serialize exactly as given.
     */
    private ArrayList<Object> qb_ids;
    private String term;
    private String mime_type;
    private Integer user;
    private String type;

    public ScChatsRequestAltModel() {
        // Yields null when nobody is logged in or the id is empty; the && checks isLoggedIn first,
        // so getLoggedInUser is not reached without a logged-in user.
        this.project_user_id = ScConstants.isLoggedIn() && !TextUtils.isEmpty(ScConstants.getLoggedInUser().project_user_id) ?
                ScConstants.getLoggedInUser().project_user_id : null;
    }

    /**
     * Sets the three listing fields together, overwriting any qb_ids set earlier through setQbIds.
     */
    public void setListFiles(String mime_type, Integer user, ArrayList<Object> qb_ids) {
        this.mime_type = mime_type;
        this.user = user;
        this.qb_ids = qb_ids;
    }
    
    public void setQbIds(ArrayList<Object> qbIds) {
        this.qb_ids = qbIds;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public void setTerm(String term) {
        this.term = term;
    }
}
