/*
 * Request body for push registration, carrying app id, device details, user id and a push
 * template.
 */
package org.ralretor.volngo.dev.Models;

import java.util.HashMap;

public class ScPushRequestModel {
    private String app_id;
    private HashMap<String, String> device;
    private Integer user_id;
    private ScQBPushModel qb_push;
    private Boolean unregister;
    private Boolean is_on_device;

    /**
     * Always sets unregister to false and is_on_device to true, and with no setters every instance
     * keeps those values.
     */
    public ScPushRequestModel(String app_id, HashMap<String, String> device, Integer user_id, ScQBPushModel qb_push_template) {
        this.app_id = app_id;
        this.device = device;
        this.user_id = user_id;
        this.unregister = false;
        this.is_on_device = true;
        this.qb_push = qb_push_template;
    }
}
