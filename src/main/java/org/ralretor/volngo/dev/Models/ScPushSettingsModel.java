/*
 * Gson-mapped push setting where is_on_device reads false when the key is missing.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScPushSettingsModel {
    @SerializedName("is_on_device")
    public boolean is_on_device;
}
