/*
 * Request body with three optional filters, each set through a setter; any filter left unset stays
 * null.
 */
package org.ralretor.volngo.dev.Models;

import java.util.ArrayList;

public class ScJobsRequestModel {

    private Integer ngos;
    private ArrayList<String> status;
    private ArrayList<ScNameTypeModel> ChecklistSettings;
    /**
     * Takes a primitive int and boxes it into the Integer field, so this setter can never clear
     * ngos back to null.
     */
    public void setNgos(int id){
        ngos=id;
    }
    public void setStatus(ArrayList<String> status){
        this.status=status;
    }
    public void setChecklist(ArrayList<ScNameTypeModel> checklistSettings){
        ChecklistSettings=checklistSettings;
    }





}
