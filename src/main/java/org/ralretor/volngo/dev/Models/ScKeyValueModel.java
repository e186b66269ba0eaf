/*
 * Gson target holding two strings bound to the JSON keys k and v.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScKeyValueModel {

    @SerializedName("k")
    public String k;
    @SerializedName("v")
    public String v;




}
