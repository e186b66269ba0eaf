/*
 * Push template with token and device maps; its initializer fixes notification_channels at "gcm",
 * and the constructor leaves it unchanged.
 */
package org.ralretor.volngo.dev.Models;

import java.util.HashMap;

public class ScQBPushModel {
    private String notification_channels = "gcm";
    private HashMap<String, String> push_token;
    private HashMap<String, String> device;

    public ScQBPushModel(HashMap<String, String> push_token, HashMap<String, String> device) {
        this.push_token = push_token;
        this.device = device;
    }

}
