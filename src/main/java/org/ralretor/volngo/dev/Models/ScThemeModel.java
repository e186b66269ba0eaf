/*
 * Gson-mapped theme holding one primary value as a string.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScThemeModel {

    @SerializedName("primary")
    public String primary;
}
