/*
 * Lets the user add a new person or edit an existing one, sends the form to the users API, and
 * hands the saved user back to the caller as JSON. On first launch onCreate takes the mode string
 * and the profile to edit from ScDataHolder; after re-creation it takes them from a ScDataFragment
 * found by tag. setUpData then builds the form: extra fields from stored settings go into a
 * ScDynamicFormFragment, and text watchers keep four validity flags current. In NOT_CUSTOM mode
 * the identity inputs are locked and only extra details are sent. doAddPerson checks the flags and
 * the dynamic form, then doUsersCreateCustomUser calls the edit or the create endpoint depending
 * on whether a profile was supplied.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;
import com.theartofdev.edmodo.cropper.CropImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScCameraBottomSheetFragment;
import org.ralretor.volngo.dev.Fragments.ScDynamicFormFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScApplicationSettingsModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUserProfileModel;
import org.ralretor.volngo.dev.Models.ScUsersCreateCustomUserRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScAddPersonActivity extends ScBaseActivity{

    /**
     * Values of status that pick the form mode: NOT_CUSTOM locks the identity inputs, CHILD shows
     * the age input, and CUSTOM shows the external id input.
     */
    public static final String NOT_CUSTOM = "NOT_CUSTOM";
    public static final String CHILD = "CHILD";
    public static final String CUSTOM = "CUSTOM";

    //region Fields - private
    private final String DYNAMIC_FORM_FRAGMENT = "DYNAMIC_FORM_FRAGMENT";
    /**
     * Holds the extra fields defined in the application settings; it is saved in
     * onSaveInstanceState and restored in onCreate so entered values survive re-creation.
     */
    private ScDynamicFormFragment dynamicFormFragment;
    /**
     * Validity flags read by doAddPerson. Both names start invalid because their inputs start
     * empty, while email and phone start valid because both are optional. The text watchers change
     * them on every edit.
     */
    private boolean lastNameIsValid = false, firstNameIsValid = false, emailIsValid = true, phoneIsValid = true;
    /**
     * userGender holds the single-letter code of the checked radio button; status holds the mode
     * string.
     */
    private String userGender, status;
    /**
     * Keeps status and userProfile across re-creation, so ScDataHolder is read only when the
     * screen is first built.
     */
    private ScDataFragment dataFragment;
    private Context context;
    /**
     * Set only when a cropped image comes back; while it is null, no picture is added to the
     * request.
     */
    private Uri newAvatarImageUri = null;
    private AlertDialog progressDialog;
    /**
     * Profile being edited; null means a new person is being added, which changes both the title
     * and the API call used.
     */
    private ScUserProfileModel userProfile;
    //endregion

    //region Fields - ButterKnife view binding
    @BindView(R.id.activity_sc_add_person_toolbar)
    Toolbar addPersonToolbar;
    @BindView(R.id.activity_sc_add_person_iv_avatar)
    ImageView avatarImageView;
    @BindView(R.id.activity_sc_add_person_et_last_name)
    TextInputEditText lastNameEditText;
    @BindView(R.id.activity_sc_add_person_til_last_name)
    TextInputLayout lastNameTextInputLayout;
    @BindView(R.id.activity_sc_add_person_et_first_name)
    TextInputEditText firstNameEditText;
    @BindView(R.id.activity_sc_add_person_til_first_name)
    TextInputLayout firstNameTextInputLayout;
    @BindView(R.id.activity_sc_add_person_et_email)
    TextInputEditText emailEditText;
    @BindView(R.id.activity_sc_add_person_rg_gender)
    RadioGroup genderRadioGroup;
    @BindView(R.id.activity_sc_add_person_til_email)
    TextInputLayout emailTextInputLayout;
    @BindView(R.id.activity_sc_add_person_et_phone)
    TextInputEditText phoneEditText;
    @BindView(R.id.activity_sc_add_person_til_phone)
    TextInputLayout phoneTextInputLayout;
    @BindView(R.id.activity_sc_add_person_et_age)
    TextInputEditText ageEditText;
    @BindView(R.id.activity_sc_add_person_til_age)
    TextInputLayout ageTextInputLayout;
    @BindView(R.id.activity_sc_add_person_et_external_id)
    TextInputEditText externalIdEditText;
    @BindView(R.id.activity_sc_add_person_til_external_id)
    TextInputLayout externalIdTextInputLayout;
    //endregion

    //region Lifecycle - onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_add_person);
        // Binding must follow setContentView so that the annotated views already exist.
        ButterKnife.bind(this);
        context = this;
        // Built once and shown while a request runs; it is dismissed on error or in onDestroy.
        progressDialog = ScPromptUtils.getProgressDialog(context);
        rootView = findViewById(R.id.activity_sc_add_person_root);

        /* re-construct the dynamicFormFragment */
        if (savedInstanceState != null) {
            // On a fresh instance the field is still null, so a saved fragment is restored here;
            // when nothing was saved, a new empty form is created below.
            dynamicFormFragment =  (ScDynamicFormFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT);
        }
        if (dynamicFormFragment == null) {
            dynamicFormFragment = new ScDynamicFormFragment();
        }

        /* persist data through a data fragment */
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag is how a later onCreate finds the same data fragment again, which decides
        // whether state comes from it or from ScDataHolder.
        dataFragment = (ScDataFragment) fragmentManager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            // A new data fragment is cleared, added under the tag, and seeded from ScDataHolder;
            // later creations skip this branch and read the saved values instead.
            dataFragment.clearDatabase();
            (fragmentManager.beginTransaction()).add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            status = ScDataHolder.getInstance().getHolderStatus();
            userProfile = ScDataHolder.getInstance().getHolderUserProfile();

            dataFragment.setSavedStatus(status);
            dataFragment.setSavedUserProfile(userProfile);
        }
        else {
            status = dataFragment.getSavedStatus();
            userProfile = dataFragment.getSavedUserProfile();
        }

        setSupportActionBar(addPersonToolbar);
        // A null profile gives the add title; any non-null profile gives the edit title, whatever
        // the status.
        if (userProfile == null) {
            setTitle(getResources().getString(R.string.ADD_CUSTOM_VOLUNTEER));
        }else if (StringUtils.nullSafeCharSequenceEquals(status, NOT_CUSTOM)){
            setTitle(getResources().getString(R.string.EDIT_CUSTOM_VOLUNTEER));
        }else if (StringUtils.nullSafeCharSequenceEquals(status, CHILD)){
            setTitle(getResources().getString(R.string.EDIT_CUSTOM_VOLUNTEER));
        }else {
            setTitle(getResources().getString(R.string.EDIT_CUSTOM_VOLUNTEER));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Up arrow is handled in onOptionsItemSelected as a cancel.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Must run after status and userProfile are set, because both decide how the form is built
        // and filled.
        setUpData();
    }
    //endregion

    //region Helper methods - setUpData
    private void setUpData(){

        /* initialize dynamic form with extra fields and data */
        ScApplicationSettingsModel applicationSettings = (ScApplicationSettingsModel) ScSharedPreferencesManager.getFromSharedPreferences(
                applicationContext,
                "SC_VOLUNTEER_SETTINGS_PREFERENCES",
                ScApplicationSettingsModel.class);

        if (applicationSettings != null){
            // Only the first display-settings entry is checked. The form fragment is attached only
            // when that entry has at least one field, so with no settings or zero fields the
            // extra-details container stays empty.
            if (applicationSettings.extraFields.DisplaySettings.get(0).fields.size() > 0){
                dynamicFormFragment.setFormData(applicationSettings.extraFields);

                /* re-set existing user extra-fields data if present */
                LinkedHashMap<String, Object> extraDetail = null;
                if (userProfile != null && userProfile.extra_detail != null){

                    // Extra details are keyed by the logged-in user's id as text; for example, id
                    // 42 reads the map stored under "42".
                    extraDetail = userProfile.extra_detail.get(Integer.toString(ScConstants.getLoggedInUserId()));

                }
                if (extraDetail != null){
                    // The form receives a copy, so edits in the form do not change the map inside
                    // userProfile.
                    dynamicFormFragment.setApplicationData(new LinkedHashMap<>(extraDetail));
                }
                // replace, rather than add, leaves at most one form fragment in the container.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_sc_add_person_fragment_container_extra_details, dynamicFormFragment)
                        .commit();
            }
        }

        // No watchers are attached in this branch, so all four flags are forced true here; the
        // locked values are not sent in this mode anyway.
        if (StringUtils.nullSafeCharSequenceEquals(status, NOT_CUSTOM)){

            lastNameEditText.setEnabled(false);
            firstNameEditText.setEnabled(false);

            // Each radio button is disabled one by one, because disabling the group view alone
            // leaves its children clickable.
            for (int i = 0; i < genderRadioGroup.getChildCount(); i++){

                genderRadioGroup.getChildAt(i).setEnabled(false);

            }

            emailEditText.setEnabled(false);
            phoneEditText.setEnabled(false);
            lastNameIsValid = true;
            firstNameIsValid = true;
            emailIsValid = true;
            phoneIsValid = true;

        } else {

            /* initialize inputs */
            handleLastNameInput();
            // These watchers are attached before the profile is filled in below, so the later
            // setText calls fire them and set the flags from the loaded values.
            handleFirstNameInput();
            handleGenderInput();
            handleEmailInput();
            handlePhoneInput();

            // The camera badge and the avatar click handler exist only in the editable modes;
            // NOT_CUSTOM keeps the avatar fixed.
            ImageView imageView = findViewById(R.id.activity_sc_add_person_iv_camera_icon);
            imageView.setVisibility(View.VISIBLE);

            FrameLayout frameLayout = findViewById(R.id.activity_sc_add_person_fl_avatar);
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BottomSheetDialogFragment cameraDialogFragment = new ScCameraBottomSheetFragment();
                    cameraDialogFragment.show(getSupportFragmentManager(), cameraDialogFragment.getTag());
                }
            });

            // Any status other than CHILD or CUSTOM leaves both the age and the external id inputs
            // hidden.
            if (StringUtils.nullSafeCharSequenceEquals(status, CHILD)){

                ageTextInputLayout.setVisibility(View.VISIBLE);

            } else if (StringUtils.nullSafeCharSequenceEquals(status, CUSTOM)){

                externalIdTextInputLayout.setVisibility(View.VISIBLE);

            }


        }

        if (userProfile != null){

            /* populate form with user data */
            ScMediaManager.setAvatar(avatarImageView, userProfile.profile_pic_uri, userProfile.first_name, userProfile.last_name);
            // Because the watchers are already attached, a non-empty loaded name makes its flag
            // true without the user typing.
            lastNameEditText.setText(userProfile.last_name);
            firstNameEditText.setText(userProfile.first_name);

            if(userProfile.gender != null){

                // Gender codes M, F and O map to the three buttons. Checking a button fires the
                // listener from handleGenderInput, when attached, so userGender gets the same
                // code. Any other value checks nothing and leaves userGender null.
                switch (userProfile.gender) {

                    case "M":
                        genderRadioGroup.check(R.id.activity_sc_add_person_rb_male);
                        break;
                    case "F":
                        genderRadioGroup.check(R.id.activity_sc_add_person_rb_female);
                        break;
                    case "O":
                        genderRadioGroup.check(R.id.activity_sc_add_person_rb_other);
                        break;
                }

            }


            // NOT_CUSTOM shows the account's own email and phone; every other mode edits the
            // other_email and other_phone values instead.
            if (StringUtils.nullSafeCharSequenceEquals(status, NOT_CUSTOM)){
                emailEditText.setText(userProfile.email);
                phoneEditText.setText(userProfile.phone);
            } else{
                emailEditText.setText(userProfile.other_email);
                phoneEditText.setText(userProfile.other_phone);
            }

            if (StringUtils.nullSafeCharSequenceEquals(status, CHILD)){
                LinkedHashMap<String, Object> userExtraFields = null;
                if (userProfile != null && userProfile.extra_detail != null){

                    userExtraFields = userProfile.extra_detail.get(Integer.toString(ScConstants.getLoggedInUserId()));

                }
                if(userExtraFields != null) {

                    // Age can be stored as an Integer or a String; for example, 7 is shown as "7".
                    // A value of any other type leaves the input empty.
                    Object ageFlexValue = userExtraFields.get("age");
                    if (ageFlexValue != null) {
                        String age;
                        if (ageFlexValue instanceof Integer) {

                            age = Integer.toString((Integer) ageFlexValue);
                            ageEditText.setText(age);

                        }
                        else if (ageFlexValue instanceof String) {

                            age = (String) ageFlexValue;
                            ageEditText.setText(age);

                        }
                    }
                }}
                else if (StringUtils.nullSafeCharSequenceEquals(status, CUSTOM)) {
                    // The external id is filled only for CUSTOM, the only mode where its input is
                    // visible.
                    externalIdEditText.setText(userProfile.external_id);
                }


        }
        else {
            // When adding, the default avatar drawable is shown until an image is picked.
            avatarImageView.setImageResource(R.drawable.avatar);
        }
    }
    //endregion

    //region Helper methods - handleLastNameInput
    private void handleLastNameInput(){
        // onTextChanged also fires for setText, not just typing. Empty text shows the error and
        // clears the flag; any non-empty text, even spaces, passes.
        lastNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() <= 0){
                    lastNameTextInputLayout.setError(getString(R.string.ERROR_MISSING_LAST_NAME));
                    lastNameIsValid = false;
                }else {
                    lastNameTextInputLayout.setError(null);
                    lastNameIsValid = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }
    //endregion

    //region Helper methods - handleFirstNameInput
    private void handleFirstNameInput(){
        // Same rule as the last name: the flag is true exactly when the text is non-empty.
        firstNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() <= 0){
                    firstNameTextInputLayout.setError(getString(R.string.ERROR_MISSING_FIRST_NAME));
                    firstNameIsValid = false;
                }else {
                    firstNameTextInputLayout.setError(null);
                    firstNameIsValid = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }
    //endregion

    //region Helper methods - handleGenderInput
    private void handleGenderInput(){
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // An id matching none of the three buttons, such as -1 when the check is cleared,
                // leaves userGender unchanged.
                switch(i) {
                    case R.id.activity_sc_add_person_rb_male:
                        userGender = "M";
                        break;
                    case R.id.activity_sc_add_person_rb_female:
                        userGender = "F";
                        break;
                    case R.id.activity_sc_add_person_rb_other:
                        userGender = "O";
                        break;
                }
            }
        });
    }
    //endregion

    //region Helper methods - handleEmailInput
    private void handleEmailInput(){
        emailEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty email is valid because the field is optional; otherwise the text must
                // fully match Patterns.EMAIL_ADDRESS.
                if (s.length() <= 0){
                    emailTextInputLayout.setError(null);
                    emailIsValid = true;
                }else if(Patterns.EMAIL_ADDRESS.matcher(s).matches()){
                    emailTextInputLayout.setError(null);
                    emailIsValid = true;

                }else{
                    emailTextInputLayout.setError(getString(R.string.ERROR_INVALID_EMAIL));
                    emailIsValid = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }
    //endregion

    //region Helper methods - handlePhoneInput
    private void handlePhoneInput(){
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the length is checked: empty or exactly 8 characters passes. For example,
                // "1234567" shows the error and "12345678" clears it; the characters themselves
                // are not checked.
                if (s.length() <= 0){
                    phoneTextInputLayout.setError(null);
                    phoneIsValid = true;
                }else if(s.length() == 8){
                    phoneTextInputLayout.setError(null);
                    phoneIsValid = true;

                }else{
                    phoneTextInputLayout.setError(getString(R.string.ERROR_INVALID_MOBILE_PHONE_NUMBER));
                    phoneIsValid = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }
    //endregion

    //region onActivityResult override
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, including a cancelled crop, is ignored and the avatar
        // stays as it was.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                /* camera */
                case ScConstants.REQUEST_IMAGE_CAPTURE:
                    // The capture result is read from photoURI, not from the returned intent.
                    startCropper(photoURI);
                    break;

                /* gallery */
                case ScConstants.REQUEST_IMAGE_GALLERY:
                    // For the gallery, the picked image's URI comes in the result intent's data.
                    startCropper(data.getData());
                    break;

                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:

                    // The cropper's output URI becomes the new avatar, which makes
                    // doUsersCreateCustomUser encode and send it.
                    Uri resultUri = CropImage.getActivityResult(data).getUri();
                    setNewAvatarImage(resultUri);
                    break;
            }
        }
    }
    //endregion

    //region setNewAvatarImage
    public void setNewAvatarImage (Uri uri){
        // Shows the image at once and keeps the URI for the next save request.
        avatarImageView.setImageURI(uri);
        newAvatarImageUri = uri;
    }
    //endregion

    //region Helper methods - doAddPerson
    public void doAddPerson(View view){

        // Checks run in form order and stop at the first failure, focusing that input. The error
        // is set again because a flag can be false with no error shown, for example when a name
        // was never typed, since the watchers fire only on change.
        if (!lastNameIsValid){
            lastNameTextInputLayout.setError(getString(R.string.ERROR_MISSING_LAST_NAME));
            lastNameEditText.requestFocus();
            return;
        }

        if (!firstNameIsValid){
            firstNameTextInputLayout.setError(getString(R.string.ERROR_MISSING_FIRST_NAME));
            firstNameEditText.requestFocus();
            return;
        }
        if (!emailIsValid){
            emailTextInputLayout.setError(getString(R.string.ERROR_INVALID_EMAIL));
            emailEditText.requestFocus();
            return;
        }

        if (!phoneIsValid){
            phoneTextInputLayout.setError(getString(R.string.ERROR_INVALID_MOBILE_PHONE_NUMBER));
            phoneEditText.requestFocus();
            return;
        }

        // The dynamic form validates its own extra fields; if they fail, no request is sent.
        if (!dynamicFormFragment.selectedExtrasAreValid()) {
            return;
        }

        doUsersCreateCustomUser();

    }
    //endregion

    //region Helper methods - doUsersCreateCustomUser
    private void doUsersCreateCustomUser(){
        // On success the dialog stays up until the activity finishes; only the error path or
        // onDestroy dismisses it.
        progressDialog.show();

        ScUsersCreateCustomUserRequestModel usersCreateCustomUserRequest = new ScUsersCreateCustomUserRequestModel();

        if (StringUtils.nullSafeCharSequenceEquals(status, NOT_CUSTOM)){
            // Locked identity fields are not sent; only the extra details change.
            usersCreateCustomUserRequest.setExtraDetail(dynamicFormFragment.getExtraDetailData());
        }else{

            // Records which logged-in user created the person.
            int volunteerId = ScConstants.getLoggedInUser().id;
            String lastName = lastNameEditText.getText().toString();
            String firstName = firstNameEditText.getText().toString();
            String email = emailEditText.getText().toString();
            String phone = phoneEditText.getText().toString();
            // This may be null when no gender button was checked.
            String gender = userGender;

            HashMap<String, Object> extraDetail = dynamicFormFragment.getExtraDetailData();
            String age = ageEditText.getText().toString();
            // Age is added only when it is non-empty and all digits. For example, "12" is stored
            // as 12 under "age", replacing any "age" value from the dynamic form, while "12a" is
            // skipped. When the input is hidden it stays empty, unless filled from the profile.
            if (!TextUtils.isEmpty(age) &&
                TextUtils.isDigitsOnly(age)){

                Integer ageInt = Integer.valueOf(age);
                if (extraDetail == null) {
                    extraDetail = new HashMap<>();
                }
                extraDetail.put("age", ageInt);

            }
            // The boolean marks the person as a child exactly when status is CHILD.
            usersCreateCustomUserRequest.setCustomUserData(volunteerId, "USER", lastName, firstName, email, phone, gender, StringUtils.nullSafeCharSequenceEquals(status, CHILD) , extraDetail);

            if (newAvatarImageUri != null) {
                // The picked image is read from its URI and sent as a Base64 string inside the
                // request.
                String encodedString  = ScStringManager.getBase64StringFromUri(applicationContext, newAvatarImageUri);
                usersCreateCustomUserRequest.setUserProfilePicData(encodedString);
            }

            // Sent in every editable mode; it is an empty string when the input was hidden and
            // left empty.
            String externalId = externalIdEditText.getText().toString();
            usersCreateCustomUserRequest.setCustomUserData(externalId);

        }

        // An existing profile is updated through its user_id; otherwise a new user is created.
        // Both calls run on the io scheduler, deliver results on the main thread, and are tracked
        // in compositeDisposable.
        if (userProfile != null) {
            compositeDisposable.add(ScRetrofitClient
                    .getClient()
                    .create(ScUsersAPI.class)
                    .scUsersEdit(Integer.toString(userProfile.user_id), usersCreateCustomUserRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {

                        @Override
                        public void scOnSuccess(ScUsersLoginResponseModel usersLoginResponse) {

                            // Closes the screen and returns the saved user to the caller.
                            closeActivityWithResult(usersLoginResponse.user);

                        }

                        @Override
                        public void scOnError(Throwable e) {

                            // Only the dialog is closed, so the form stays open for another try.
                            progressDialog.dismiss();

                        }

                    }));
        } else {
            compositeDisposable.add(ScRetrofitClient
                    .getClient()
                    .create(ScUsersAPI.class)
                    .scUsersCreateCustomUser(usersCreateCustomUserRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {

                        @Override
                        public void scOnSuccess(ScUsersLoginResponseModel usersLoginResponse) {

                            closeActivityWithResult(usersLoginResponse.user);

                        }

                        @Override
                        public void scOnError(Throwable e) {

                            progressDialog.dismiss();

                        }

                    }));
        }

    }
    //endregion

    //region Lifecycle - onDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        /* update fragment data */
        dataFragment.setSavedStatus(status);
        // Writes the current state back so a re-created activity reads the same status and profile
        // in onCreate.
        dataFragment.setSavedUserProfile(userProfile);

        // The dialog is dismissed so it does not outlive the activity's window.
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }
    //endregion

    //region Override onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow cancels in the same way as closeActivity; the event still goes on to
            // super.
            case android.R.id.home:
                closeActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Helper method - closeActivity
    public void closeActivity() {

        // RESULT_CANCELED tells the caller that nothing was saved.
        setResult(RESULT_CANCELED);
        finish();

    }

    private void closeActivityWithResult(ScUserModel user) {

        Intent returnIntent = new Intent();
        // The user is serialized with a default Gson; the caller gets the same ADDED_PERSON extra
        // for both add and edit.
        String userResultJson = (new GsonBuilder()).create().toJson(user);

        returnIntent.putExtra("ADDED_PERSON", userResultJson);
        setResult(RESULT_OK, returnIntent);
        finish();

    }
    //endregion

    //region FragmentManager

    /*
     * Save the dynamic form fragment so it can be
     * restored when the activity is re-created
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // putFragment needs the fragment to belong to this FragmentManager, so it is skipped when
        // the form was never attached because there were no settings or no fields.
        if (dynamicFormFragment != null && dynamicFormFragment.isAdded()) {

            getSupportFragmentManager().putFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT, dynamicFormFragment);

        }
    }
    //endregion

}
