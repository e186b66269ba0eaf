/*
 * Coordinate pair read from the JSON keys lat and long; long is a Java keyword, so the field is
 * named lng, and unlike ScLatLngModel this class is not Serializable.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScLatLongModel {
    @SerializedName("lat")
    public Double lat;
    @SerializedName("long")
    public Double lng;

    public ScLatLongModel(Double lat, Double lng) {
        this.lat=lat;
        this.lng=lng;
    }


}
