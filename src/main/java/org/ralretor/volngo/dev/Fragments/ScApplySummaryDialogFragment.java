/*
 * Shows a dialog that lists a two-level summary, such as the one built by the multi tab's getData.
 * Each outer key becomes a heading, and each inner entry becomes a two-line item with the inner
 * key below and its value above. Callers must call addData before show. onCreate closes the dialog
 * when that data is missing after the framework recreates it. The button set depends on whether a
 * cancel listener was given.
 */
package org.ralretor.volngo.dev.Fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.R;

public class ScApplySummaryDialogFragment extends DialogFragment {
    private DialogInterface.OnClickListener okClick;
    private DialogInterface.OnClickListener cancelClick;
    private String title;
    private LinkedHashMap<String, LinkedHashMap<String, String>> data;

    /**
     * Data and listeners are kept only in fields, not in arguments, so a recreated instance starts
     * without them.
     */
    public void addData(LinkedHashMap<String, LinkedHashMap<String, String>> data, String title, DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {
        this.data = data;
        this.title = title;
        this.okClick = okClick;
        this.cancelClick = cancelClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework (after a rotation, say), the dialog has lost what addData gave
        // it: it closes instead of showing.
        if (data == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_sc_apply_summary_dialog, null);
        LinearLayout mainLl = v.findViewById(R.id.fragment_sc_apply_summary_dialog_ll_main);

        // Headings follow the LinkedHashMap's insertion order, as do the items under each heading.
        ArrayList<String> keys = new ArrayList<>(data.keySet());
        for (int i = 0; i < keys.size(); i++) {
            TextView tv = (TextView) inflater.inflate(R.layout.widget_list_title, null);
            String key = keys.get(i);
            tv.setText(key);
            mainLl.addView(tv);

            LinkedHashMap<String, String> keyHashMap = data.get(key);
            ArrayList<String> innerKeys = new ArrayList<>(keyHashMap.keySet());
            for (int j = 0; j < innerKeys.size(); j++) {
                View listItem = inflater.inflate(R.layout.widget_list_2line_item, null);
                TextView listItemHead = listItem.findViewById(R.id.list_item_head);
                TextView listItemSub = listItem.findViewById(R.id.list_item_sub);
                String subKey = innerKeys.get(j);
                listItemSub.setText(subKey);

                // A null value hides the head line, so only the inner key is shown.
                if (keyHashMap.get(subKey) == null) {
                    listItemHead.setVisibility(View.GONE);
                } else {
                    listItemHead.setText(keyHashMap.get(subKey));
                }

                mainLl.addView(listItem);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        builder.setView(v)
                .setTitle(title);

        // Given a cancel listener, the dialog offers confirm and cancel; otherwise it shows a
        // single OK button that runs okClick.
        if (cancelClick != null) {
            builder
                    .setPositiveButton(R.string.COMMON_CONFIRM_BUTTON, okClick)
                    .setNegativeButton(R.string.COMMON_CANCEL_BUTTON, cancelClick);
        } else {
            builder.setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, okClick);
        }

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
