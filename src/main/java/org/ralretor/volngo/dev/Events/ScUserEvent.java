/*
 * Carries a user-related notice identified by a type string, optionally with a user model, token
 * and language. The three constructors set the type alone, type with user and token, or those plus
 * language. The API endpoint is the only field set after construction. Any field a constructor
 * omits stays null.
 */
package org.ralretor.volngo.dev.Events;

import org.ralretor.volngo.dev.Models.ScUserModel;

public class ScUserEvent {

    public static final String TYPE_LOGIN = "TYPE_LOGIN";
    public static final String TYPE_LOGIN_FAIL = "TYPE_LOGIN_FAIL";
    public static final String TYPE_LOGOUT = "TYPE_LOGOUT";
    public static final String TYPE_USER_REFRESHED = "TYPE_USER_REFRESHED";
    public static final String TYPE_SAAS_CONFIG_REFRESHED = "TYPE_SAAS_CONFIG_REFRESHED";
    public static final String TYPE_PROFILE_REFRESHED = "TYPE_PROFILE_REFRESHED";
    public static final String TYPE_SWITCH_ACCOUNT = "TYPE_SWITCH_ACCOUNT";
    public static final String TYPE_REFRESH_USER = "TYPE_REFRESH_USER";
    public static final String TYPE_USER_UPDATED = "TYPE_USER_UPDATED";
    public static final String TYPE_BLOCKED_SIGNUP = "TYPE_BLOCKED_SIGNUP";

    private String type;
    private ScUserModel user;
    private String token;
    private String lang;
    private String apiEndpoint;

    public ScUserEvent(String type) {
        this.type = type;
    }

    public ScUserEvent(String type, ScUserModel user, String token, String lang) {
        this.type = type;
        this.user = user;
        this.token = token;
        this.lang = lang;
    }

    public ScUserEvent(String type, ScUserModel user, String token) {
        this.type = type;
        this.user = user;
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public ScUserModel getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public String getLang() {
        return lang;
    }

    /**
     * The only setter, letting the endpoint be attached to an already built event; it stays null
     * unless called.
     */
    public void setApiEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
    }

    public String getApiEndpoint() {
        return apiEndpoint;
    }

}
