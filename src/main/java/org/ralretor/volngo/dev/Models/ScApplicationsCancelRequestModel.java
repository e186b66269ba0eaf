/*
 * Request body for cancelling applications: a list of application ids and one reason, both fixed
 * at construction.
 */
package org.ralretor.volngo.dev.Models;

import java.util.ArrayList;

public class ScApplicationsCancelRequestModel {
	private ArrayList<Integer> applications;
	private String cancel_reason;

	public ScApplicationsCancelRequestModel(ArrayList<Integer> applications, String cancel_reason) {
		this.applications = applications;
		this.cancel_reason = cancel_reason;
	}
}
