/*
 * Describes one beacon region as Gson reads it: an id, an ngo_id, a name, the uuid, major and
 * minor triple, and an identifier string.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScBeaconRegionModel {
    @SerializedName("id")
    public int id;
    @SerializedName("ngo_id")
    public int ngo_id;
    @SerializedName("name")
    public String name;
    @SerializedName("uuid")
    public String uuid;
    /**
     * major and minor are primitive ints, so an absent key reads as 0 rather than null.
     */
    @SerializedName("major")
    public int major;
    @SerializedName("minor")
    public int minor;
    @SerializedName("identifier")
    public String identifier;
}
