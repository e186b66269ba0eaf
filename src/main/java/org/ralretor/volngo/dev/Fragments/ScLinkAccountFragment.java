/*
 * One step of a stepper flow, using step, totalSteps and activity from ScStepperFragment. setData
 * must run before the view is created. onCreateView then binds the views with ButterKnife and
 * setUpData adds child fragments: a dynamic form whenever extra fields exist, and on the last step
 * a terms list plus the submit button. isValid and getData read only those child fragments, so a
 * part that was never added counts as valid and adds no data.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Models.ScConfigModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;

public class ScLinkAccountFragment extends ScStepperFragment {
    // Variables
    private ScExtraFieldsModel extraFields;
    private ArrayList<HashMap<String, String>> extraTncs;
    private ScConfigModel config;
    private LinkedHashMap<String, Object> userInfo;
    // Dynamic Fragments
    private ScDynamicFormFragment dynamicFormFragment;
    private ScDynamicTermsFragment dynamicTermsFragment;
    // UI Components
    @BindView(R.id.fragment_sc_link_account_ll_logos)
    LinearLayout logosLinearLayout;
    @BindView(R.id.fragment_sc_link_account_iv_logo_left)
    ImageView logoLeftImageView;
    @BindView(R.id.fragment_sc_link_account_iv_logo_right)
    ImageView logoRightImageView;
    @BindView(R.id.fragment_sc_link_account_btn_submit)
    Button submitButton;

    public ScLinkAccountFragment() {
        // Required empty public constructor
    }

    public void setData(ScExtraFieldsModel extraFields, ArrayList<HashMap<String, String>> extraTncs,
                        ScConfigModel config, LinkedHashMap<String, Object> userInfo) {
        this.extraFields = extraFields;
        this.extraTncs = extraTncs;
        this.config = config;
        this.userInfo = userInfo;
    }

    // Life Cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_link_account, container, false);
        ButterKnife.bind(this, view);
        setUpData();
        return view;
    }

    private void setUpData() {
        // Logos appear only when the flow has more than one step and config gives a non-empty
        // logo_uri. The bundled drawable goes on the right and the config logo on the left.
        if (totalSteps > 1 && config != null && ScStringUtils.isNotEmpty(config.logo_uri)) {
            logosLinearLayout.setVisibility(View.VISIBLE);
            ScMediaManager.load(logoRightImageView, R.drawable.sc_logo_48dp);
            ScMediaManager.load(logoLeftImageView, config.logo_uri);
        }
        // step counts from zero. With totalSteps 3, only step 2 shows the terms and the submit
        // button; with totalSteps 1, step 0 does.
        if (step == totalSteps - 1) {
            if (extraTncs != null) {
                dynamicTermsFragment = new ScDynamicTermsFragment();
                dynamicTermsFragment.setTermsData(extraTncs, false);
                // commitAllowingStateLoss does not throw if state is already saved, but the child
                // fragment may then be missing after a restore.
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_sc_link_account_terms, dynamicTermsFragment).commitAllowingStateLoss();
            }
            submitButton.setVisibility(View.VISIBLE);
        }
        // The form is added on every step that has extraFields, not only on the last one.
        if (extraFields != null) {
            dynamicFormFragment = new ScDynamicFormFragment();
            dynamicFormFragment.setFormData(extraFields);
            dynamicFormFragment.setApplicationData(userInfo);
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_sc_link_account_form, dynamicFormFragment).commitAllowingStateLoss();
        }
    }

    @OnClick(R.id.fragment_sc_link_account_btn_submit)
    public void submitOnClick() {
        // The parent activity performs the submission.
        activity.submit();
    }

    @Override
    public boolean isValid() {
        // A fragment that is not attached is never valid.
        if (!isAdded()) {
            return false;
        }
        if (dynamicFormFragment != null && !dynamicFormFragment.selectedExtrasAreValid()) {
            return false;
        }
        if (dynamicTermsFragment != null && !dynamicTermsFragment.areExtraTermsValid()) {
            return false;
        }
        return true;
    }

    @Override
    public HashMap<String, Object> getData() {
        // Form entries go in first and the terms list goes in last, so a form key named
        // "_agreements" would be overwritten.
        HashMap<String, Object> fields = new HashMap<>();
        if (dynamicFormFragment != null) {
            fields.putAll(dynamicFormFragment.getExtraDetailData());
        }
        if (dynamicTermsFragment != null) {
            fields.put("_agreements", dynamicTermsFragment.getExtraTerms());
        }
        return fields;
    }
}
