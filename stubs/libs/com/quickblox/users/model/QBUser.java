// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.users.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A chat user: its QuickBlox id, login and password, and the names the server keeps.
 */
public class QBUser implements Serializable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("login")
    private String login;
    @SerializedName("password")
    private String password;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("external_id")
    private String externalId;

    public QBUser() {
    }

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
