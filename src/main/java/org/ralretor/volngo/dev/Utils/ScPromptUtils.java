/*
 * Builds AlertDialogs for the app's prompts that differ in buttons, cancelability and body
 * content. Most helpers create the dialog from an AlertDialog.Builder and show it at once.
 * getProgressDialog and getSingleSelectListDialog return it unshown, so the caller decides when to
 * show and dismiss it. Button labels come from string resources unless the caller passes text, and
 * showLocationAccessDialog reuses showCustomTwoButtonDialog.
 */
package org.ralretor.volngo.dev.Utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.ralretor.volngo.dev.R;

public class ScPromptUtils {

    /**
     * Not cancelable, so the back key does nothing and OK is the only way out; OK calls
     * clickListener, which may be null, and then closes the dialog.
     */
    public static void showSimpleOkDialog(final Context context, String title, String message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, clickListener)
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showSimpleOkDialogWithHtml(final Context context, String title, Spanned message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Dimensions are truncated to whole pixels; the view gets horizontal and top padding but
        // none at the bottom.
        int marginTop = (int) context.getResources().getDimension(R.dimen.padding_16);
        int marginHorizontal = (int) context.getResources().getDimension(R.dimen.padding_28);
        TextView descriptionTV = new TextView(context);
        descriptionTV.setPadding(marginHorizontal, marginTop, marginHorizontal, 0);
        descriptionTV.setText(message);
        // Lets link spans in the Spanned message be tapped and followed.
        descriptionTV.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionTV.setClickable(true);

        builder
                .setTitle(title)
                .setView(descriptionTV)
                .setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, clickListener)
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Cancel calls clickListenerCancel; both buttons close the dialog after their listener runs,
     * and the back key cannot cancel it.
     */
    public static void showSimpleOkCancelDialog(final Context context, String title, String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener clickListenerCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, clickListener)
                .setNegativeButton(R.string.COMMON_CANCEL_BUTTON, clickListenerCancel)
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returned unshown; the caller must show it and later dismiss it, and because it is not
     * cancelable the back key cannot close it.
     */
    public static AlertDialog getProgressDialog(final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_sc_progress, null);

        alertDialog.setView(view);
        alertDialog.setCancelable(false);

        // The window is checked for null before use; the transparent background leaves only the
        // inflated layout visible instead of the default dialog frame.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return alertDialog;
    }

    /**
     * checked is the initially selected index, and -1 selects none. Tapping an item calls
     * itemsListener with its index and leaves the dialog open; OK calls okClickListener, and
     * Cancel only closes. The dialog is returned unshown and stays cancelable.
     */
    public static AlertDialog getSingleSelectListDialog(final Context context, String title, String[] items, int checked, DialogInterface.OnClickListener itemsListener, DialogInterface.OnClickListener okClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(title)
                .setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, okClickListener)
                .setNegativeButton(R.string.COMMON_CANCEL_BUTTON, null)
                .setSingleChoiceItems(items, checked, itemsListener);

        return builder.create();
    }

    /**
     * Unlike the OK dialogs this one is cancelable, so the back key closes it without calling
     * clickListener; Cancel has no listener and only closes.
     */
    public static void showCustomButtonDialog(final Context context, String title, String description, String buttonText, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(buttonText, clickListener)
                .setNegativeButton(R.string.COMMON_CANCEL_BUTTON, null)
                .setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showCustomOneButtonDialog(final Context context,
                                                 String title,
                                                 String description,
                                                 String buttonText,
                                                 final View.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(buttonText, null)
                .setCancelable(false);

        AlertDialog dialog = builder.create();

        // The positive button was given a null listener and is rewired here, because getButton
        // returns it only once the dialog is shown. As a plain View listener, clickListener runs
        // on tap but the dialog no longer closes by itself, so the listener must dismiss it if
        // needed.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(clickListener);
            }
        });
        dialog.show();
    }

    /**
     * Unlike the View-listener overload, the button click closes the dialog after clickListener
     * runs, and the caller chooses whether back may cancel it.
     */
    public static void showCustomOneButtonDialog(final Context context, String title, String description, String buttonText, DialogInterface.OnClickListener clickListener, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(buttonText, clickListener)
                .setCancelable(isCancelable);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both button texts and listeners come from the caller; a null listener makes its button only
     * close the dialog.
     */
    public static void showCustomTwoButtonDialog(final Context context,
                                                 String title,
                                                 String description,
                                                 String positiveButtonText,
                                                 DialogInterface.OnClickListener positiveButtonClickListener,
                                                 String negativeButtonText,
                                                 DialogInterface.OnClickListener negativeButtonClickListener,
                                                 boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(positiveButtonText, positiveButtonClickListener)
                .setNegativeButton(negativeButtonText, negativeButtonClickListener)
                .setCancelable(isCancelable);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Two-button prompt that back cannot cancel: the settings button passes activity and
     * requestCode to ScIntentUtils.openLocationSettingsForResult, and the second button, labelled
     * from APP_UPDATE_LATER, runs clickListener.
     */
    public static void showLocationAccessDialog(final Activity activity, final DialogInterface.OnClickListener clickListener, final int requestCode) {
        showCustomTwoButtonDialog(
                activity,
                activity.getString(R.string.ACCESS_LOCATION_TITLE),
                activity.getString(R.string.ACCESS_LOCATION_DESCRIPTION),
                activity.getString(R.string.OPEN_SETTINGS),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ScIntentUtils.openLocationSettingsForResult(activity, requestCode);
                    }
                },
                activity.getString(R.string.APP_UPDATE_LATER),
                clickListener,
                false
        );
    }

    /**
     * Shows a one-entry list. Tapping the entry (index 0) copies textValue to the clipboard as
     * plain text, labelled with the COPY_TEXT string, and confirms with a short toast.
     * Builder.show creates and shows the dialog in one step, and tapping an item closes the list.
     */
    public static void showCopyDialog(final Context context, final String textValue) {
        String[] items = new String[] {
                context.getString(R.string.COPY_TEXT)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(context.getString(R.string.COPY_TEXT), textValue);
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(context, context.getString(R.string.COPY_TEXT_SUCCESS), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

}
