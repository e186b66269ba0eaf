/*
 * Shows a dialog with a text field, an optional title and message, an optional spinner of choices
 * keyed by language and an optional radio group, and the caller reads the outcome through getters
 * once the OK listener fires. The caller configures it through addData and the setters before the
 * dialog is created; onCreateDialog reads that configuration once to build the view and the
 * AlertDialog. A text watcher rechecks minimum length and, for the email input type, address
 * format on every edit, and it enables or disables OK only when a minimum length is set. Picking a
 * choice fills the text field with its description and remembers its index for getChoiceKey.
 */
package org.ralretor.volngo.dev.Fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralretor.volngo.dev.Adapters.ScNoDefaultSpinnerAdapter;
import org.ralretor.volngo.dev.Models.ScSettingsDataModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;

public class ScTextInputDialogFragment extends DialogFragment {

    public static final int MIN_LENGTH_IF_REQUIRED = 1;
    public static final int MIN_LENGTH_IF_REJECTION = 3;

    private String title;
    private String message;
    private String hint;
    private String okText;
    private String cancelText;
    private String inputText;
    /**
     * Zero, the default, leaves the layout's own input type in place; maxLength and minLength
     * likewise switch their checks off at zero or below.
     */
    private int inputType;
    private int maxLength;
    private int minLength;
    private boolean showExtra = false;
    private DialogInterface.OnClickListener okClick;
    private HashMap<String, ArrayList<ScSettingsDataModel>> choices;
    private String userLang;
    private int choicePosition = -1; // -1 is no selected value

    TextInputEditText textInput;
    RadioGroup extrasRadioGroup;

    private Button okButton;

    /**
     * 0 for the internal option and 1 for the share option; it stays 0 when the radio group is not
     * shown.
     */
    private int selectedExtra;

    public void addData(String title, String message, String hint, String okText, String cancelText,
            String inputText, DialogInterface.OnClickListener okClick) {
        this.title = title;
        this.message = message;
        this.hint = hint;
        this.okText = okText;
        this.cancelText = cancelText;
        this.inputText = inputText;
        this.okClick = okClick;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setShowExtras() {
        this.showExtra = true;
    }

    /**
     * An empty or null userLang falls back to ScConstants.getUserLanguage(), and that key selects
     * which list of choices is used everywhere else.
     */
    public void setChoices(HashMap<String, ArrayList<ScSettingsDataModel>> choices, String userLang) {
        this.choices = choices;
        this.userLang = (TextUtils.isEmpty(userLang)) ? ScConstants.getUserLanguage() : userLang;
    }

    /**
     * Valid only after onCreateDialog has assigned textInput; the returned text is trimmed, so "
     * abc " comes back as "abc".
     */
    public String getText() {
        return textInput.getText().toString().trim();
    }

    public int getSelectedExtra() {
        return selectedExtra;
    }

    /**
     * Returns null until the user picks a real entry; otherwise it indexes the userLang list with
     * the stored position, e.g. choicePosition 2 gives the third entry's key_id.
     */
    public String getChoiceKey() {
        return (choices != null && choicePosition >= 0)
                ? choices.get(userLang).get(choicePosition).key_id : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View textInputLayout =
                inflater.inflate(R.layout.dialog_fragment_sc_text_input, null);

        this.textInput =
                textInputLayout.findViewById(R.id.dialog_fragment_sc_text_input_et_id);
        TextInputLayout til =
                textInputLayout.findViewById(R.id.dialog_fragment_sc_text_input_til_id);
        TextView titleText =
                textInputLayout.findViewById(R.id.dialog_fragment_sc_text_input_tv_title);
        TextView messageText =
                textInputLayout.findViewById(R.id.dialog_fragment_sc_text_input_tv_message);
        AppCompatSpinner spinner =
                textInputLayout.findViewById(R.id.dialog_fragment_sc_text_input_acs);
        extrasRadioGroup =
                textInputLayout.findViewById(R.id.dialog_fragment_sc_text_input_rg_extras);

        this.textInput.setText(this.inputText);

        til.setHint(this.hint);

        // Both setInputType and setRawInputType receive the same value; a non-positive value skips
        // both calls.
        if (this.inputType > 0) {
            this.textInput.setInputType(this.inputType);
            this.textInput.setRawInputType(this.inputType);
        }

        // Title and message stay hidden in the layout unless a non-null text was given.
        if (this.title != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(this.title);
        }

        if (this.message != null) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(this.message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(textInputLayout);

        if (this.okText != null) {
            builder.setPositiveButton(this.okText, this.okClick);
        } else {
            builder.setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, this.okClick);
        }

        if (this.cancelText != null) {
            // The empty listener adds no action; the AlertDialog still dismisses itself on the
            // button press.
            builder.setNegativeButton(this.cancelText, (dialog, which) -> {
            });
        } else {
            builder.setNegativeButton(R.string.COMMON_CANCEL_BUTTON, (dialog, which) -> {
            });
        }

        // Runs before the dialog is created so the radio group is visible and preselected when it
        // first shows.
        if (showExtra) {
            handleExtrasInput();
        }

        if (choices != null) {
            spinner.setVisibility(View.VISIBLE);
            ArrayList<String> descriptions = new ArrayList<>();
            // choices must hold a list under userLang. If the key is missing,
            // settings is null and the loop throws.
            ArrayList<ScSettingsDataModel> settings = choices.get(userLang);
            for (int i = 0; i < settings.size(); i++) {
                descriptions.add(settings.get(i).desc);
            }
            ArrayAdapter aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                    descriptions);
            aa.setDropDownViewResource(R.layout.widget_multiline_spinner_dropdown_item);
            spinner.setAdapter(new ScNoDefaultSpinnerAdapter(aa, R.layout.widget_no_default_spinner_item,
                    getActivity()));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    // Position 0 is treated as the adapter's no-selection row, so every real entry
                    // sits one higher than in the list: spinner position 3 maps to choicePosition
                    // 2.
                    if (position > 0) {
                        choicePosition = position - 1;
                        // Writing the description into the field also triggers the text watcher,
                        // so the chosen text is validated like typed text.
                        textInput.setText(choices.get(userLang).get(choicePosition).desc);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }

        final AlertDialog dialog = builder.create();
        // okButton is only captured here, so with no minimum length it stays null and the text
        // watcher never toggles OK.
        if (minLength > 0) {
            dialog.setOnShowListener(dialogInterface -> {
                okButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                // Disables OK on first show when the starting text is too short after trimming:
                // with minLength 3, an inputText of "ab " trims to length 2 and OK starts
                // disabled.
                if (this.inputText == null || this.inputText.trim().length() < minLength) {
                    okButton.setEnabled(false);
                }
            });
        }

        if (maxLength > 0) {
            til.setCounterEnabled(true);
            til.setCounterMaxLength(maxLength);
            // The length filter cuts input at maxLength characters while the counter displays the
            // count against that limit.
            textInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength)
            });
        }

        textInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Shows the required error whenever either check fails, even when okButton is null and
            // the button state cannot change.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isValidMinLength(s) || !isValidInputType(s)) {
                    textInput.setError(getString(R.string.ERROR_IS_REQUIRED));
                    if (okButton != null)
                        okButton.setEnabled(false);
                } else {
                    textInput.setError(null);
                    if (okButton != null)
                        okButton.setEnabled(true);
                }
            }
        });

        return dialog;
    }

    private boolean isValidMinLength(CharSequence text) {
        // Non-positive minLength always passes; otherwise the trimmed length must reach it, so
        // with minLength 1 a field of only spaces fails.
        return minLength <= 0 || (minLength > 0 && text.toString().trim().length() >= minLength);
    }

    private boolean isValidInputType(CharSequence text) {
        // The email pattern is applied only when inputType equals exactly the email-address
        // variation constant; any other value passes.
        return inputType != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || (inputType
                == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS && Patterns.EMAIL_ADDRESS.matcher(text)
                .matches());
    }

    private void handleExtrasInput() {
        extrasRadioGroup.setVisibility(View.VISIBLE);
        // The listener is attached before the initial check so the check below runs it and sets
        // selectedExtra.
        extrasRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.dialog_fragment_sc_text_input_rb_internal:
                                selectedExtra = 0;
                                break;
                            case R.id.dialog_fragment_sc_text_input_rb_share:
                                selectedExtra = 1;
                                break;
                        }
                    }
                });
        // Preselects the internal option, so selectedExtra is 0 unless the user switches to share.
        extrasRadioGroup.check(R.id.dialog_fragment_sc_text_input_rb_internal);
    }
}
