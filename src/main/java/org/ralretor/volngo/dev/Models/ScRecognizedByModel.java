/*
 * Gson-mapped entry with a name and a logo address.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScRecognizedByModel {
    @SerializedName("name")
    public String name;
    @SerializedName("logo_uri")
    public String logo_uri;
}
