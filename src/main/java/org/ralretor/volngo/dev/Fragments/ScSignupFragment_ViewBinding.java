/*
 * Binds a ScSignupFragment's view fields to the views found by id in a given root view, and wires
 * three of those views to fragment click methods. The constructor does all lookups and listener
 * setup in one pass, and unbind later reverses it: it nulls every field it set, detaches the three
 * listeners and drops its own references. The two calls must come in that order and unbind may run
 * only once, because the cleared target reference is what marks the bindings as gone.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Views.CustomTextInputLayout;

/**
 * Each bound field must exist and be non-private on ScSignupFragment, since they are assigned
 * directly from here.
 */
public class ScSignupFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which uses it to reach the fragment's fields; null afterwards signals that
   * the bindings were already cleared.
   */
  private ScSignupFragment target;

  /**
   * Kept separately from the fragment's field so unbind can still remove the listener after that
   * field has been nulled; the same holds for termsView and submitView.
   */
  private View newsletterView;

  private View termsView;

  private View submitView;

  /**
   * Each lookup fetches the view by id from source and casts it to the given class; if the view is
   * missing or of another type the call fails with an exception whose message includes the quoted
   * field description.
   */
  public ScSignupFragment_ViewBinding(final ScSignupFragment target, View source) {
    this.target = target;

    // Reused for each of the three clickable views, so the view can be both cast into the
    // fragment's field and given a listener.
    View view;
    target.motivateTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_tv_motivate, "field 'motivateTextView'", TextView.class);
    target.logosLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_ll_logos, "field 'logosLinearLayout'", LinearLayout.class);
    target.logoLeftImageView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_iv_logo_left, "field 'logoLeftImageView'", ImageView.class);
    target.logoRightImageView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_iv_logo_right, "field 'logoRightImageView'", ImageView.class);
    target.lastNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_til_last_name, "field 'lastNameTextInputLayout'", TextInputLayout.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_et_last_name, "field 'lastNameEditText'", TextInputEditText.class);
    target.firstNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_til_first_name, "field 'firstNameTextInputLayout'", TextInputLayout.class);
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_et_first_name, "field 'firstNameEditText'", TextInputEditText.class);
    target.emailLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_ll_email, "field 'emailLinearLayout'", LinearLayout.class);
    target.emailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_til_email, "field 'emailTextInputLayout'", TextInputLayout.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_et_email, "field 'emailEditText'", TextInputEditText.class);
    target.phoneLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_ll_phone, "field 'phoneLinearLayout'", LinearLayout.class);
    target.phoneTextInputLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_til_phone, "field 'phoneTextInputLayout'", TextInputLayout.class);
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_et_phone, "field 'phoneEditText'", TextInputEditText.class);
    target.genderLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_ll_gender, "field 'genderLinearLayout'", LinearLayout.class);
    target.genderRadioGroup = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_rg_gender, "field 'genderRadioGroup'", RadioGroup.class);
    target.passwordLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_ll_password, "field 'passwordLinearLayout'", LinearLayout.class);
    // The layout must declare this id with CustomTextInputLayout, not a plain TextInputLayout, or
    // the cast fails.
    target.passwordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_til_password, "field 'passwordTextInputLayout'", CustomTextInputLayout.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_et_password, "field 'passwordEditText'", TextInputEditText.class);
    target.termsTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_tv_terms, "field 'termsTextView'", TextView.class);
    // The description names both the field and the click method, because this one view serves both
    // bindings.
    view = Utils.findRequiredView(source, R.id.fragment_sc_signup_ll_newsletter, "field 'newsletterLinearLayout' and method 'newsletterOnClick'");
    target.newsletterLinearLayout = Utils.castView(view, R.id.fragment_sc_signup_ll_newsletter, "field 'newsletterLinearLayout'", LinearLayout.class);
    newsletterView = view;
    // DebouncingOnClickListener filters rapid repeat taps, so a quick double tap calls the
    // fragment method once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Calls through the constructor's final target parameter; because unbind removes this
        // listener, the call cannot reach the fragment after unbinding.
        target.newsletterOnClick();
      }
    });
    target.newsletterCheckBox = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_cb_newsletter, "field 'newsletterCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.fragment_sc_signup_ll_terms, "field 'termsLinearLayout' and method 'termsOnClick'");
    target.termsLinearLayout = Utils.castView(view, R.id.fragment_sc_signup_ll_terms, "field 'termsLinearLayout'", LinearLayout.class);
    termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.termsOnClick();
      }
    });
    target.termsCheckbox = Utils.findRequiredViewAsType(source, R.id.fragment_sc_signup_cb_terms, "field 'termsCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.fragment_sc_signup_btn_submit, "field 'submitButton' and method 'signupOnClick'");
    target.submitButton = Utils.castView(view, R.id.fragment_sc_signup_btn_submit, "field 'submitButton'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signupOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is cleared, so the fields below can still be reset
    // through it.
    ScSignupFragment target = this.target;
    // A second unbind finds the field already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view field keeps the fragment from holding onto a view hierarchy it no longer
    // shows.
    target.motivateTextView = null;
    target.logosLinearLayout = null;
    target.logoLeftImageView = null;
    target.logoRightImageView = null;
    target.lastNameTextInputLayout = null;
    target.lastNameEditText = null;
    target.firstNameTextInputLayout = null;
    target.firstNameEditText = null;
    target.emailLinearLayout = null;
    target.emailTextInputLayout = null;
    target.emailEditText = null;
    target.phoneLinearLayout = null;
    target.phoneTextInputLayout = null;
    target.phoneEditText = null;
    target.genderLinearLayout = null;
    target.genderRadioGroup = null;
    target.passwordLinearLayout = null;
    target.passwordTextInputLayout = null;
    target.passwordEditText = null;
    target.termsTextView = null;
    target.newsletterLinearLayout = null;
    target.newsletterCheckBox = null;
    target.termsLinearLayout = null;
    target.termsCheckbox = null;
    target.submitButton = null;

    // Removing listeners breaks the link from each view back to the fragment through the anonymous
    // listener classes.
    newsletterView.setOnClickListener(null);
    newsletterView = null;
    termsView.setOnClickListener(null);
    termsView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
