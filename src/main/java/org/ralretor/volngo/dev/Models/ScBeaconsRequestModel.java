/*
 * Builds a beacon request body. enterExitModel fills the user, the beacon's uuid, major and minor,
 * and the device id, and fixes platform to "android"; setLatLong optionally attaches a location.
 */
package org.ralretor.volngo.dev.Models;

public class ScBeaconsRequestModel {
    private Integer user_id;
    private String uuid;
    private Integer major;
    private Integer minor;
    private String platform;
    private String device_id;
    private ScLatLongModel lat_long;

    public void enterExitModel(Integer userId, String uuid, Integer major, Integer minor, String deviceId) {
        this.user_id = userId;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        // Hardcoded because this model is only filled on the Android client.
        this.platform = "android";
        this.device_id = deviceId;
    }
    
    public void setLatLong(ScLatLongModel latLong) {
        this.lat_long = latLong;
    }
}
