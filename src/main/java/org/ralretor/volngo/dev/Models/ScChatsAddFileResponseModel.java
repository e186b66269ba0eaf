/*
 * Wraps the response to adding a file, whose single "data" object is read as an ScAttachmentModel.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScChatsAddFileResponseModel {
    @SerializedName("data")
    public ScAttachmentModel data;
}
