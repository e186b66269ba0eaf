/*
 * One entry of an ajax lookup reply: key k, display value v, extra fields, and a deletion flag of
 * any JSON type, plus a list of field names to show after v.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScAjaxResponseDataModel {

	@SerializedName("k")
	public String k;

	@SerializedName("v")
	public String v;

	@SerializedName("fields")
	public HashMap<String, Object> fields;

	@SerializedName("isDeleted")
	public Object isDeleted;

	private ArrayList<String> autoFillDisplay;

	public void setAutoFillDisplay(ArrayList<String> autoFillCsv) {
		this.autoFillDisplay = autoFillCsv;
	}

	/**
	 * Builds v followed by ", value" for each listed field whose value is a String, skipping
	 * missing or non-string values. With v "Alpha", autoFillDisplay [city, age] and fields {city:
	 * North, age: 30}, the result is "Alpha, North".
	 */
	public String toString() {
		final StringBuilder stringBuilder = new StringBuilder(v);

		if (autoFillDisplay != null && fields != null) {
			for (String fieldName : autoFillDisplay) {
				Object fieldValue = fields.get(fieldName);

				if (fieldValue instanceof String) {
					stringBuilder.append(", ");
					stringBuilder.append(fieldValue);
				}
			}
		}

		return stringBuilder.toString();
	}
}
