/*
 * Builds an AlertDialog where the user enters a list of text chips, with an optional title,
 * message, hint and cancel label. addData must run before the dialog is created, because
 * onCreateDialog reads those fields once to fill the view. The OK listener passed to addData
 * becomes the positive button handler. That handler can read what was entered through getText or
 * getTokens, which read the chip view assigned in onCreateDialog.
 */
package org.ralretor.volngo.dev.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hootsuite.nachos.NachoTextView;

import java.util.List;

import org.ralretor.volngo.dev.R;

public class ScChipsInputDialogFragment extends DialogFragment {

    /**
     * Assigned only in onCreateDialog, so getText and getTokens must not be called before the
     * dialog has been created.
     */
    NachoTextView textView;

    private String title;
    private String message;
    private String hint;
    private String cancelText;
    private List<String> inputText;
    private DialogInterface.OnClickListener okClick;

    /**
     * Stores the values read later by onCreateDialog; title, message, hint and cancelText may each
     * be null to keep the default layout text or button label.
     */
    public void addData(String title, String message, String hint, String cancelText, List<String> inputText,
                        DialogInterface.OnClickListener okClick) {

        this.title = title;
        this.message = message;
        this.hint = hint;
        this.cancelText = cancelText;
        this.inputText = inputText;
        this.okClick = okClick;
    }

    public List<String> getText() {

        return textView.getChipValues();
    }

    /**
     * Unlike getText, the library's token values also include typed text that has not yet been
     * turned into a chip.
     */
    public List<String> getTokens() {

        return textView.getTokenValues();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        @SuppressLint("InflateParams") final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_sc_chips_input,
                null);

        TextView titleTextView = view.findViewById(R.id.dialog_fragment_sc_chips_input_tv_title);
        TextView messageTextView = view.findViewById(R.id.dialog_fragment_sc_chips_input_tv_message);

        textView = view.findViewById(R.id.dialog_fragment_sc_chips_input_tv_chips);
        // Chipify up to the terminator on comma and space
        textView.addChipTerminator(',', 2);
        textView.addChipTerminator(' ', 2);
        // Touching an existing chip does not turn it back into editable text.
        textView.enableEditChipOnTouch(false, false);
        // Each preset string in inputText is shown as a chip when the dialog opens.
        textView.setText(inputText);

        if (hint != null) {

            textView.setHint(hint);
        }

        if (title != null) {

            // The title and message views are shown only when a value was given; otherwise they
            // keep the visibility the layout defines.
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        if (message != null) {

            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The positive button always uses the fixed OK string resource, whatever cancelText is.
        builder.setView(view).setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, okClick);

        if (cancelText != null) {

            // Both negative branches only close the dialog, which AlertDialog does by default
            // after any button click.
            builder.setNegativeButton(cancelText, (dialog, id) -> {
                // do nothing
            });
        } else {

            builder.setNegativeButton(R.string.COMMON_CANCEL_BUTTON, (dialog, id) -> {
                // do nothing
            });
        }

        return builder.create();
    }
}
