/*
 * Request body holding one search term, set through setTerm; the class has no getter for it.
 */
package org.ralretor.volngo.dev.Models;

public class ScAjaxRequestModel {
	private String term;

	public void setTerm(final String term) {
		this.term = term;
	}
}
