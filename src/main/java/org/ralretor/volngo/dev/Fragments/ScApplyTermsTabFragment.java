/*
 * Builds the terms tab for the apply calendar screen by putting fixed terms in front of the job's
 * custom terms and showing them in an embedded ScDynamicTermsFragment. The child fragment is
 * restored from saved state when it was added at save time, and created otherwise. Validation and
 * the agreements list are delegated to that fragment, and isTabValid returns the cached result of
 * the last isDataValid call. getData gives no summary for this tab.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Activities.ScJobApplyCalendarActivity;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScArrayUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;

/**
 * Initialises the dynamic terms fragment to show terms and conditions
 *
 */

public class ScApplyTermsTabFragment extends ScApplyBaseTabFragment {
    private final String DYNAMIC_TERMS_FRAGMENT = "DYNAMIC_TERMS_FRAGMENT";

    //Fragments
    ScDynamicTermsFragment dynamicTermsFragment;

    //Data
    private ScJobApplyCalendarActivity parentActivity;
    private boolean isTabValid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (ScJobApplyCalendarActivity) getActivity();

        if (savedInstanceState != null) {
            dynamicTermsFragment = (ScDynamicTermsFragment) getChildFragmentManager().getFragment(savedInstanceState, DYNAMIC_TERMS_FRAGMENT);
        }
        if (dynamicTermsFragment == null) {
            dynamicTermsFragment = new ScDynamicTermsFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sc_apply_terms_tab, container, false);

        setUpData();
        return v;
    }

    private void setUpData() {
        // The list is copied so that the insertions at index 0 below leave the job's own list
        // unchanged.
        ArrayList<HashMap<String, String>> terms = new ArrayList<>(ScArrayUtils.emptyIfNull(parentActivity.job.custom_settings.TermsSettings));
        if (!parentActivity.job.is_free) {
            String feeDetailSuffix = "";
            String volunteerFeeTerms = getString(R.string.TERMS_AND_CONDITION_JOB_FEE);
            if (parentActivity.job.fee_details != null) {
                feeDetailSuffix = " (" + parentActivity.job.fee_details + ")";
            }
            // The placeholder becomes " (details)", for example " ($5)" when fee_details is "$5",
            // or is removed when there are no fee details.
            volunteerFeeTerms = volunteerFeeTerms.replace("{{fee_details}}", feeDetailSuffix);
            String finalVolunteerFeeTerms = volunteerFeeTerms;
            // Each insert at index 0 pushes earlier entries down, so the final order is info,
            // privacy, fee (if any), then the job's custom terms.
            terms.add(0, getTermMap(finalVolunteerFeeTerms));
        }
        terms.add(0, getTermMap(getString(R.string.APP_SINGUP_TERMS_AND_CONDITION_PRIVACY))); //simple string default field

        terms.add(0, getTermMap(getString(R.string.APPLY_TERMS_AND_CONDITION_INFO))); //simple string default field
        // The edit flag goes to the terms fragment together with the list.
        dynamicTermsFragment.setTermsData(terms, parentActivity.isEdit);


        getChildFragmentManager().beginTransaction().replace(R.id.fragment_sc_apply_terms_container, dynamicTermsFragment).commit();
    }

    /**
     * Wraps a term as a single-entry map keyed by the current user language, the same shape as the
     * job's custom terms.
     */
    private HashMap<String, String> getTermMap(String term) {
        HashMap<String, String> t = new HashMap<>();
        t.put(ScConstants.getUserLanguage(), term);
        return t;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment needs a fragment that is currently in this manager, so the fragment is saved
        // only when it is added.
        if (dynamicTermsFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, DYNAMIC_TERMS_FRAGMENT, dynamicTermsFragment);
        }
    }

    @Override
    public boolean isTabValid() {
        return isTabValid;
    }

    @Override
    public boolean isDataValid() {
        // The result is cached so that isTabValid can report it without re-checking.
        isTabValid = dynamicTermsFragment.areExtraTermsValid();
        return isTabValid;
    }

    public ArrayList<String> getAgreementsData() {
        return dynamicTermsFragment.getExtraTerms();
    }

    @Override
    public LinkedHashMap<String, LinkedHashMap<String, String>> getData() {
        // This tab adds nothing to the summary, so the method returns null.
        return null;
    }
}
