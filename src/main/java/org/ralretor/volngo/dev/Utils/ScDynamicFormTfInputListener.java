/*
 * Turns a check change in a RadioGroup into a call on ScDynamicFormUtils. It keeps the field key,
 * required flag, field model, two layouts, show flag and radio group given at construction. On
 * each change it passes all of them, together with the reporting group and checked id, to
 * onTfInputCheckedChanged.
 */
package org.ralretor.volngo.dev.Utils;

import android.widget.LinearLayout;
import android.widget.RadioGroup;

import org.ralretor.volngo.dev.Models.ScFormFieldModel;

public final class ScDynamicFormTfInputListener implements RadioGroup.OnCheckedChangeListener {
    private final ScDynamicFormUtils utils;
    private final String fieldKey;
    private final boolean isRequired;
    private final ScFormFieldModel fieldModel;
    private final LinearLayout inputLayout;
    private final LinearLayout optionLayout;
    private final boolean showInput;
    private final RadioGroup radioGroup;

    public ScDynamicFormTfInputListener(ScDynamicFormUtils utils, String fieldKey, boolean isRequired, ScFormFieldModel fieldModel, LinearLayout inputLayout, LinearLayout optionLayout, boolean showInput, RadioGroup radioGroup) {
        this.utils = utils;
        this.fieldKey = fieldKey;
        this.isRequired = isRequired;
        this.fieldModel = fieldModel;
        this.inputLayout = inputLayout;
        this.optionLayout = optionLayout;
        this.showInput = showInput;
        this.radioGroup = radioGroup;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // The listener keeps no state that changes, so any show, hide or validation logic sits in
        // the utils method. Both the stored radioGroup and the group reported by the callback are
        // passed along.
        utils.onTfInputCheckedChanged(fieldKey, isRequired, fieldModel, inputLayout, optionLayout, showInput, radioGroup, group, checkedId);
    }
}
