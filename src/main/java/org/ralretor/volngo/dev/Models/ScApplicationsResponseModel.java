/*
 * Application reply on top of the generic response fields: a list or a single application, the
 * related job, and any errors.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScApplicationsResponseModel extends ScGenericResponseModel {
	@SerializedName("applications")
	public ArrayList<ScApplicationModel> applications;

	@SerializedName("application")
	public ScApplicationModel application;

	@SerializedName("job")
	public ScJobModel job;

	@SerializedName("errors")
	public ScApplicationsErrorsModel errors;
}
