/*
 * Request body for creating a custom user, filled through setters after the default constructor,
 * with no annotations, so field names serve as keys under reflective serialization.
 */
package org.ralretor.volngo.dev.Models;

import java.util.ArrayList;
import java.util.HashMap;

public class ScUsersCreateCustomUserRequestModel {
    private String external_id;

    /**
     * Primitive, so a reflective serializer always emits parent_id, as 0 if it was never set.
     */
    private int parent_id;

    private String roles;

    private String last_name;

    private String first_name;

    private String other_email;

    private String other_phone;

    private String gender;

    /**
     * Boxed Boolean, so it stays null until setCustomUserData assigns it.
     */
    private Boolean is_children;

    private HashMap<String, Object> extra_detail;

    private String profile_pic_data;

    private ArrayList<String> tags;

    /**
     * Sets the profile fields in one call but leaves external_id, profile_pic_data and tags
     * untouched.
     */
    public void setCustomUserData(int parent_id, String roles, String last_name, String first_name, String other_email, String other_phone, String gender, Boolean is_children, HashMap<String, Object> extra_detail){
        this.parent_id = parent_id;
        this.roles = roles;
        this.last_name = last_name;
        this.first_name = first_name;
        this.other_email = other_email;
        this.other_phone = other_phone;
        this.gender = gender;
        this.is_children = is_children;
        this.extra_detail = extra_detail;
    }

    public void setUserProfilePicData(String profile_pic_data){
        this.profile_pic_data = profile_pic_data;
    }

    /**
     * Overload that sets only external_id and leaves the fields set by the other overload
     * unchanged.
     */
    public void setCustomUserData(String external_id){
        this.external_id = external_id;
    }

    /**
     * Replaces whichever map was set most recently, so calling it after setCustomUserData swaps
     * out the map that call stored.
     */
    public void setExtraDetail(HashMap<String, Object> extra_detail){
        this.extra_detail = extra_detail;
    }

}
