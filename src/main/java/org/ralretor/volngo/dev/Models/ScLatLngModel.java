/*
 * Coordinate pair read from the JSON keys lat and lng; it implements Serializable, so it can also
 * pass through Java object serialization.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScLatLngModel implements Serializable {
    @SerializedName("lat")
    public Double lat;
    @SerializedName("lng")
    public Double lng;

    public ScLatLngModel(Double lat, Double lng) {
        this.lat=lat;
        this.lng=lng;
    }


}
