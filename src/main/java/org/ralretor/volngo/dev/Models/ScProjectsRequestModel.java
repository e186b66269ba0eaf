/*
 * Request body for project actions, where each setter fills only the fields one action needs.
 */
package org.ralretor.volngo.dev.Models;

import java.util.HashMap;

/**
 * Gson's default naming uses these field names as keys and skips null fields, so an instance with
 * only setApproveReason called sends just approve_reason.
 */
public class ScProjectsRequestModel {
    private Integer ngo_id;
    private HashMap<String, Object> form;
    private String approve_reason;
    private String reject_reason;

    public void setProjectsAddEdit(Integer ngo_id, HashMap<String, Object> formData) {
        this.ngo_id = ngo_id;
        this.form = formData;
    }
    public void setApproveReason(String approve_reason) {
        this.approve_reason = approve_reason;
    }
    public void setRejectReason(String reject_reason) {
        this.reject_reason = reject_reason;
    }
}
