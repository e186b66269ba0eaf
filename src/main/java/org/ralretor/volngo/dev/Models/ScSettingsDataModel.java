/*
 * Gson-mapped settings entry holding an id, a key, a title, a description, a color string and an
 * optional nested media object.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Settings Data fields part data model.
 */

public class ScSettingsDataModel {
    @SerializedName("id")
    public int id;

    @SerializedName("key_id")
    public String key_id;

    @SerializedName("title")
    public String title;

    @SerializedName("desc")
    public String desc;

    @SerializedName("color")
    public String color;

    /**
     * Null when the JSON has no media key.
     */
    @SerializedName("media")
    public ScSettingsMediaModel media;
}
