/*
 * Builds a form screen from ScExtraFieldsModel display settings, optional group titles and
 * localized header and footer text. The host calls the setters before the view is created.
 * onCreateView then builds a ScDynamicFormUtils from those values, and that object makes every
 * field view and later answers validation, data and activity-result calls. Settings read after
 * that point, such as enabled, reach the form only if they were set before onCreateView. Only
 * setApplicationData also pushes a later change into the existing utils.
 */
package org.ralretor.volngo.dev.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Interfaces.ScOnBringChildrenInterface;
import org.ralretor.volngo.dev.Models.ScDisplaySettingsModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDynamicFormUtils;

public class ScDynamicFormFragment extends ScBaseFragment {

	/**
	 * Starts as an empty map, so the utils get a non-null map even if setApplicationData is never
	 * called.
	 */
	private LinkedHashMap<String, Object> applicationData = new LinkedHashMap<>();
	private ScBaseActivity parentActivity;
	private ScOnBringChildrenInterface onBringChildrenListener;
	/**
	 * Copied into dynamicFormUtils only in onCreateView, so calling setEnabled after the view
	 * exists does not change the built form.
	 */
	private boolean enabled = true;
	private boolean isNew;
	private ScExtraFieldsModel extraFields;
	private ScDynamicFormUtils dynamicFormUtils;
	private HashMap<String, String> header;
	private HashMap<String, String> footer;

//=======================================================================
//   SETTERS AND GETTERS
//=======================================================================

	public void setFormData(ScExtraFieldsModel formData) {
		this.extraFields = formData;
	}

	public void setApplicationData(LinkedHashMap<String, Object> applicationData) {
		this.applicationData = applicationData;
		// dynamicFormUtils exists only after onCreateView, so an earlier call just stores the map,
		// which the constructor picks up later.
		if(dynamicFormUtils != null) {
			dynamicFormUtils.setApplicationData(applicationData);
		}
	}

	public void setOnBringChildrenListener(ScOnBringChildrenInterface onBringChildrenListener) {
		this.onBringChildrenListener = onBringChildrenListener;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setHeaderAndFooter(HashMap<String, String> header, HashMap<String, String> footer){
		this.header = header;
		this.footer = footer;
	}

//=======================================================================
//   ON CREATE METHODS
//=======================================================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentActivity = (ScBaseActivity) getActivity();
		// Takes extraFields, applicationData and the listener as they are now, so their setters
		// must run before the view is created.
		dynamicFormUtils = new ScDynamicFormUtils(parentActivity, this, extraFields, applicationData, onBringChildrenListener);
		dynamicFormUtils.setEnabled(enabled);

		View mainView = inflater.inflate(R.layout.fragment_sc_dynamic_form, container, false);
		LinearLayout mainLinearLayout = (LinearLayout) mainView.findViewById(R.id.fragment_sc_dynamic_form_ll_main);
//     LINEAR LAYOUT & TEXT VIEW FOR HEADER AND FOOTER
		LinearLayout headerLayout = (LinearLayout) mainView.findViewById(R.id.fragment_sc_dynamic_form_ll_header);
		TextView tvHeader = (TextView) mainView.findViewById(R.id.fragment_sc_dynamic_form_tv_header);
		LinearLayout footerLayout = (LinearLayout) mainView.findViewById(R.id.fragment_sc_dynamic_form_ll_footer);
		TextView tvFooter = (TextView) mainView.findViewById(R.id.fragment_sc_dynamic_form_tv_footer);

		// With no form data the body stays empty, but the header and footer below are still
		// applied.
		if(extraFields != null) {
			for(int i = 0; i < extraFields.DisplaySettings.size(); i++) {
				ScDisplaySettingsModel displaySettings = extraFields.DisplaySettings.get(i);

//        SKIP CHILD VIEWS OF A NEW FORM WHEN "show_when_new" EXISTS AND IS FALSE
				if(isNew && displaySettings.show_when_new != null && !displaySettings.show_when_new)
					continue;

				// The title is read for the current user language. A section is added only when
				// the group has a non-empty title in that language, so a group titled only in
				// another language gets its fields without a heading.
				if(displaySettings.groupName != null && displaySettings.groupName.size() > 0 && !TextUtils.isEmpty(displaySettings.groupName.get(ScConstants.getUserLanguage()))) {
					mainLinearLayout.addView(dynamicFormUtils.appendSection(displaySettings.groupName.get(ScConstants.getUserLanguage())));
				}//end group name

//        ADD FIELDS
				for(int j = 0; j < displaySettings.fields.size(); j++) {
					String field = displaySettings.fields.get(j);
					// A null from getViewWithField means the utils made no view for that field,
					// and it is skipped.
					View child = dynamicFormUtils.getViewWithField(field);
					if(child != null)
						mainLinearLayout.addView(child);
				}//end fields
			}//end display settings
		}//end if

		// The header layout is only ever made visible here, never hidden, so a missing or empty
		// text leaves whatever visibility the inflated layout gives it.
		if(header != null) {
			String headerText = header.get(ScConstants.getUserLanguage());
			if(!TextUtils.isEmpty(headerText)){
				headerLayout.setVisibility(View.VISIBLE);
				tvHeader.setText(headerText);
			}

		}
		// Follows the same rule as the header: the footer is shown only when text exists for the
		// user language.
		if(footer != null){
			String footerText = footer.get(ScConstants.getUserLanguage());
			if(!TextUtils.isEmpty(footerText)){
				footerLayout.setVisibility(View.VISIBLE);
				tvFooter.setText(footerText);
			}

		}

		return mainView;
	}

	/**
	 * @return true if the form utils are not created yet or if all required selections are valid
	 * @return false if the form utils exist and any required selection is not valid
	 */
	public boolean selectedExtrasAreValid() {
		return dynamicFormUtils == null || dynamicFormUtils.selectedExtrasAreValid();
	}

//=======================================================================
//   UPDATE
//=======================================================================

	/**
	 * @return <code>HashMap<String, Object > </code>
	 */
	public HashMap<String, Object> getExtraDetailData() {
		// Returns null before onCreateView, because there is no form yet to read from.
		return dynamicFormUtils !=  null ? dynamicFormUtils.getExtraDetailData() : null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Depends on onCreateView having run, since dynamicFormUtils is created there and holds
		// the views that receive the result.
		dynamicFormUtils.onActivityResult(requestCode, resultCode, data);
	}

}
