/*
 * Request body filled through two setters: setPostApplication sets the job, form, user and result
 * fields, and setType sets type on its own.
 */
package org.ralretor.volngo.dev.Models;

import java.util.HashMap;

public class ScFeedbacksRequestModel {
    private String type;
    private Integer job_id;
    private String form_id;
    private Integer user_id;
    private HashMap<String,Object> result;



    /**
     * Leaves type untouched, so setType must also be called when type is needed; the result map is
     * kept by reference, not copied.
     */
    public void setPostApplication(Integer job_id, String form_id, Integer user_id, HashMap<String,Object> result){
        this.job_id=job_id;
        this.form_id=form_id;
        this.user_id=user_id;
        this.result=result;
    }
    public void setType(String type){
        this.type=type;
    }
}
