/*
 * One mutable request body for several application actions. Each method fills only the fields its
 * action uses and clears none, so reusing an instance mixes values. For example, calling reject
 * and then accept on the same object still sends the earlier reject_reason and reject_key.
 */
package org.ralretor.volngo.dev.Models;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ScApplicationsRequestModel {
    private String appid;
    private String remarks;
    private LinkedHashMap<String, Object> checklist;
    private String status;
    private ArrayList<Integer> applications;
    private String reject_reason;
    private String cancel_reason;
    private String reject_key;
    private ArrayList<String> tags;
    private Integer jobs;

    public void updateVolunteerChecklist(String appid, String remarks, LinkedHashMap<String, Object> checklist) {
        this.appid = appid;
        this.remarks = remarks;
        this.checklist = checklist;
    }

    public void list(String status) {
        this.status = status;
    }

    public void accept(ArrayList<Integer> applications) {
        this.applications = applications;
    }

    public void reject(ArrayList<Integer> applications, String reject_reason, String reject_key) {
        this.applications = applications;
        this.reject_reason = reject_reason;
        this.reject_key = reject_key;
    }

    public void cancel(ArrayList<Integer> applications, String cancel_reason) {
        this.applications = applications;
        this.cancel_reason = cancel_reason;
    }

    public void remarks(String appid, String remarks) {
        this.appid = appid;
        this.remarks = remarks;
    }

    public void tags(String appid, ArrayList<String> tags) {
        this.appid = appid;
        this.tags = tags;
    }

    /**
     * The only getter, so appid is the one field readable without reflection.
     */
    public String getAppid(){
        return appid;
    }

}
