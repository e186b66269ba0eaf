/*
 * Request body holding the current and new password, set once in the constructor. With no
 * annotations present, the field names become the JSON keys under reflective serialization.
 */
package org.ralretor.volngo.dev.Models;

/**
 * HTTP Users request data model.
 */

public class ScUsersChangePasswordRequestModel {

    String curpassword;

    String newpassword;

    public ScUsersChangePasswordRequestModel(String curpassword, String newpassword){
        this.curpassword = curpassword;
        this.newpassword = newpassword;
    }
}
