/*
 * Builds one page of the stepper flow: optional partner logos, an optional form of extra fields,
 * and on the last page the extra agreements, newsletter and terms checkboxes and a submit button.
 * The caller must call setData, setStep and setTotalSteps before the view is created, because
 * setUpData reads those fields once in onCreateView. isValid and getData combine this page's
 * checkbox state with the child form and terms fragments. Submit asks the hosting activity to
 * check and collect every page, stores the result in ScDataHolder and finishes the activity with
 * the sign-in values as result extras.
 */
package org.ralretor.volngo.dev.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Models.ScConfigModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;

public class ScTermsAndConditionsConfirmFragment
        extends
        ScStepperFragment {

    /**
     * Both child fragments stay null when their input was null, and isValid and getData skip a
     * null child.
     */
    private ScDynamicFormFragment dynamicFormFragment;
    private ScDynamicTermsFragment dynamicTermsFragment;

    @BindView( R.id.fragment_sc_terms_and_conditions_confirm_ll_logos )
    LinearLayout logosLinearLayout;
    @BindView( R.id.fragment_sc_terms_and_conditions_confirm_iv_logo_left )
    ImageView logoLeftImageView;
    @BindView( R.id.fragment_sc_terms_and_conditions_confirm_iv_logo_right )
    ImageView logoRightImageView;
    @BindView( R.id.fragment_sc_terms_and_conditions_confirm_ll_newsletter )
    LinearLayout newsletterLinearLayout;
    @BindView( R.id.fragment_sc_terms_and_conditions_confirm_cb_newsletter )
    CheckBox newsletterCheckBox;
    @BindView( R.id.fragment_sc_terms_and_conditions_confirm_ll_terms )
    LinearLayout termsLinearLayout;
    @BindView( R.id.fragment_sc_terms_and_conditions_confirm_tv_terms )
    TextView termsTextView;
    @BindView( R.id.fragment_sc_terms_and_conditions_confirm_cb_terms )
    CheckBox termsCheckbox;
    @BindView( R.id.fragment_sc_terms_and_conditions_confirm_btn_submit )
    Button submitButton;

    private ScExtraFieldsModel extraFields;
    private ArrayList<HashMap<String, String>> extraTncs;
    private LinkedHashMap<String, Object> userInfo;
    private ScConfigModel config;
    private String provider;
    private String token;
    /**
     * Starts false and is forced to true on every page except the last, so only the last page can
     * fail on the terms checkbox.
     */
    private boolean termsIsValid = false;

    /**
     * Only stores references; nothing is shown until onCreateView runs setUpData, so calling this
     * after the view exists has no visible effect.
     */
    public void setData(String provider, String token, ScExtraFieldsModel extraFields,
                        ArrayList<HashMap<String,String>> extraTncs, ScConfigModel config, LinkedHashMap<String,Object> userInfo ) {
        this.provider = provider;
        this.token = token;
        this.extraFields = extraFields;
        this.extraTncs = extraTncs;
        this.config = config;
        this.userInfo = userInfo;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.fragment_sc_terms_and_conditions_confirm, container, false );
        ButterKnife.bind( this, view );
        setUpData();
        return view;
    }

    /**
     * Decides what to show from step, totalSteps and the setData values; views must already be
     * bound, which is why onCreateView calls it after ButterKnife.bind.
     */
    private void setUpData() {
        // Logos appear only in a flow of two or more pages and only when the config has a
        // non-empty logo uri: the bundled logo goes on the right, the config logo on the left.
        if ( this.totalSteps > 1 ) {
            if ( this.config != null && ScStringUtils.isNotEmpty( this.config.logo_uri ) ) {
                logosLinearLayout.setVisibility( View.VISIBLE );
                ScMediaManager.load( logoRightImageView, R.drawable.sc_logo_48dp );
                ScMediaManager.load( logoLeftImageView, this.config.logo_uri );
            }
        }

        // step is zero-based here: with totalSteps 3, only step 2 counts as the last page and gets
        // the terms section.
        if ( this.step == this.totalSteps - 1 ) {
            if( this.extraTncs != null ) {
                this.dynamicTermsFragment = new ScDynamicTermsFragment();
                this.dynamicTermsFragment.setTermsData( this.extraTncs, false );
                // commitAllowingStateLoss lets the child be placed even if the host state has
                // already been saved, at the cost of the transaction possibly not being restored.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.fragment_sc_terms_and_conditions_confirm_terms,
                                this.dynamicTermsFragment ).commitAllowingStateLoss();
            }

            this.newsletterLinearLayout.setVisibility( View.VISIBLE );
            this.termsLinearLayout.setVisibility( View.VISIBLE );
            termsTextView.setText( ScDataManager.getSpannedFromHtmlString( getString( R.string.APP_SINGUP_TERMS_AND_CONDITION_PRIVACY ) ) );
            termsTextView.setMovementMethod( LinkMovementMethod.getInstance() );
            this.submitButton.setVisibility( View.VISIBLE );
        } else {
            // Earlier pages have no visible terms checkbox, so marking them valid keeps isValid
            // from blocking on a box the user cannot see.
            this.termsIsValid = true;
        }

        // The extra-fields form is added on any page that was given extraFields, not only the last
        // one.
        if ( this.extraFields != null ) {
            this.dynamicFormFragment = new ScDynamicFormFragment();
            this.dynamicFormFragment.setFormData( this.extraFields );
            this.dynamicFormFragment.setApplicationData( this.userInfo );
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.fragment_sc_terms_and_conditions_confirm_form,
                            this.dynamicFormFragment ).commitAllowingStateLoss();
        }
    }

    /**
     * The whole row is the touch target, so a tap anywhere on it flips the newsletter box.
     */
    @OnClick( R.id.fragment_sc_terms_and_conditions_confirm_ll_newsletter )
    public void newsletterOnClick() {
        newsletterCheckBox.toggle();
    }

    /**
     * The checkbox state is flipped by hand here and mirrored into termsIsValid; unchecking shows
     * the agree-with-all-terms error right away, checking clears it.
     */
    @OnClick( R.id.fragment_sc_terms_and_conditions_confirm_ll_terms )
    public void termsOnClick() {
        if ( termsCheckbox.isChecked() ) {
            termsCheckbox.setChecked( false );
            termsCheckbox.setError( getString( R.string.ERROR_AGREE_WITH_ALL_THE_TERMS ) );
            this.termsIsValid = false;
        } else {
            termsCheckbox.setChecked( true );
            termsCheckbox.setError( null );
            this.termsIsValid = true;
        }
    }

    @OnClick( R.id.fragment_sc_terms_and_conditions_confirm_btn_submit )
    public void submitOnClick() {
        // Validation covers every page through the activity, not just this one; on failure nothing
        // is stored and the activity stays open.
        if ( this.activity.areAllValid() ) {
            ScDataHolder.getInstance().setHolderFormData( this.activity.getAllData() );
            Intent resultIntent = new Intent();
            resultIntent.putExtra( "PROVIDER", this.provider );
            resultIntent.putExtra( "SUCCESS", true );
            resultIntent.putExtra( "TOKEN", this.token );
            // Both flags are read from the checkboxes at submit time, not from termsIsValid.
            resultIntent.putExtra( "IS_TNC_AGREED", termsCheckbox.isChecked() );
            resultIntent.putExtra( "SUBSCRIBE_EDM", newsletterCheckBox.isChecked() );
            activity.setResult( Activity.RESULT_OK, resultIntent );
            activity.finish();
        }
    }

    /**
     * Checks run in order form, extra terms, main terms, and the first failure returns false; only
     * the main-terms failure sets an error here.
     */
    @Override
    public boolean isValid() {
        // Before the fragment is attached the bound views may not exist, so it reports invalid
        // instead of touching them.
        if ( !isAdded() ) {
            return false;
        }
        if ( this.dynamicFormFragment != null ) {
            if ( !this.dynamicFormFragment.selectedExtrasAreValid() ) {
                return false;
            }
        }
        if ( this.dynamicTermsFragment != null ) {
            if ( !this.dynamicTermsFragment.areExtraTermsValid() ) {
                return false;
            }
        }
        if ( !this.termsIsValid ) {
            termsCheckbox.setError( getString( R.string.ERROR_AGREE_WITH_ALL_THE_TERMS ) );
            return false;
        }
        return true;
    }

    @Override
    public HashMap<String,Object> getData() {
        HashMap<String,Object> data = new HashMap<>();
        if ( this.dynamicFormFragment != null ) {
            data.putAll( this.dynamicFormFragment.getExtraDetailData() );
        }
        if ( this.dynamicTermsFragment != null ) {
            data.put( "_agreements", this.dynamicTermsFragment.getExtraTerms() );
        }
        return data;
    }
}
