/*
 * Groups an account id, its token, a user model and an API endpoint, all passed to the constructor
 * and kept as public mutable fields.
 */
package org.ralretor.volngo.dev.Models;

public class ScAccountModel {
	public int id;
	public String token;
	public ScUserModel user;
	public String apiEndpoint;

	public ScAccountModel(final int id, final String token, final ScUserModel user, final String apiEndpoint) {
		this.id = id;
		this.token = token;
		this.user = user;
		this.apiEndpoint = apiEndpoint;
	}
}
