/*
 * Gson-mapped media reference with an id, a uri string and a category, nested inside settings
 * entries.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Settings Media fields part data model.
 */

public class ScSettingsMediaModel {
    @SerializedName("id")
    public int id;

    @SerializedName("uri")
    public String uri;

    @SerializedName("category")
    public String category;
}
