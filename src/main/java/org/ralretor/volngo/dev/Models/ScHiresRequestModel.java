/*
 * Request body set in a single addModel call, which overwrites all five fields at once.
 */
package org.ralretor.volngo.dev.Models;

import java.util.ArrayList;
import java.util.HashMap;

public class ScHiresRequestModel {
    private ArrayList<String> user_id;
    /**
     * job_id and auto_checkin are primitives, so even before addModel runs they hold 0 and false
     * rather than null.
     */
    private int job_id;
    private ArrayList<Integer> schedules;
    private HashMap<String,Object> extra_detail;
    private boolean auto_checkin;


    /**
     * The two lists and the map are stored by reference, not copied.
     */
    public void addModel(ArrayList<String> user_id, int job_id, ArrayList<Integer> schedules, HashMap<String, Object> extra_detail, boolean auto_checkin){
        this.user_id=user_id;
        this.job_id=job_id;
        this.schedules=schedules;
        this.extra_detail=extra_detail;
        this.auto_checkin=auto_checkin;
    }


}
