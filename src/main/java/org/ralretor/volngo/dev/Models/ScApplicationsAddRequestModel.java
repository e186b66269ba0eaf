/*
 * Request body for adding or editing an application. addModel or editModel fills the applicant
 * fields, and addChildren sets the child ids separately. The fields are private and have no
 * getters, so they can be read only through reflection.
 */
package org.ralretor.volngo.dev.Models;

import java.util.ArrayList;
import java.util.HashMap;

public class ScApplicationsAddRequestModel {
	private int user_id;
	private int job_id;
	private String first_name;
	private String last_name;
	private String phone;
	private String email;
	private String locale;
	private boolean is_new_user;
	private HashMap<String, Object> extra_detail;
	private ArrayList<Integer> children;
	private ArrayList<Integer> schedules;
	private ArrayList<String> agreements;

	public void addModel(
			final int user_id,
			final int job_id,
			final String first_name,
			final String last_name,
			final String phone,
			final String email,
			final String locale,
			final boolean is_new_user,
			final HashMap<String, Object> extra_detail,
			final ArrayList<Integer> schedules,
			final ArrayList<String> agreements
	) {
		this.user_id = user_id;
		this.job_id = job_id;
		this.first_name = first_name;
		this.last_name = last_name;
		this.phone = phone;
		this.email = email;
		this.locale = locale;
		this.is_new_user = is_new_user;
		this.extra_detail = extra_detail;
		this.schedules = schedules;
		this.agreements = agreements;
	}

	/**
	 * Sets the same fields as addModel except agreements, which keeps whatever an earlier addModel
	 * call left. children is also left untouched.
	 */
	public void editModel(
			final int user_id,
			final int job_id,
			final String first_name,
			final String last_name,
			final String phone,
			final String email,
			final String locale,
			final boolean is_new_user,
			final HashMap<String, Object> extra_detail,
			final ArrayList<Integer> schedules
	) {
		this.user_id = user_id;
		this.job_id = job_id;
		this.first_name = first_name;
		this.last_name = last_name;
		this.phone = phone;
		this.email = email;
		this.locale = locale;
		this.is_new_user = is_new_user;
		this.extra_detail = extra_detail;
		this.schedules = schedules;
	}

	/**
	 * Independent of addModel and editModel, so the children list survives either call in any
	 * order.
	 */
	public void addChildren(final ArrayList<Integer> children) {
		this.children = children;
	}
}
