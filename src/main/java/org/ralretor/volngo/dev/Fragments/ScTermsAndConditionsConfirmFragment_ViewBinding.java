/*
 * Connects the confirm fragment's annotated fields to views found in its inflated layout and
 * routes clicks on the newsletter row, terms row and submit button to the fragment's handler
 * methods. The constructor looks up each view by id, failing with the quoted field name when a
 * view is missing or of the wrong type, and keeps the three clickable views so unbind can detach
 * their listeners. unbind clears every field and listener and can run only once.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScTermsAndConditionsConfirmFragment_ViewBinding
        implements Unbinder {
    /**
     * Held until unbind; a null value marks the bindings as already cleared.
     */
    private ScTermsAndConditionsConfirmFragment target;
    /**
     * The three view fields keep the clickable views so their listeners can be removed in unbind.
     */
    private View view2131297537;
    private View view2131297538;
    private View view2131297530;

    public ScTermsAndConditionsConfirmFragment_ViewBinding(
            final ScTermsAndConditionsConfirmFragment target, View source ) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException naming the field when the id is
        // absent or the view has another type.
        target.logosLinearLayout = Utils
                .findRequiredViewAsType( source, R.id.fragment_sc_terms_and_conditions_confirm_ll_logos,
                        "field 'logosLinearLayout'", LinearLayout.class );
        target.logoLeftImageView = Utils
                .findRequiredViewAsType( source, R.id.fragment_sc_terms_and_conditions_confirm_iv_logo_left,
                        "field 'logoLeftImageView'", ImageView.class );
        target.logoRightImageView = Utils
                .findRequiredViewAsType( source, R.id.fragment_sc_terms_and_conditions_confirm_iv_logo_right,
                        "field 'logoRightImageView'", ImageView.class );
        // One lookup serves both the field and the click handler, so the message names both for
        // the error case.
        view = Utils
                .findRequiredView( source, R.id.fragment_sc_terms_and_conditions_confirm_ll_newsletter,
                        "field 'newsletterLinearLayout' and method 'newsletterOnClick'" );
        // castView checks the already found view against the field type instead of searching the
        // layout again.
        target.newsletterLinearLayout = Utils
                .castView( view, R.id.fragment_sc_terms_and_conditions_confirm_ll_newsletter,
                        "field 'newsletterLinearLayout'", LinearLayout.class );
        view2131297537 = view;
        // The debouncing listener drops a repeated click that arrives before the previous one has
        // been handled, so a double tap toggles once.
        view.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0 ) {
                target.newsletterOnClick();
            }
        } );
        target.newsletterCheckBox = Utils
                .findRequiredViewAsType( source, R.id.fragment_sc_terms_and_conditions_confirm_cb_newsletter,
                        "field 'newsletterCheckBox'", CheckBox.class );
        view = Utils
                .findRequiredView( source, R.id.fragment_sc_terms_and_conditions_confirm_ll_terms,
                        "field 'termsLinearLayout' and method 'termsOnClick'" );
        target.termsLinearLayout = Utils
                .castView( view, R.id.fragment_sc_terms_and_conditions_confirm_ll_terms,
                        "field 'termsLinearLayout'", LinearLayout.class );
        view2131297538 = view;
        // Same pattern as the newsletter row: the row view is both the bound field and the click
        // source.
        view.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0 ) {
                target.termsOnClick();
            }
        } );
        target.termsTextView = Utils
                .findRequiredViewAsType( source, R.id.fragment_sc_terms_and_conditions_confirm_tv_terms,
                        "field 'termsTextView'", TextView.class );
        target.termsCheckbox = Utils
                .findRequiredViewAsType( source, R.id.fragment_sc_terms_and_conditions_confirm_cb_terms,
                        "field 'termsCheckbox'", CheckBox.class );
        view = Utils
                .findRequiredView( source, R.id.fragment_sc_terms_and_conditions_confirm_btn_submit,
                        "field 'submitButton' and method 'submitOnClick'" );
        target.submitButton = Utils
                .castView( view, R.id.fragment_sc_terms_and_conditions_confirm_btn_submit,
                        "field 'submitButton'", Button.class );
        view2131297530 = view;
        // Clicks on submit call submitOnClick, which may finish the activity.
        view.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0 ) {
                target.submitOnClick();
            }
        } );
    }

    @Override
    public void unbind() {
        ScTermsAndConditionsConfirmFragment target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if ( target == null ) {throw new IllegalStateException( "Bindings already cleared." );}
        // Cleared before the fields so the binding is marked finished even if a later step throws.
        this.target = null;

        // Nulling the fields drops the fragment's references to views of a layout that is being
        // torn down.
        target.logosLinearLayout = null;
        target.logoLeftImageView = null;
        target.logoRightImageView = null;
        target.newsletterLinearLayout = null;
        target.newsletterCheckBox = null;
        target.termsLinearLayout = null;
        target.termsTextView = null;
        target.termsCheckbox = null;
        target.submitButton = null;

        // Removing the listeners stops the views from keeping the fragment reachable through the
        // click callbacks.
        view2131297537.setOnClickListener( null );
        view2131297537 = null;
        view2131297538.setOnClickListener( null );
        view2131297538 = null;
        view2131297530.setOnClickListener( null );
        view2131297530 = null;
    }
}
