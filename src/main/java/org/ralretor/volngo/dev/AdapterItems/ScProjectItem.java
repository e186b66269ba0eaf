/*
 * Renders one project as a list row and lets the list be filtered by its title. bindViewHolder
 * takes the title from the project form using the first display field, builds a subhead from the
 * remaining fields by walking dotted paths through nested maps and lists, and wires an optional
 * row click and action icon. setOnClick and setAction take effect only on the next bind, and
 * filter only sees the title stored by the latest bind.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.internal.LinkedTreeMap;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.ralretor.volngo.dev.Models.ScApplicationFormSettingsModel;
import org.ralretor.volngo.dev.Models.ScDisplaySettingsModel;
import org.ralretor.volngo.dev.Models.ScFormFieldModel;
import org.ralretor.volngo.dev.Models.ScProjectModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.ViewHolders.ScProjectViewHolder;

public class ScProjectItem extends AbstractFlexibleItem<FlexibleViewHolder> implements IFilterable<String> {

    private ScProjectModel project;
    private ScApplicationFormSettingsModel formSettings;
    private String title;
    /**
     * Zero, the default, means no action icon is shown.
     */
    private int actionResId;
    private View.OnClickListener onClick, actionOnClick;
    private ScDisplaySettingsModel displaySettings;


    public ScProjectItem(ScProjectModel project, ScApplicationFormSettingsModel formSettings, ScDisplaySettingsModel displaySettings) {
        this.project = project;
        this.formSettings = formSettings;
        this.displaySettings = displaySettings;
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    public void setAction(int actionResId, View.OnClickListener actionOnClick) {
        this.actionResId = actionResId;
        this.actionOnClick = actionOnClick;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_project_item;
    }

    @Override
    public ScProjectViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScProjectViewHolder(view, adapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        if (!(holder instanceof ScProjectViewHolder)) return;

        ScProjectViewHolder viewHolder = (ScProjectViewHolder) holder;

        /**
         * Bind title
         */
        String f = displaySettings.fields.get(0);
        // The first display field is used directly as a top-level form key, unlike later fields,
        // and the result is also kept in the title field for filter.
        title = (String) this.project.form.get(f);
        if (!TextUtils.isEmpty(title)) {
            viewHolder.titleTextView.setText(title);
        } else {
            viewHolder.titleTextView.setText(R.string.NO_NAME);
        }

        /**
         * Bind subhead
         */
        String subhead = "";
        for (int i = 1; i < displaySettings.fields.size(); i++) {
            f = displaySettings.fields.get(i);
            // Later fields are dotted paths: the last segment names the field definition that
            // supplies the label and formatting, and the whole path is walked through the form.
            // For "contact.phones[1]" the definition is looked up under "phones[1]", and the walk
            // reads key contact, then entry 1 of list phones.
            String[] extraFieldsArray = f.split("\\.");
            f = extraFieldsArray[extraFieldsArray.length - 1];
            ScFormFieldModel field = formSettings.extraFields.Fields.get(f);
            if (field != null) {
                Object value = project.form;
                for (String key : extraFieldsArray) {
                    if (value == null) break;
                    HashMap<String, Object> map = new HashMap<>();
                    // Nested Gson objects arrive as LinkedTreeMap and are copied into a HashMap so
                    // both map kinds are read the same way.
                    if (value instanceof LinkedTreeMap) {
                        LinkedTreeMap<String, Object> temp = (LinkedTreeMap<String, Object>) value;
                        for (String k : temp.keySet()) {
                            map.put(k, temp.get(k));
                        }
                    } else if (value instanceof HashMap) {
                        map = (HashMap<String, Object>) value;
                    }
                    if (!map.isEmpty()) {
                        // A segment like "tags[2]" splits into column "tags" and index 2; if the
                        // column holds no list, the value becomes null and the walk stops at the
                        // next segment.
                        if (key.contains("[")) {
                            String col = key.substring(0, key.indexOf("["));
                            String i_str = key.substring((key.indexOf("[")) + 1, key.indexOf("]"));
                            ArrayList list = (ArrayList) map.get(col);
                            value = null;
                            if (list != null)
                                value = list.get(Integer.parseInt(i_str));
                        } else {
                            value = map.get(key);
                        }
                    }
                }
                if (value != null) {
                    String valueStr = ScDataManager.getFieldValueForAllTypes(value, field, formSettings.extraFields.Fields);
                    if (!TextUtils.isEmpty(valueStr)) {
                        // A comma goes before an entry only when text already exists, giving for
                        // two values "Label A: x, Label B: y"; each label is the field description
                        // in the user's language.
                        if (i > 1 && !TextUtils.isEmpty(subhead))
                            subhead += ", ";
                        subhead += field.desc.get(ScConstants.getUserLanguage()) + ": " + valueStr;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(subhead)) {
            viewHolder.subheadTextView.setVisibility(View.VISIBLE);
            viewHolder.subheadTextView.setText(subhead);
        } else {
            viewHolder.subheadTextView.setVisibility(View.GONE);
        }

        /**
         * Bind on click listener
         */
        if (this.onClick != null) {
            viewHolder.itemView.setTag(R.id.tag_project, project);
            viewHolder.itemView.setOnClickListener(this.onClick);
        } else {
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.itemView.setBackground(null);
        }

        /**
         * Bind action button
         */
        if (actionResId > 0) {
            viewHolder.actionImageView.setTag(R.id.tag_project, project);
            viewHolder.actionImageView.setVisibility(View.VISIBLE);
            viewHolder.actionImageView.setImageResource(actionResId);
            viewHolder.actionImageView.setOnClickListener(actionOnClick);
        } else {
            viewHolder.actionImageView.setVisibility(View.GONE);
            viewHolder.actionImageView.setOnClickListener(null);
        }
    }

    @Override
    public boolean equals(Object inObject) {
        return this == inObject;
    }

    @Override
    public boolean filter(String constraint) {
        // Whitespace is stripped and case folded on both sides, so "My Project" matches "myproj";
        // an empty or null constraint matches every item, and an item never bound has an empty
        // title and matches only that.
        String t = ScStringUtils.isNotEmpty(this.title)
                ? this.title.replaceAll("\\s+", "").toLowerCase() : "";
        return t.contains(TextUtils.isEmpty(constraint) ? "" : constraint.replaceAll("\\s+", "").toLowerCase());
    }
}
