/*
 * Builds one step of a multi-step signup form. Step 0 collects last name, first name, email,
 * phone, password and optional gender, and the last step adds the newsletter and terms checkboxes
 * and the submit button. setData should run before onCreateView, because setUpData reads the
 * config, extra fields and extra terms only once, when it decides what to show. Text watchers keep
 * one validity flag per field up to date as the user types. isValid reads those flags in form
 * order, and getData collects values only from visible sections. On submit, the activity's
 * gathered data goes out with the state and UTM parameters added.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.ralretor.volngo.dev.Models.ScConfigModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Utils.ScUserUtils;
import org.ralretor.volngo.dev.Views.CustomTextInputLayout;

public class ScSignupFragment extends ScStepperFragment {

  // State
  private String state;

  // Config
  private ScConfigModel config;
  private ScExtraFieldsModel extraFields;
  /**
   * Terms entries handed to ScDynamicTermsFragment on the last step. Null means no extra terms
   * fragment is created, so isValid skips that check.
   */
  private ArrayList<HashMap<String, String>> extraTncs;

  // UTM Search Params
  private HashMap<String, String> utmParams;

  // UI
  private ScDynamicFormFragment dynamicFormFragment;
  private ScDynamicTermsFragment dynamicTermsFragment;

  @BindView(R.id.fragment_sc_signup_tv_motivate)
  TextView motivateTextView;
  @BindView(R.id.fragment_sc_signup_ll_logos)
  LinearLayout logosLinearLayout;
  @BindView(R.id.fragment_sc_signup_iv_logo_right)
  ImageView logoRightImageView;
  @BindView(R.id.fragment_sc_signup_iv_logo_left)
  ImageView logoLeftImageView;

  @BindView(R.id.fragment_sc_signup_til_last_name)
  TextInputLayout lastNameTextInputLayout;
  @BindView(R.id.fragment_sc_signup_et_last_name)
  TextInputEditText lastNameEditText;
  /**
   * Each validity flag starts false. It becomes true through its text watcher, or directly in
   * setUpData when the field is hidden, so a hidden field never blocks isValid.
   */
  private boolean lastNameIsValid = false;

  @BindView(R.id.fragment_sc_signup_til_first_name)
  TextInputLayout firstNameTextInputLayout;
  @BindView(R.id.fragment_sc_signup_et_first_name)
  TextInputEditText firstNameEditText;
  private boolean firstNameIsValid = false;

  @BindView(R.id.fragment_sc_signup_ll_email)
  LinearLayout emailLinearLayout;
  @BindView(R.id.fragment_sc_signup_til_email)
  TextInputLayout emailTextInputLayout;
  @BindView(R.id.fragment_sc_signup_et_email)
  TextInputEditText emailEditText;
  /**
   * Email and phone are alternatives. isValid needs at least one of them valid, and it still
   * rejects either one if it holds text that failed its own check.
   */
  private boolean emailIsValid = false;

  @BindView(R.id.fragment_sc_signup_ll_phone)
  LinearLayout phoneLinearLayout;
  @BindView(R.id.fragment_sc_signup_til_phone)
  TextInputLayout phoneTextInputLayout;
  @BindView(R.id.fragment_sc_signup_et_phone)
  TextInputEditText phoneEditText;
  private boolean phoneIsValid = false;

  private boolean passwordIsValid = false;
  @BindView(R.id.fragment_sc_signup_ll_password)
  LinearLayout passwordLinearLayout;
  @BindView(R.id.fragment_sc_signup_til_password)
  CustomTextInputLayout passwordTextInputLayout;
  @BindView(R.id.fragment_sc_signup_et_password)
  TextInputEditText passwordEditText;

  @BindView(R.id.fragment_sc_signup_ll_gender)
  LinearLayout genderLinearLayout;
  @BindView(R.id.fragment_sc_signup_rg_gender)
  RadioGroup genderRadioGroup;
  /**
   * Holds a one-letter code from the radio group, or null while nothing is checked. getData leaves
   * it out when it is empty.
   */
  private String gender;

  @BindView(R.id.fragment_sc_signup_ll_newsletter)
  LinearLayout newsletterLinearLayout;
  @BindView(R.id.fragment_sc_signup_cb_newsletter)
  CheckBox newsletterCheckBox;

  @BindView(R.id.fragment_sc_signup_ll_terms)
  LinearLayout termsLinearLayout;
  @BindView(R.id.fragment_sc_signup_tv_terms)
  TextView termsTextView;
  @BindView(R.id.fragment_sc_signup_cb_terms)
  CheckBox termsCheckbox;
  /**
   * setUpData sets this true outright on every step except the last, because only the last step
   * shows the terms box.
   */
  private boolean termsIsValid = false;

  @BindView(R.id.fragment_sc_signup_btn_submit)
  Button submitButton;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {
    View view = inflater.inflate(R.layout.fragment_sc_signup, container, false);
    // Binding has to come before setUpData, since setUpData reads and changes the bound views.
    ButterKnife.bind(this, view);
    setUpData();
    return view;
  }

  /**
   * Only stores the values. Nothing reaches the screen until setUpData runs during onCreateView.
   */
  public void setData(
      String state,
      HashMap<String, String> utmParams,
      ScExtraFieldsModel extraFields,
      ArrayList<HashMap<String, String>> extraTncs,
      ScConfigModel config
  ) {
    this.state = state;
    this.utmParams = utmParams;
    this.extraFields = extraFields;
    this.extraTncs = extraTncs;
    this.config = config;
  }

  private void setUpData() {

    // With more than one step, the motivating text is hidden. If the config also has a logo URI,
    // the logo row shows the bundled drawable on the right and the configured logo on the left.
    if (totalSteps > 1) {
      /*
       * Motivating message at top of the signup page
       * */
      motivateTextView.setVisibility(View.GONE);

      /*
       * Logo of the configured organisation next to the app logo
       * */
      if (config != null && ScStringUtils.isNotEmpty(config.logo_uri)) {
        logosLinearLayout.setVisibility(View.VISIBLE);
        ScMediaManager.load(logoRightImageView, R.drawable.sc_logo_48dp);
        ScMediaManager.load(logoLeftImageView, config.logo_uri);
      }

    }

    if (step == 0) {

      if (extraFields != null) {
        // Fields listed in the display settings are hidden here
        for (String f : extraFields.DisplaySettings.get(0).fields) {
          switch (f) {
            case "gender":
              break;
            case "last_name":
              lastNameIsValid = true;
              lastNameTextInputLayout.setVisibility(View.GONE);
              break;
            case "first_name":
              firstNameIsValid = true;
              firstNameTextInputLayout.setVisibility(View.GONE);
              break;
            case "email":
              emailIsValid = true;
              emailLinearLayout.setVisibility(View.GONE);
              break;
            case "phone":
              phoneIsValid = true;
              phoneLinearLayout.setVisibility(View.GONE);
              break;
          }
        }

        // Display Gender Fields
        if (!extraFields.DisplaySettings.get(0).fields.contains("gender")) {
          genderLinearLayout.setVisibility(View.VISIBLE);
          handleGenderInput();
        }
      }

      // Handle last name
      handleLastNameInput();

      // Handle first name
      handleFirstNameInput();

      // Handle email
      handleEmailInput();

      // Handle phone
      handlePhoneInput();

      // Handle password
      handlePasswordInput();

    } else {
      // On later steps, all identity and password sections are hidden and marked valid. These
      // steps therefore validate only their own extra form and terms, and getData returns none of
      // these keys for them. Their text watchers are never attached.
      lastNameIsValid = true;
      lastNameTextInputLayout.setVisibility(View.GONE);

      firstNameIsValid = true;
      firstNameTextInputLayout.setVisibility(View.GONE);

      emailIsValid = true;
      emailLinearLayout.setVisibility(View.GONE);

      phoneIsValid = true;
      phoneLinearLayout.setVisibility(View.GONE);

      passwordIsValid = true;
      passwordLinearLayout.setVisibility(View.GONE);
    }

    // Terms
    if (step == totalSteps - 1) {

      // The child terms fragment is created only on the last step and only when extra terms exist.
      if (extraTncs != null) {
        // Extra Terms
        dynamicTermsFragment = new ScDynamicTermsFragment();
        dynamicTermsFragment.setTermsData(extraTncs, false);
        // commitAllowingStateLoss lets the child be added even if the parent's state has already
        // been saved, at the cost of losing that change if the state is restored.
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_sc_signup_terms, dynamicTermsFragment)
            .commitAllowingStateLoss();
      }

      // The newsletter row, the terms row with its HTML link text, and the submit button are made
      // visible only on the last step.
      newsletterLinearLayout.setVisibility(View.VISIBLE);

      termsLinearLayout.setVisibility(View.VISIBLE);
      termsTextView.setText(ScDataManager.getSpannedFromHtmlString(getString(R.string.APP_SINGUP_TERMS_AND_CONDITION_PRIVACY)));
      // LinkMovementMethod makes the links in the HTML-derived text clickable.
      termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

      submitButton.setVisibility(View.VISIBLE);
    } else {
      // Steps without a terms box must not be held back by terms.
      termsIsValid = true;
    }

    // Extra Form
    if (extraFields != null) {
      // Unlike the terms fragment, the extra form fragment is added on every step whenever
      // extraFields exists, not only on the first or last step.
      dynamicFormFragment = new ScDynamicFormFragment();
      dynamicFormFragment.setFormData(extraFields);
      getChildFragmentManager()
          .beginTransaction()
          .replace(R.id.fragment_sc_signup_form, dynamicFormFragment)
          .commitAllowingStateLoss();
    }

  }

  private void handleLastNameInput() {
    lastNameEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field shows the missing-name error. Any non-empty text counts as valid, even a
        // single space.
        if (s.length() <= 0) {
          lastNameTextInputLayout.setError(getString(R.string.ERROR_MISSING_LAST_NAME));
          lastNameIsValid = false;
        } else {
          lastNameTextInputLayout.setError(null);
          lastNameIsValid = true;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  private void handleFirstNameInput() {
    firstNameEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() <= 0) {
          firstNameTextInputLayout.setError(getString(R.string.ERROR_MISSING_FIRST_NAME));
          firstNameIsValid = false;
        } else {
          firstNameTextInputLayout.setError(null);
          firstNameIsValid = true;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  private void handleEmailInput() {
    emailEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the email field shows the missing error only while the phone is not valid,
        // because a valid phone alone is enough.
        if (s.length() <= 0) {
          if (!phoneIsValid) {
            emailTextInputLayout.setError(getString(R.string.ERROR_MISSING_EMAIL));
          } else {
            emailTextInputLayout.setError(null);
          }
          emailIsValid = false;
        } else {
          // A matching email also clears a stale error on an empty phone field, since phone is no
          // longer needed.
          if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
            emailTextInputLayout.setError(null);
            emailIsValid = true;
            if (phoneEditText.getText().length() <= 0) {
              phoneTextInputLayout.setError(null);
            }
          } else {
            emailTextInputLayout.setError(getString(R.string.ERROR_INVALID_EMAIL));
            emailIsValid = false;
          }
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  private void handlePhoneInput() {
    phoneEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() <= 0) {
          if (!emailIsValid) {
            phoneTextInputLayout.setError(getString(R.string.ERROR_MISSING_PHONE));
          } else {
            phoneTextInputLayout.setError(null);
          }
          phoneIsValid = false;
        } else if (s.length() == 8) {
          phoneTextInputLayout.setError(null);
          phoneIsValid = true;
          if (emailEditText.getText().length() <= 0) {
            emailTextInputLayout.setError(null);
          }
        } else {
          phoneTextInputLayout.setError(getString(R.string.ERROR_INVALID_MOBILE_PHONE_NUMBER));
          phoneIsValid = false;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  private void handlePasswordInput() {

    // The length hint is shown as helper text before any typing.
    passwordTextInputLayout.setHelperText(getString(R.string.ERROR_PASSWORD_8_CHARACTERS));

    passwordEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Empty input returns early, so the pattern and length checks below never see an empty
        // string.
        if (s.length() <= 0) {
          passwordTextInputLayout.setError(getString(R.string.ERROR_MISSING_PASSWORD));
          passwordIsValid = false;
          return;
        }

        // Show error message that conveys password requirements
        if (ScDataManager.isValidPassword(s)) {
          // Both checks must pass. A password that passes isValidPassword but is shorter than
          // SC_VALID_PASSWORD_LENGTH still fails with the length message.
          if (s.length() >= ScConstants.SC_VALID_PASSWORD_LENGTH) {
            passwordTextInputLayout.setError(null);
            // Error mode is turned off before the helper text is restored, so the hint shows again
            // in place of the error.
            passwordTextInputLayout.setErrorEnabled(false);
            passwordTextInputLayout.setHelperText(getString(R.string.ERROR_PASSWORD_8_CHARACTERS));
            passwordIsValid = true;
          } else {
            passwordTextInputLayout.setError(getString(R.string.ERROR_PASSWORD_8_CHARACTERS));
            passwordIsValid = false;
          }
        } else {
          passwordTextInputLayout.setError(getString(R.string.INVALID_PASSWORD));
          passwordIsValid = false;
        }

      }

      @Override
      public void afterTextChanged(Editable s) {
      }

    });
  }

  private void handleGenderInput() {

    // Each known radio id maps to one letter. Any other id, such as the one sent when the group is
    // cleared, leaves gender as it was.
    genderRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
      switch (checkedId) {
        case R.id.fragment_sc_signup_rb_male:
          gender = "M";
          break;
        case R.id.fragment_sc_signup_rb_female:
          gender = "F";
          break;
        case R.id.fragment_sc_signup_rb_other:
          gender = "O";
          break;
      }
    });

  }

  private void doUsersSignup() {
    activity.dismissKeyboard();
    activity.showProgressDialog();
    // The payload is the map returned by activity.getAllData, not this fragment's getData alone.
    // state and utm are put on top and overwrite any keys with the same names.
    HashMap<String, Object> data = activity.getAllData();
    data.put("state", state);
    data.put("utm", utmParams);
    ScUserUtils.emailSignup(activity, data);
  }

  //-----------------------------------
  // Button Handlers
  //-----------------------------------

  @OnClick(R.id.fragment_sc_signup_ll_newsletter)
  public void newsletterOnClick() {
    // Tapping anywhere on the row flips the checkbox.
    newsletterCheckBox.toggle();
  }

  @OnClick(R.id.fragment_sc_signup_ll_terms)
  public void termsOnClick() {
    // The row click sets the checkbox by hand and keeps termsIsValid in step with it. Unchecking
    // shows the agreement error at once, and checking clears it.
    if (termsCheckbox.isChecked()) {
      termsCheckbox.setChecked(false);
      termsCheckbox.setError(getString(R.string.ERROR_AGREE_WITH_ALL_THE_TERMS));
      termsIsValid = false;
    } else {
      termsCheckbox.setChecked(true);
      termsCheckbox.setError(null);
      termsIsValid = true;
    }
  }

  @OnClick(R.id.fragment_sc_signup_btn_submit)
  public void signupOnClick() {
    // Validation is delegated to activity.areAllValid, and signup runs only when it returns true.
    if (activity.areAllValid()) {
      doUsersSignup();
    }
  }

  @Override
  public boolean isValid() {
    // A fragment that is not attached to its activity reports invalid, and it touches none of its
    // views.
    if (!isAdded()) return false;

    // Checks run in a fixed order and stop at the first failure, which gets its error shown and
    // its field focused. For example, a missing last name together with a bad email reports only
    // the last name.
    if (!lastNameIsValid) {
      lastNameTextInputLayout.setError(getString(R.string.ERROR_MISSING_LAST_NAME));
      lastNameEditText.requestFocus();
      return false;
    }

    if (!firstNameIsValid) {
      firstNameTextInputLayout.setError(getString(R.string.ERROR_MISSING_FIRST_NAME));
      firstNameEditText.requestFocus();
      return false;
    }

    // When neither contact field is valid, the error is placed on email.
    if (!emailIsValid && !phoneIsValid) {
      emailTextInputLayout.setError(getString(R.string.ERROR_MISSING_EMAIL));
      emailEditText.requestFocus();
      return false;
    }

    // Even with a valid phone, leftover email text that failed the pattern blocks the step. The
    // phone check below works the same way.
    if (!emailIsValid && emailEditText.getText().length() > 0) {
      emailTextInputLayout.setError(getString(R.string.ERROR_INVALID_EMAIL));
      emailEditText.requestFocus();
      return false;
    }

    if (!phoneIsValid && phoneEditText.getText().length() > 0) {
      phoneTextInputLayout.setError(getString(R.string.ERROR_INVALID_MOBILE_PHONE_NUMBER));
      phoneEditText.requestFocus();
      return false;
    }

    // Extra Fields
    if (dynamicFormFragment != null && !dynamicFormFragment.selectedExtrasAreValid()) {
      return false;
    }

    // Extra Terms
    if (dynamicTermsFragment != null && !dynamicTermsFragment.areExtraTermsValid()) {
      return false;
    }

    // The message is picked again from the current text, matching what the watcher would show:
    // missing, invalid pattern, or too short.
    if (!passwordIsValid) {
      if (passwordEditText.getText().length() <= 0) {
        passwordTextInputLayout.setError(getString(R.string.ERROR_MISSING_PASSWORD));
      } else if (!ScDataManager.isValidPassword(passwordEditText.getText())) {
        passwordTextInputLayout.setError(getString(R.string.INVALID_PASSWORD));
      } else {
        passwordTextInputLayout.setError(getString(R.string.ERROR_PASSWORD_8_CHARACTERS));
      }
      passwordEditText.requestFocus();
      return false;
    }

    // Terms are checked last, and a terms failure sets no focus.
    if (!termsIsValid) {
      termsCheckbox.setError(getString(R.string.ERROR_AGREE_WITH_ALL_THE_TERMS));
      return false;
    }

    return true;
  }

  @Override
  public HashMap<String, Object> getData() {
    HashMap<String, Object> fragmentData = new HashMap<>();

    // Only visible sections contribute, so fields hidden by display settings or by step are left
    // out. Email and phone are also left out when empty, while names and password are sent even if
    // empty.
    if (lastNameTextInputLayout.getVisibility() == View.VISIBLE) {
      fragmentData.put("last_name", lastNameEditText.getText().toString());
    }
    if (firstNameTextInputLayout.getVisibility() == View.VISIBLE) {
      fragmentData.put("first_name", firstNameEditText.getText().toString());
    }
    if (emailLinearLayout.getVisibility() == View.VISIBLE) {
      String email = emailEditText.getText().toString();
      if (ScStringUtils.isNotEmpty(email)) {
        fragmentData.put("email", email);
      }
    }
    if (phoneLinearLayout.getVisibility() == View.VISIBLE) {
      String phone = phoneEditText.getText().toString();
      if (ScStringUtils.isNotEmpty(phone)) {
        fragmentData.put("phone", phone);
      }
    }
    if (passwordLinearLayout.getVisibility() == View.VISIBLE) {
      fragmentData.put("password", passwordEditText.getText().toString());
    }
    if (genderLinearLayout.getVisibility() == View.VISIBLE) {
      if (ScStringUtils.isNotEmpty(gender)) fragmentData.put("gender", gender);
    }
    if (newsletterLinearLayout.getVisibility() == View.VISIBLE) {
      // The newsletter and terms values are sent as booleans, not strings.
      fragmentData.put("subscribe_edm", newsletterCheckBox.isChecked());
    }
    if (termsLinearLayout.getVisibility() == View.VISIBLE) {
      fragmentData.put("is_tnc_agreed", termsCheckbox.isChecked());
    }

    HashMap<String, Object> extraDetailData = new HashMap<>();

    // Extra Fields
    if (dynamicFormFragment != null) {
      // Form keys that match a core field are copied to the top level too. Every form key, core or
      // not, also goes into extra_detail.
      ArrayList<String> nonExtraFields = new ArrayList<>();
      nonExtraFields.add("first_name");
      nonExtraFields.add("last_name");
      nonExtraFields.add("email");
      nonExtraFields.add("phone");
      nonExtraFields.add("gender");
      nonExtraFields.add("password");

      HashMap data = dynamicFormFragment.getExtraDetailData();
      for (String s : (Set<String>) data.keySet()) {
        if (nonExtraFields.contains(s)) {
          fragmentData.put(s, data.get(s));
        }

        extraDetailData.put(s, data.get(s));
      }
    }

    // Extra Terms
    if (dynamicTermsFragment != null) {
      // The extra terms are stored under the _agreements key inside extra_detail.
      extraDetailData.put("_agreements", dynamicTermsFragment.getExtraTerms());
    }

    // extra_detail is added only when it holds something, for example not when neither child
    // fragment exists.
    if (extraDetailData.size() > 0) {
      fragmentData.put("extra_detail", extraDetailData);
    }

    return fragmentData;
  }
}
