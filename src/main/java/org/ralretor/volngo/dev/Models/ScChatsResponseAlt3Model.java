package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * "data" here is a single ScInviteModel2, not a list.
 */
public class ScChatsResponseAlt3Model {
    @SerializedName("data")
    public ScInviteModel2 data;
}
