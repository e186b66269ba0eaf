/*
 * Request body for check-in actions. Each method sets the fields for one action, such as
 * confirming, marking absent or adding times. Most single-user actions replace users with a fresh
 * one-element list. Untouched fields stay null and, with Gson's defaults, are left out of the
 * JSON; job_id is a primitive int and is always written, as 0 when unset.
 */
package org.ralretor.volngo.dev.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ScCheckinsRequestModel implements Serializable {
    private HashMap<String, Object> logbook_items;
    private ArrayList<Integer> users;
    private ArrayList<Integer> schedules;
    private ArrayList<String> public_ids;
    private String confirmed_start_datetime;
    private String confirmed_end_datetime;
    private Boolean is_absent;
    private Boolean is_noshow;
    private String absent_reason;
    private String check_in_datetime;
    private String check_out_datetime;

    /**
     * Only addCheckinOrShareModel sets this; every other path sends 0.
     */
    private int job_id;

    public void addCheckinOrShareModel(ArrayList<String> publicIds, int jobId, ArrayList<Integer> schedules) {
        this.public_ids = publicIds;
        this.job_id = jobId;
        this.schedules = schedules;
    }

    public void addLogbookItems(HashMap<String, Object> logbookItems) {
        this.logbook_items = logbookItems;
    }

    /**
     * Changes no field, so calling it leaves the request as it was.
     */
    public void editModel() {
    }
    
    /**
     * addModel and setCheckInDatetime or setCheckOutDatetime write the same fields, so whichever
     * runs last wins.
     */
    public void addModel(String checkInDateTime, String checkOutDateTime) {
        this.check_in_datetime = checkInDateTime;
        this.check_out_datetime = checkOutDateTime;
    }
    
    /**
     * deleteModel, checkinModel, confirmModel, unconfirmModel and absentModel each replace users
     * with a new list holding only userId; for example setUsers([3, 4]) followed by deleteModel(5)
     * leaves users as [5].
     */
    public void deleteModel(int userId) {
        this.users = new ArrayList<>();
        this.users.add(userId);
    }
    
    public void checkinModel(int userId) {
        this.users = new ArrayList<>();
        this.users.add(userId);
    }

    public void setUsers(ArrayList<Integer> userIds) {
        this.users = userIds;
    }

    public void confirmModel(int userId, String confirmedStartDateTime, String confirmedEndDateTime) {
        this.users = new ArrayList<>();
        this.users.add(userId);
        this.confirmed_start_datetime = confirmedStartDateTime;
        this.confirmed_end_datetime = confirmedEndDateTime;
    }

    /**
     * Takes a whole list of users, and because isAbsent and isNoShow are primitives, both flags
     * always appear in the body after this call.
     */
    public void confirmModelNgo(ArrayList<Integer> userIds, String confirmedStartDateTime, String confirmedEndDateTime, boolean isAbsent, boolean isNoShow) {
        this.users = userIds;
        this.confirmed_start_datetime = confirmedStartDateTime;
        this.confirmed_end_datetime = confirmedEndDateTime;
        this.is_absent = isAbsent;
        this.is_noshow = isNoShow;
    }

    public void unconfirmModel(int userId) {
        this.users = new ArrayList<>();
        this.users.add(userId);
    }

    /**
     * Adds absent_reason but does not set is_absent.
     */
    public void absentModel(int userId, String absentReason) {
        this.users = new ArrayList<>();
        this.users.add(userId);
        this.absent_reason = absentReason;
    }

    public void setCheckInDatetime(String checkInDatetime) {
        this.check_in_datetime = checkInDatetime;
    }

    public void setCheckOutDatetime(String checkOutDatetime) {
        this.check_out_datetime = checkOutDatetime;
    }

    /**
     * Returns the stored map itself, so changes made through it alter this request.
     */
    public HashMap<String, Object> getLogbookItems() {
        return logbook_items;
    }
}
