/*
 * Maps a corp entry: the name as a string map, a logo uri, and can_link, which reads as false when
 * absent.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ScCorpModel {
    @SerializedName("name")
    public HashMap<String, String> name;
    @SerializedName("logo_uri")
    public String logo_uri;
    @SerializedName("can_link")
    public boolean can_link;
}
