/*
 * Errors reply that carries an application object under the application key.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScApplicationsErrorsModel {

	@SerializedName("application")
	public ScApplicationModel application;
}
