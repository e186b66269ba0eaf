/*
 * Gson-mapped media record: an id, the item's address and its thumbnail's address.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScMediaModel {
    @SerializedName("id")
    public int id;
    @SerializedName("uri")
    public String uri;
    @SerializedName("thumbnail_uri")
    public String thumbnail_uri;
}
