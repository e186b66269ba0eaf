/*
 * Gson-mapped set of four strings, secret, issuer, account_name and qrcode_uri, each of which is
 * null when its key is absent.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Users data model.
 */

public class ScUsersDataModel {
    @SerializedName("secret")
    public String secret;

    @SerializedName("issuer")
    public String issuer;

    @SerializedName("account_name")
    public String account_name;

    @SerializedName("qrcode_uri")
    public String qrcode_uri;
}
