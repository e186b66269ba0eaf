/*
 * Gson-mapped supplier with id, title, subtitle, button text, description and banner media; id
 * reads 0 and the strings read null when absent.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScRewardsSupplierModel {
    @SerializedName("id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("button_text")
    public String button_text;
    @SerializedName("banner_media")
    public ScMediaModel banner_media;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("description")
    public String description;
}
