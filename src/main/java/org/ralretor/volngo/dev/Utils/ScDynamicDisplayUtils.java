/*
 * Builds read-only Android views for dynamic form data: each key is looked up both in the field
 * definitions and in the value map, and the value's runtime type together with the field type
 * picks a renderer. Array fields recurse: each item's map feeds a nested instance that renders the
 * field's dependency keys inside a numbered block. extraLinearLayouts links appendArrayDisplay to
 * appendArrayDependencyDisplays, so a container must be registered under its key before items are
 * added. appendSection gives a group header for callers to place between field views.
 */
package org.ralretor.volngo.dev.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.Models.ScFormFieldModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;

public class ScDynamicDisplayUtils {

    private ScBaseActivity activity;
    /**
     * Values keyed by field key; in a nested instance this is the copy of one array item's
     * entries.
     */
    private LinkedHashMap<String, Object> displayData;
    private ScExtraFieldsModel displayFields;

    // Mapping from field key to linearlayout in NGO extra fields profile views
    private HashMap<String, LinearLayout> extraLinearLayouts = new HashMap<>();

    public ScDynamicDisplayUtils(ScBaseActivity activity, ScExtraFieldsModel displayFields, LinkedHashMap<String, Object> displayData) {
        this.activity = activity;
        this.displayFields = displayFields;
        this.displayData = displayData;
    }

    /**
     * Returns null when the key lacks a definition or a value, when the value is of an unhandled
     * type such as Integer, when an ArrayList field is not msel, mc or array, or when
     * appendTextDisplay gets empty text; callers must skip null.
     */
    public View getViewWithField(String key) {

        ScFormFieldModel field = displayFields.Fields.get(key);
        Object value = displayData.get(key);
        View view = null;

        if (field != null && value != null) {
            // The label is taken from the field's desc map using the current user language as key.
            String name = field.desc.get(ScConstants.getUserLanguage());

            if (value instanceof Boolean) {

                // Booleans are shown as the COMMON_YES or COMMON_NO text.
                String booleanString = (Boolean)value == true ? ScResourceUtils.getString(R.string.COMMON_YES) : ScResourceUtils.getString(R.string.COMMON_NO);

                view = appendTextDisplay(name, booleanString);
            } else if (value instanceof String) {

                // Field types are lower-cased first, so "DateTime" and "datetime" take the same
                // branch.
                switch (field.type.toLowerCase()) {
                    case "msel":
                    case "mc" :
                        String mselString = ScDataManager.getFieldValueForMselOrMc(value, field);

                        view = appendTextDisplay(name, mselString);
                        break;
                    case "datetime":
                        // These date helpers echo the raw string when it does not match the wire
                        // format, and show DATE_TBC when it is null.
                        view = appendTextDisplay(name, ScDateTimeManager.localDateTime(ScApplication.getInstance().getApplicationContext(), (String)value));
                        break;
                    case "date":
                        view = appendTextDisplay(name, ScDateTimeManager.localDate(ScApplication.getInstance().getApplicationContext(), (String)value));
                        break;
                    case "file":
                        view = appendFileDisplay(name, (String)value);
                        break;
                    default :
                        view = appendTextDisplay(name, (String) value);
                        break;
                }
            } else if (value instanceof ArrayList) {
                switch(field.type.toLowerCase()) {
                    case "msel":
                    case "mc":
                        view = appendTextDisplay(name, ScDataManager.getFieldValueForMselOrMc(value, field));
                        break;
                    case "array":
                        // Array values get a titled container whose numbered items each show the
                        // dependency fields of one element.
                        view = appendArrayDisplay(key, field, name, value);
                        break;
                }
            } else if (value instanceof Double) {
                String doubleString = ScStringManager.getDoubleAsSingleDecimalString((Double)value);
                view = appendTextDisplay(name, doubleString);
            }
        }

        return view;

    }

    private View appendTextDisplay(String title, String subhead) {

        // Empty text produces no view, so the field is left out instead of being shown with a
        // blank value.
        if (ScStringUtils.isEmpty(subhead)) {
            return null;
        }

        LinearLayout displayView = (LinearLayout) View.inflate(activity, R.layout.widget_display_text_item, null);
        TextView tvTitle = (TextView) displayView.findViewById(R.id.widget_display_text_item_title);
        TextView tvSubhead = (TextView) displayView.findViewById(R.id.widget_display_text_item_subhead);

        tvTitle.setText(title);
        tvSubhead.setVisibility(View.VISIBLE);
        tvSubhead.setText(subhead);

        return displayView;
    }

    private View appendArrayDisplay(String key, ScFormFieldModel field, String name, Object value) {

        // Reuses the text-item layout but fills its fields container instead of the subhead.
        LinearLayout displayViewGroup = (LinearLayout) View.inflate(activity, R.layout.widget_display_text_item, null);
        TextView tvTitle = (TextView) displayViewGroup.findViewById(R.id.widget_display_text_item_title);
        LinearLayout llFields = (LinearLayout) displayViewGroup.findViewById(R.id.widget_display_text_item_fields);

        tvTitle.setText(name);
        llFields.setVisibility(View.VISIBLE);
        // Registered before any item is added, because appendArrayDependencyDisplays finds the
        // container only by this key and calls getChildCount on it.
        extraLinearLayouts.put(key, llFields);

        try {
            ArrayList arrayList = (ArrayList) value;

            if (arrayList.size() > 0) {
                for (Object arrayItem : arrayList) {

                    LinkedHashMap<String, Object> displayData = new LinkedHashMap<>();
                    // Each item is cast to Gson's LinkedTreeMap and copied into a LinkedHashMap,
                    // keeping key order. A failed cast jumps to the catch, which appends one empty
                    // item after any items already added.
                    LinkedTreeMap treeMap = (LinkedTreeMap) arrayItem;

                    Set<String> keys = treeMap.keySet();

                    for (String tokenKey : keys) {
                        Object tokenValue = treeMap.get(tokenKey);
                        displayData.put(tokenKey, tokenValue);
                    }
                    appendArrayDependencyDisplays(key, field, displayData);
                }
            } else {
                // An empty list still shows one numbered entry, with no data rows.
                appendArrayDependencyDisplays(key, field, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // In case of cast ArrayList failure
            appendArrayDependencyDisplays(key, field, null);
        }

        return displayViewGroup;
    }

    private void appendArrayDependencyDisplays(String key, ScFormFieldModel field, LinkedHashMap<String, Object> displayData) {

        LinearLayout dependencyViewGroup = extraLinearLayouts.get(key);
        // Numbering follows the container's child count, so items read "1.", "2.", "3." in the
        // order they are appended.
        int currentIndex = dependencyViewGroup.getChildCount();

        LinearLayout arrayItemLayout = (LinearLayout) View.inflate(activity, R.layout.widget_form_array_item, null);
        LinearLayout llData = (LinearLayout) arrayItemLayout.findViewById(R.id.array_item_ll_data);
        TextView tvIndex = (TextView) arrayItemLayout.findViewById(R.id.array_item_tv_index);
        ImageView ivClear = (ImageView) arrayItemLayout.findViewById(R.id.array_item_iv_delete);

        // The delete icon from the form layout is hidden because this view is read-only.
        ivClear.setVisibility(View.GONE);

        if (field.dependencies != null && field.dependencies.size() > 0) {

            // The nested instance shares displayFields, so dependency keys resolve against the
            // same definitions, but it reads values from this item only; a null item map is
            // replaced by an empty map, so every dependency then returns null and the block stays
            // blank.
            ScDynamicDisplayUtils displayUtils = new ScDynamicDisplayUtils(activity, displayFields,
                    displayData != null ? displayData : new LinkedHashMap<String, Object>());

            for (int i = 0; i < field.dependencies.size(); i++) {

                View dependencyView = displayUtils.getViewWithField(field.dependencies.get(i));

                if (dependencyView != null) {
                    llData.addView(dependencyView);

                }
            }
        }

        currentIndex = currentIndex + 1;
        tvIndex.setText(Integer.toString(currentIndex) + ".");
        dependencyViewGroup.addView(arrayItemLayout);
        extraLinearLayouts.put(key, dependencyViewGroup);
    }

    private View appendFileDisplay(String title, String subhead) {
        LinearLayout displayView = (LinearLayout) View.inflate(activity, R.layout.widget_display_text_item, null);
        TextView tvTitle = (TextView) displayView.findViewById(R.id.widget_display_text_item_title);
        TextView tvSubhead = (TextView) displayView.findViewById(R.id.widget_display_text_item_subhead);

        tvTitle.setText(title);

        // TO-DO - process subhead value and check if it exists

        return displayView;
    }


    //手动添加段落
    public View appendSection(String group) {

        // Returns a detached group header showing the given text; the caller adds it to its own
        // layout.
        LinearLayout groupView = (LinearLayout) View.inflate(activity, R.layout.widget_display_group_container, null);
        TextView title = (TextView) groupView.findViewById(R.id.form_group_title);
        title.setText(group);

        return groupView;
    }

}
