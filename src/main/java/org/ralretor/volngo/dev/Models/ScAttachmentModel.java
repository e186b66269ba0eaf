/*
 * Reads only the numeric id of an attachment.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScAttachmentModel {
	@SerializedName("id")
	public int id;
}
