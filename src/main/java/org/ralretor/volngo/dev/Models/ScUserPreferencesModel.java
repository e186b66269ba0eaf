/*
 * User preference data made of four lists of interest keys and two flags, which Gson can fill from
 * JSON and callers can also build through the constructor.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * User preferences part data model.
 */

public class ScUserPreferencesModel {

    @SerializedName("interested_districts")
    public ArrayList<String> interested_districts;

    @SerializedName("interested_roles")
    public ArrayList<String> interested_roles;

    @SerializedName("interested_recipients")
    public ArrayList<String> interested_recipients;

    @SerializedName("interested_causes")
    public ArrayList<String> interested_causes;

    /**
     * Primitive flags, so a missing key reads as false.
     */
    @SerializedName("eng_jobs_only")
    public boolean eng_jobs_only;

    @SerializedName("subscribe_edm")
    public boolean subscribe_edm;


    /**
     * Stores the given lists by reference, so later changes to the caller's lists show up here as
     * well. Gson does not call this constructor because the class has no no-argument one, so
     * deserialized instances get their fields straight from the JSON.
     */
    public ScUserPreferencesModel(ArrayList<String> interested_districts, ArrayList<String> interested_roles,
                                  ArrayList<String> interested_recipients, ArrayList<String> interested_causes,
                                  boolean eng_jobs_only, boolean subscribe_edm){
        this.interested_districts = interested_districts;
        this.interested_roles = interested_roles;
        this.interested_recipients = interested_recipients;
        this.interested_causes = interested_causes;
        this.eng_jobs_only = eng_jobs_only;
        this.subscribe_edm = subscribe_edm;
    }

}
