package org.ralretor.volngo.dev.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.R;

/**************************************************************
 *         SHOULD NOT BE EXTENDED BY ANY OTHER CLASS          *
 *                                                            *
 *         ONLY HAS PUBLIC ZERO PARAMETER CONSTRUCTOR         *
 *                                                            *
 *         THIS CLASS HAS THE FOLLOWING SPECIAL ELEMENTS,     *
 *             ANY SUBCLASSES THEREOF NEED TO HAVE THE        *
 *             SAME, SO AS TO BE ABLE TO BE RECREATED WITHOUT *
 *             ANY SNAGS                                      *
 *                                                            *
 * #1  DYNAMIC SCHEDULES FRAGMENT                             *
 *                                                            *
 *                                                            *
 *************************************************************/
public class ScSchedulesDialogFragment extends DialogFragment {
    ScDynamicScheduleFragment       dynamicScheduleFragment;
    private ScJobsResponseModel     schedulesData;
    private View.OnClickListener    okClick, cancelClick;

    // key under which the schedule fragment is saved in the instance state
    private final String DYNAMIC_SCHEDULE_FRAGMENT = "DYNAMIC_SCHEDULE_FRAGMENT";

    public ScSchedulesDialogFragment() {
        // The dialog takes its cancelable flag from here, not from isCancelable.
        setCancelable(false);
    }

    /**
     * Call this before the view is created, because onViewCreated dereferences schedulesData. None
     * of these three values go into the saved state, so a recreated instance has them null and
     * closes.
     */
    public void addData(ScJobsResponseModel schedulesData, View.OnClickListener okClick, View.OnClickListener cancelClick) {
        this.schedulesData = schedulesData;
        this.okClick       = okClick;
        this.cancelClick   = cancelClick;
    }

    /**
     * This delegates to the child fragment, so it is only usable after onViewCreated has run.
     */
    public ArrayList<Integer> getScheduleData() {
        return dynamicScheduleFragment.getScheduleData();
    }

    public boolean selectedSchedulesAreValidWithoutDialog() {
        return dynamicScheduleFragment.selectedSchedulesAreValidWithoutDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sc_schedules_dialog, container,false);
    }

    // SIDE EFFECT: re-runs fragment addition/replace at the temporary middle layout when the view is recreated on restart/configuration change
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Recreated by the framework (after a rotation, say), the dialog has lost what addData gave
        // it: it closes instead of showing.
        if (schedulesData == null) {
            dismissAllowingStateLoss();
            return;
        }

        // After recreation the saved child is reused instead of a new one being built. Its
        // schedule data is set again on both paths.
        if (savedInstanceState != null) {
            dynamicScheduleFragment  = (ScDynamicScheduleFragment)getChildFragmentManager().getFragment(savedInstanceState, DYNAMIC_SCHEDULE_FRAGMENT);
        }
        else {
            dynamicScheduleFragment = new ScDynamicScheduleFragment();
        }

        dynamicScheduleFragment.setScheduleData(schedulesData.schedule_groups_order, schedulesData.schedules_display,
                            schedulesData.schedule_groups, schedulesData.schedule_rules);

        // replace() instead of add() keeps a restored child from being stacked a second time in
        // the container.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_sc_schedules_container_schedules, dynamicScheduleFragment).commit();

        // add in negative button
        Button negativeBtn = view.findViewById(R.id.fragment_sc_schedules_dialog_btn_neg);
        negativeBtn.setOnClickListener(cancelClick);

        // add in positive button
        Button positiveBtn = view.findViewById(R.id.fragment_sc_schedules_dialog_btn_pos);
        positiveBtn.setOnClickListener(okClick);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.SELECT_SCHEDULE);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // save the schedule fragment so it can be restored in onViewCreated()
        if (dynamicScheduleFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, DYNAMIC_SCHEDULE_FRAGMENT, dynamicScheduleFragment);
        }
    }

    /**
     * commitAllowingStateLoss lets show() run even after the host has saved its state. The cost is
     * that this add may be lost if the host is then recreated.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Always false, so back presses and outside taps do not close the dialog. Only the ok and
     * cancel listeners decide.
     */
    @Override
    public boolean isCancelable() {
        return false;
    }
}
