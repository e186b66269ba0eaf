/*
 * Bottom sheet offering six media choices. Each tap reports one ScMediaSelectEnum value to the
 * listener set through addListener, then dismisses the sheet. show is overridden to commit with
 * state loss allowed, and the listener is dropped in onDestroy.
 */
package org.ralretor.volngo.dev.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Enums.ScMediaSelectEnum;
import org.ralretor.volngo.dev.Interfaces.ScMediaSelectInterface;
import org.ralretor.volngo.dev.R;

public class ScMediaSelectFragment extends BottomSheetDialogFragment {
    // Variables
    ScBaseActivity parentActivity;
    // Listeners
    ScMediaSelectInterface listener;

    public ScMediaSelectFragment() {
        // Required empty public constructor
    }

    /**
     * Must be called before any option is tapped, or the click handlers throw a
     * NullPointerException. Because the listener is a plain field, an instance recreated by the
     * framework starts without one.
     */
    public void addListener(ScMediaSelectInterface listener) {
        this.listener = listener;
    }

    // Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not an ScBaseActivity.
        parentActivity = (ScBaseActivity)getActivity();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.fragment_sc_media_select, null);
        dialog.setContentView(contentView);

        LinearLayout captureImageLinearLayout = (LinearLayout)contentView.findViewById(R.id.fragment_sc_media_select_ll_image);
        LinearLayout captureVideoLinearLayout = (LinearLayout)contentView.findViewById(R.id.fragment_sc_media_select_ll_video);
        LinearLayout pickImageLinearLayout = (LinearLayout)contentView.findViewById(R.id.fragment_sc_media_select_ll_library_image);
        LinearLayout pickVideoLinearLayout = (LinearLayout)contentView.findViewById(R.id.fragment_sc_media_select_ll_library_video);
        LinearLayout documentLinearLayout = (LinearLayout)contentView.findViewById(R.id.fragment_sc_media_select_ll_document);
        LinearLayout locationLinearLayout = (LinearLayout)contentView.findViewById(R.id.fragment_sc_media_select_ll_location);

        // Implement the Listeners
        captureImageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called before dismissal, so the choice is delivered even though
                // the sheet closes right after. The state-loss variant does not throw when state
                // is already saved.
                listener.onSelected(ScMediaSelectEnum.CAPTURE_IMAGE);
                dismissAllowingStateLoss();
            }
        });
        captureVideoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(ScMediaSelectEnum.CAPTURE_VIDEO);
                dismissAllowingStateLoss();
            }
        });
        pickImageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(ScMediaSelectEnum.PICK_IMAGE);
                dismissAllowingStateLoss();
            }
        });
        pickVideoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(ScMediaSelectEnum.PICK_VIDEO);
                dismissAllowingStateLoss();
            }
        });
        documentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(ScMediaSelectEnum.DOCUMENT);
                dismissAllowingStateLoss();
            }
        });
        locationLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(ScMediaSelectEnum.LOCATION);
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference so the destroyed sheet does not keep the caller alive.
        listener = null;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
