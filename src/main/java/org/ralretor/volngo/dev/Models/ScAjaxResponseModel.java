/*
 * Wraps the data array of an ajax lookup reply as a list of entries.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScAjaxResponseModel {
	@SerializedName("data")
	public ArrayList<ScAjaxResponseDataModel> data;
}
