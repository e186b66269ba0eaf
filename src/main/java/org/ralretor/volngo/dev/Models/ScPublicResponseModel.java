/*
 * Gson-mapped public response holding only the android version block.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScPublicResponseModel {
    @SerializedName("android")
    public ScAndroidVersionModel android;
}
