package org.ralretor.volngo.dev.Utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import org.ralretor.volngo.dev.R;

public class ScSystemUtils {

    /**
     * Puts the text on the clipboard as plain text and confirms with a toast, as the other copy
     * actions of the app do.
     */
    public static void addToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.COPY_TEXT), text));
        Toast.makeText(context, context.getString(R.string.COPY_TEXT_SUCCESS), Toast.LENGTH_SHORT).show();
    }
}
