/*
 * Bottom sheet that asks the user to pick a picture source, camera or gallery, and calls the
 * matching method on the host ScBaseActivity before closing. Call setTitle before the dialog is
 * set up; a null or empty title leaves the layout's own title text. show is overridden so that
 * adding the sheet commits with state loss allowed, and showing it after the host saved its state
 * does not throw.
 */
package org.ralretor.volngo.dev.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.R;

public class ScCameraBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Set in onCreate, so the click handlers rely on the sheet having been created inside a
     * ScBaseActivity.
     */
    ScBaseActivity parentActivity;
    private String title;

    public ScCameraBottomSheetFragment(){
        super();
    }

    public void setTitle(String title){
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host activity is not a ScBaseActivity.
        parentActivity = (ScBaseActivity) getActivity();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        //Inflate and set bottom sheet fragment designer
        View contentView = View.inflate(getContext(), R.layout.fragment_sc_edit_profile_bottom_sheet, null);
        dialog.setContentView(contentView);

        TextView tvTitle = contentView.findViewById(R.id.fragment_sc_edit_profile_tv_title);
        // TextUtils.isEmpty covers both null and "", so the layout's default title stays in those
        // cases.
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }

        //Camera button
        LinearLayout cameraLayout = contentView.findViewById(R.id.fragment_sc_edit_profile_ll_camera);
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.getImageFromCamera();
                // Closes the sheet right after starting the pick, with state loss allowed, so a
                // click that arrives after state was saved still dismisses without throwing.
                dismissAllowingStateLoss();
            }
        });

        //Gallery button
        LinearLayout libraryLayout = contentView.findViewById(R.id.fragment_sc_edit_profile_ll_library);
        libraryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.getImageFromLibrary();
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // Committing with state loss allowed means the add may be lost if the host's state is
        // later restored, but the call never throws IllegalStateException.
        transaction.commitAllowingStateLoss();
    }
}
