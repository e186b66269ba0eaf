package org.ralretor.volngo.dev.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ralretor.volngo.dev.Adapters.ScStepperAdapter;
import org.ralretor.volngo.dev.Fragments.ScStepperFragment;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Views.ScCustomViewPager;

/**
 * A form split into steps, one ScStepperFragment per step, with a numbered tab per step above
 * and previous/next buttons below. A later step is only reached once the steps before it are
 * valid; the last step's own button submits. Subclasses set the toolbar up, then call
 * setUpStepper. An optional header (setUpHeader) sits above the body.
 */
public abstract class ScStepperActivity extends ScBaseActivity {

    public Toolbar toolbar;
    public LinearLayout containerLinearLayout;

    private LinearLayout bodyLinearLayout;
    private TabLayout tabLayout;
    private ScCustomViewPager viewPager;
    private View controlsView;
    private Button leftButton;
    private Button rightButton;
    private View headerView;

    private ScStepperAdapter adapter;
    private final LinkedHashMap<String, ScStepperFragment> steps = new LinkedHashMap<>();
    private int currentStep;
    private AlertDialog progressDialog;

    /**
     * Sends the data of all steps. Called by the steps' submit buttons; steps that submit by
     * themselves leave it empty.
     */
    public abstract void submit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_stepper);

        rootView = findViewById(R.id.activity_sc_stepper_root);
        toolbar = findViewById(R.id.activity_sc_stepper_toolbar);
        containerLinearLayout = findViewById(R.id.activity_sc_stepper_ll_container);
        bodyLinearLayout = findViewById(R.id.activity_sc_stepper_ll_body);
        tabLayout = findViewById(R.id.activity_sc_stepper_tabs);
        viewPager = findViewById(R.id.activity_sc_stepper_view_pager);
        controlsView = findViewById(R.id.activity_sc_stepper_ll_controls);
        leftButton = findViewById(R.id.activity_sc_stepper_btn_left);
        rightButton = findViewById(R.id.activity_sc_stepper_btn_right);

        // Steps only change through the tabs and buttons, which check the steps being left.
        viewPager.setPagingEnabled(false);
        leftButton.setOnClickListener(v -> goToStep(currentStep - 1));
        rightButton.setOnClickListener(v -> goToStep(currentStep + 1));
        // A touch on a tab outside its step view goes the same way as a click on the view.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                goToStep(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The keys are the step titles, in order; the values must be ScStepperFragments.
     */
    public void setUpStepper(LinkedHashMap<String, Fragment> fragments) {
        steps.clear();
        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            steps.put(entry.getKey(), (ScStepperFragment) entry.getValue());
        }
        currentStep = 0;

        adapter = new ScStepperAdapter(this, getSupportFragmentManager(), steps, tabClickListener);
        viewPager.setAdapter(adapter);
        // Every step stays attached, because a detached step reports itself invalid.
        viewPager.setOffscreenPageLimit(Math.max(1, steps.size()));

        tabLayout.removeAllTabs();
        for (int i = 0; i < steps.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(adapter.getTabView(i, currentStep)), i == currentStep);
        }

        // A single step has no title to show and nowhere to go.
        int multiStepVisibility = steps.size() > 1 ? View.VISIBLE : View.GONE;
        tabLayout.setVisibility(multiStepVisibility);
        controlsView.setVisibility(multiStepVisibility);

        showStep(0);
    }

    /**
     * Going back is always allowed. Going forward stops at the first step on the way that is not
     * valid; that step shows its errors.
     */
    private void goToStep(int step) {
        if (adapter == null || step < 0 || step >= steps.size() || step == currentStep) return;

        int target = step;
        if (step > currentStep) {
            for (int i = currentStep; i < step; i++) {
                if (!getStep(i).isValid()) {
                    target = i;
                    break;
                }
            }
        }
        dismissKeyboard();
        showStep(target);
    }

    private void showStep(int step) {
        currentStep = step;
        viewPager.setCurrentItem(step);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Restyles the same tab views in place.
            adapter.getTabView(i, currentStep);
        }
        TabLayout.Tab tab = tabLayout.getTabAt(step);
        if (tab != null) {
            tab.select();
        }

        leftButton.setVisibility(step > 0 ? View.VISIBLE : View.INVISIBLE);
        // The last step has its own submit button.
        rightButton.setVisibility(step < steps.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private ScStepperFragment getStep(int position) {
        return adapter.getItem(position);
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object position = v.getTag(R.id.tag_integer);
            if (position instanceof Integer) {
                goToStep((Integer) position);
            }
        }
    };

    /**
     * Checks the steps in order and shows the first one that is not valid.
     */
    public boolean areAllValid() {
        for (int i = 0; i < steps.size(); i++) {
            if (!getStep(i).isValid()) {
                showStep(i);
                return false;
            }
        }
        return true;
    }

    /**
     * The fields of all steps in one map; a later step's field replaces an earlier one's of the
     * same name.
     */
    public HashMap<String, Object> getAllData() {
        HashMap<String, Object> data = new HashMap<>();
        for (ScStepperFragment step : steps.values()) {
            HashMap<String, Object> stepData = step.getData();
            if (stepData == null) {
                continue;
            }
            for (Map.Entry<String, Object> entry : stepData.entrySet()) {
                // Steps that answer parts of one map (extra_detail) add to it instead of replacing it.
                Object earlier = data.get(entry.getKey());
                if (earlier instanceof Map && entry.getValue() instanceof Map) {
                    HashMap<Object, Object> merged = new HashMap<>((Map<?, ?>) earlier);
                    merged.putAll((Map<?, ?>) entry.getValue());
                    data.put(entry.getKey(), merged);
                } else {
                    data.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return data;
    }

    /**
     * The header replaces any earlier one, above the body.
     */
    public void setUpHeader(View header) {
        if (headerView != null) {
            containerLinearLayout.removeView(headerView);
        }
        headerView = header;
        containerLinearLayout.addView(header, 0);
    }

    public void setHeaderVisibility(int visibility) {
        if (headerView != null) {
            headerView.setVisibility(visibility);
        }
    }

    public void setBodyVisibility(int visibility) {
        bodyLinearLayout.setVisibility(visibility);
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ScPromptUtils.getProgressDialog(this);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
