/*
 * Shows a bottom sheet that asks the user to confirm redeeming the item held by the hosting
 * ScIncentiveItemActivity. It shows the item's rate text, hands the confirm button the activity's
 * onConfirm listener, and embeds a ScDynamicFormFragment built from the item's extra fields. The
 * host reads the form's answers back through getExtraDetailData, and the cancel button closes the
 * dialog that setupDialog recorded.
 */
package org.ralretor.volngo.dev.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Activities.ScIncentiveItemActivity;
import org.ralretor.volngo.dev.Models.ScRewardsItemModel;
import org.ralretor.volngo.dev.R;

public class ScRedeemConfirmationBottomSheetFragment extends BottomSheetDialogFragment {

    private Dialog myDialog = null;

    private ScDynamicFormFragment dynamicFormFragment;

    private View.OnClickListener confirmOnClick;
    private String rate;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_redeem_confirmation_bottom_sheet, container,false);

        dynamicFormFragment = new ScDynamicFormFragment();

        // The cast requires the host to be ScIncentiveItemActivity; any other activity makes it
        // throw ClassCastException.
        ScIncentiveItemActivity parentActivity = (ScIncentiveItemActivity)getActivity();


        // set up the form
        ImageView confirmBtn       = (ImageView)view.findViewById(R.id.redeem_confirmation_confirm);
        ImageView cancelBtn        = (ImageView)view.findViewById(R.id.redeem_confirmation_cancel);
        TextView rateTV             = (TextView)view.findViewById(R.id.redeem_confirmation_rate);

        confirmBtn.setOnClickListener(parentActivity.onConfirm);
        
        
        rateTV.setText(parentActivity.item.redemption_rate_desc);

        ScRewardsItemModel item = parentActivity.item;
        // Both levels are checked, so an item without redeem options or extra fields leaves the
        // form with no form data set.
        if (item.redeem_options != null
        && item.redeem_options.extraFields != null) {
            dynamicFormFragment.setFormData(item.redeem_options.extraFields);
        }
        // A new empty map on each view creation; LinkedHashMap keeps entries in insertion order.
        LinkedHashMap<String, Object> applicationData = new LinkedHashMap<>();
        dynamicFormFragment.setApplicationData(applicationData);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // myDialog is set only in setupDialog; until that runs, cancel does nothing.
                if (myDialog != null) {
                    myDialog.dismiss();
                }
            }
        });

        // Added through the child fragment manager, so the form's lifecycle follows this sheet.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_sc_redeem_options_form, dynamicFormFragment).commit();
        return view;
    }

    /**
     * Delegates to the form, which is null until onCreateView has run, so an earlier call throws
     * NullPointerException.
     */
    public HashMap<String, Object> getExtraDetailData() {return dynamicFormFragment.getExtraDetailData();}

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Kept so the cancel button can dismiss this dialog.
        myDialog = dialog;

        View contentView = View.inflate(getContext(), R.layout.fragment_sc_redeem_confirmation_bottom_sheet, null);
        dialog.setContentView(contentView);
    }
}
