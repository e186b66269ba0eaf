package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * The body of an error response. message is a string resource key or a list of keys, so it is
 * kept untyped. A forced password change (-115) also carries the token, user and endpoint.
 */
public class ScErrorModel {
    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public Object message;

    @SerializedName("token")
    public String token;

    @SerializedName("api_endpoint")
    public String api_endpoint;

    @SerializedName("user")
    public ScUserModel user;
}
