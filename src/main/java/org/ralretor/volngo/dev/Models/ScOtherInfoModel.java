/*
 * Gson-mapped extra NGO details from ScNgoModel.other_info: organization type and political and
 * religious background, each as free text or null.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScOtherInfoModel {
    @SerializedName("organization_type")
    public String organization_type;
    @SerializedName("political_background")
    public String political_background;
    @SerializedName("religion_background")
    public String religion_background;
}
