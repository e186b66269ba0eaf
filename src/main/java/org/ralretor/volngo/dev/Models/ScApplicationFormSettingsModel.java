/*
 * Settings for an application form, mostly read from underscore-prefixed JSON keys. Header, footer
 * and autofill are string maps, and extra notes map each key to a list of strings.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScApplicationFormSettingsModel {

	@SerializedName("_header")
	public HashMap<String, String> header;

	@SerializedName("autofill")
	public HashMap<String, String> autofill;

	@SerializedName("_footer")
	public HashMap<String, String> footer;

	@SerializedName("form_id")
	public String form_id;

	@SerializedName("_extraFields")
	public ScExtraFieldsModel extraFields;

	@SerializedName("_extraNotes")
	public HashMap<String, ArrayList<String>> extraNotes;
}
