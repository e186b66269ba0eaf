/*
 * Login request body in which the constructors set the username, alone or with project_id, and
 * setProjectUser adds the project user and delegate ids.
 */
package org.ralretor.volngo.dev.Models;

public class ScUsersLoginRequestModel {
    private String username;
    private String password;
    private String project_user_id;
    /**
     * Boxed Integers so that unset ids stay null instead of 0.
     */
    private Integer project_id;
    private String state;
    private Integer delegate_user_id;

    public ScUsersLoginRequestModel() {
    }

    public ScUsersLoginRequestModel(String username, Integer project_id) {
        this.username = username;
        this.project_id = project_id;
    }

    public ScUsersLoginRequestModel(String username) {
        this.username = username;
    }

    public void setProjectUser(String project_user_id, Integer delegate_user_id) {
        this.project_user_id = project_user_id;
        this.delegate_user_id = delegate_user_id;
    }
}
