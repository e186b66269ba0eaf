/*
 * Gson-mapped list of share entries under the shares key, which is null when the key is absent.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScSharesResponseModel {
    @SerializedName("shares")
    public ArrayList<ScShareModel> shares;
}
