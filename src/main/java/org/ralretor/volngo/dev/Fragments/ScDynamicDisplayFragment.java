/*
 * Builds a vertical list of views from a field description and a data map. setDisplayInformation
 * must be called before the view is created. For each section in displayFields.DisplaySettings, it
 * adds a header with the group name in the user's language when that name is non-empty. It then
 * adds one view per field produced by ScDynamicDisplayUtils, skipping fields for which no view is
 * returned. If either input is null, the main layout is left empty.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Models.ScDisplaySettingsModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDynamicDisplayUtils;

public class ScDynamicDisplayFragment extends ScBaseFragment {

    public static final String DYNAMIC_DISPLAY_FRAGMENT = "DYNAMIC_DISPLAY_FRAGMENT";

    ///////////////////////////////////////////////////////////////////////////
    // View Bindings
    ///////////////////////////////////////////////////////////////////////////

    @BindView(R.id.fragment_sc_dynamic_display_ll_main)
    LinearLayout mainLinearLayout;

    ///////////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////////

    private ScExtraFieldsModel displayFields;
    /**
     * A LinkedHashMap keeps its keys in insertion order.
     */
    private LinkedHashMap<String, Object> displayData;

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    public void setDisplayInformation(ScExtraFieldsModel displayFields,
                                      LinkedHashMap<String, Object> displayData) {

        this.displayFields = displayFields;
        this.displayData = displayData;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sc_dynamic_display, container,
                false);

        // Bind views
        ButterKnife.bind(this, view);

        // Initialise the display utils class
        ScDynamicDisplayUtils utils = new ScDynamicDisplayUtils((ScBaseActivity) getActivity(),
                displayFields, displayData);

        // Iterate through the data
        if (displayFields != null && displayData != null) {

            // First level (Sections)
            for (int i = 0; i < displayFields.DisplaySettings.size(); i++) {

                ScDisplaySettingsModel section = displayFields.DisplaySettings.get(i);

                // Set the title of a section
                if (section.groupName != null) {

                    // The group name is looked up by the current user language; a missing or empty
                    // entry means the section gets no header, but its fields are still added.
                    String title = section.groupName.get(ScConstants.getUserLanguage());

                    if (!TextUtils.isEmpty(title))
                        mainLinearLayout.addView(utils.appendSection(title));
                }

                // Second level (Fields)
                for (int j = 0; j < section.fields.size(); j++) {

                    // Handle views
                    View view1 = utils.getViewWithField(section.fields.get(j));

                    // Add the view
                    if (view1 != null) mainLinearLayout.addView(view1);
                }

            }
        }

        return view;
    }
}
