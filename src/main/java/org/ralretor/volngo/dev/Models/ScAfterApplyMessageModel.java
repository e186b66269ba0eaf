/*
 * Maps a JSON object whose webapp key holds a string-to-string map.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ScAfterApplyMessageModel {
	@SerializedName("webapp")
	public HashMap<String, String> webapp;
}
