/*
 * Gson-mapped pair of k and v strings with a nested ScApplicationSettingsModel under extra_detail,
 * which is null when that key is absent.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScSearchLinkedModel {
    @SerializedName("k")
    public String k;
    @SerializedName("v")
    public String v;
    @SerializedName("extra_detail")
    public ScApplicationSettingsModel extra_detail;
}
