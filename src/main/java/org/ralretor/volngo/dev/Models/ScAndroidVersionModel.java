/*
 * Reads the app version reply: the version string under ver and whether the update must be forced.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScAndroidVersionModel {
	@SerializedName("ver")
	public String ver;

	@SerializedName("forceUpdate")
	public boolean forceUpdate;
}
