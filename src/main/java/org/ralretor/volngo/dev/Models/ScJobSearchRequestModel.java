/*
 * Request body for a job search, built through optional setters. Every field is a boxed or object
 * type, so anything left unset stays null, and under Gson's default of skipping nulls it is left
 * out of the body.
 */
package org.ralretor.volngo.dev.Models;

import java.util.ArrayList;

public class ScJobSearchRequestModel {
    private ArrayList<String> terms;
    private String job_date_start;
    private String job_date_end;
    private String repeating;
    private Integer application_end_in;
    private ArrayList<String> roles;
    private ArrayList<String> locations;
    private ArrayList<String> recipients;
    private Integer ngos;
    private String ordering;
    private String ordering_dir;
    private Integer user_id;
    private Integer ref_job;



    public ScJobSearchRequestModel(){
    }

    /**
     * Sets only ref_job; every other filter still needs its setter.
     */
    public ScJobSearchRequestModel(Integer ref_job){
        this.ref_job=ref_job;
    }

    public void setTerms(ArrayList<String> terms){
        this.terms=terms;
    }
    /**
     * Sets start, end and repeating together, so a second call replaces all three.
     */
    public void setJobDates(String job_date_start, String job_date_end, String repeating){
        this.job_date_start=job_date_start;
        this.job_date_end=job_date_end;
        this.repeating=repeating;
    }
    public void setApplicationEndIn(Integer end_in){
        this.application_end_in=end_in;
    }
    public void setRoles(ArrayList<String> roles){
        this.roles=roles;
    }
    public void setLocations(ArrayList<String> locations){
        this.locations=locations;
    }
    public void setRecipients(ArrayList<String> recipients){
        this.recipients=recipients;
    }
    /**
     * Sets ngos and user_id as a pair; passing null for either one clears it.
     */
    public void setNgos(Integer ngos,Integer user_id){
        this.ngos=ngos;
        this.user_id=user_id;
    }
    public void setOrdering(String ordering, String ordering_dir){
        this.ordering=ordering;
        this.ordering_dir=ordering_dir;
    }


}
