/*
 * Gson-mapped partner entry holding only a name; other keys are ignored.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScPartnersModel {
    @SerializedName("name")
    public String name;
}
