/*
 * Gson-mapped session with a token, a user id and an application id.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScMessagingSessionModel {
    /**
     * Filled from the JSON key token, whatever the Java name says.
     */
    @SerializedName("token")
    public String password;
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("application_id")
    public String application_id;
}
