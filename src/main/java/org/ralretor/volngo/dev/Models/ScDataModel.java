/*
 * Wraps a JSON object whose organization key holds an ScNgoModel.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScDataModel {
    @SerializedName("organization")
    public ScNgoModel organization;
}
