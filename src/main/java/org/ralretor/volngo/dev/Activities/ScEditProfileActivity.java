/*
 * Lets the signed-in user edit their profile and save it: name, email, phone, gender, avatar, four
 * interest lists and two switches. onCreate binds the views and calls setUpLayout, which first
 * attaches the text and gender listeners and then fills the form from
 * ScConstants.getLoggedInUser(). Because the listeners are already attached, filling the form also
 * sets the validity flags and the gender from the stored data. Interest lists come back from
 * picker activities through onActivityResult, and avatar images arrive the same way from the
 * camera, the gallery and the cropper. doSave checks the flags and, if they pass,
 * doUsersEditProfile sends the edit, fetches the full private profile, posts EventBus events and
 * finishes with RESULT_OK.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Fragments.ScCameraBottomSheetFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUserPreferencesModel;
import org.ralretor.volngo.dev.Models.ScUsersEditRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersProfileResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

/**
 * Extends ScBaseActivity, from which it uses rootView, photoURI, compositeDisposable and
 * applicationContext; none of these are declared in this class.
 */
public class ScEditProfileActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_edit_profile_toolbar) Toolbar editProfileToolbar;

    @BindView(R.id.activity_sc_edit_profile_fl_avatar) FrameLayout avatarFrameLayout;
    @BindView(R.id.activity_sc_edit_profile_iv_avatar) ImageView avatarImageView;
    @BindView(R.id.activity_sc_edit_profile_til_last_name) TextInputLayout lastNameTextInputLayout;
    @BindView(R.id.activity_sc_edit_profile_et_last_name) TextInputEditText lastNameEditText;
    @BindView(R.id.activity_sc_edit_profile_til_first_name) TextInputLayout firstNameTextInputLayout;
    @BindView(R.id.activity_sc_edit_profile_et_first_name) TextInputEditText firstNameEditText;
    @BindView(R.id.activity_sc_edit_profile_tv_interested_roles) TextView interestedRolesTextView;
    @BindView(R.id.activity_sc_edit_profile_tv_interested_recipients) TextView interestedRecipientsTextView;
    @BindView(R.id.activity_sc_edit_profile_tv_interested_causes) TextView interestedCausesTextView;
    @BindView(R.id.activity_sc_edit_profile_tv_interested_districts) TextView interestedDistrictsTextView;
    @BindView(R.id.activity_sc_edit_profile_tv_english_only) TextView englishOnlyTextView;
    @BindView(R.id.activity_sc_edit_profile_sc_english_only) SwitchCompat englishOnlySwitchCompat;
    @BindView(R.id.activity_sc_edit_profile_sc_subscribe_edm) SwitchCompat subscribeEdmSwitchCompat;
    @BindView(R.id.activity_sc_edit_profile_til_email) TextInputLayout emailTextInputLayout;
    @BindView(R.id.activity_sc_edit_profile_et_email) TextInputEditText emailEditText;
    @BindView(R.id.activity_sc_edit_profile_til_phone) TextInputLayout phoneTextInputLayout;
    @BindView(R.id.activity_sc_edit_profile_et_phone) TextInputEditText phoneEditText;
    @BindView(R.id.activity_sc_edit_profile_rg_gender) RadioGroup genderRadioGroup;

    /**
     * Progress dialog shown while saving. It is created once in onCreate and dismissed after a
     * failed edit, after a failed profile fetch, or in onDestroy if it is still showing.
     */
    private AlertDialog dialog;
    private Context context;

    /**
     * Stays null until a cropped image is accepted in setNewAvatarImage. Only a non-null value
     * makes doUsersEditProfile attach picture data, so an unchanged avatar sends none.
     */
    private Uri newAvatarImageUri = null;
    /**
     * Each flag is written only by its TextWatcher, and doSave reads the flags rather than the
     * fields' text. They start false and become true when the setText calls in setUpDataInForm run
     * the watchers on the stored values.
     */
    private boolean lastNameIsValid = false;
    private boolean firstNameIsValid = false;
    private boolean emailIsValid = false;
    private boolean phoneIsValid = false;
    /**
     * Holds "M", "F" or "O" from the radio listener, or the stored user's raw value if it matches
     * none of these. It may be null and is sent as it is.
     */
    private String userGender;

    /**
     * The lists start empty, so a user without preferences still has non-null lists to hand to the
     * pickers. The setter methods replace them with the list reference they receive, which may be
     * null.
     */
    private ArrayList<String> interestedDistricts = new ArrayList<>();
    private ArrayList<String> interestedRoles = new ArrayList<>();
    private ArrayList<String> interestedRecipients = new ArrayList<>();
    private ArrayList<String> interestedCauses = new ArrayList<>();
    /**
     * These mirror the two switches. The click handlers flip these values rather than reading the
     * switch state.
     */
    private boolean englishJobsOnly;
    private boolean subscribeEdm;

    /**
     * Request codes for the four pickers. They share one switch in onActivityResult with the
     * ScConstants image codes and the cropper code, so a duplicate value would not compile.
     */
    public static final int REQUEST_INTERESTED_ROLES = 3;
    public static final int REQUEST_INTERESTED_RECIPIENTS = 4;
    public static final int REQUEST_INTERESTED_DISTRICTS = 5;
    public static final int REQUEST_INTERESTED_CAUSES = 6;

    /**
     * Life cycle
     **/

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        this.setContentView( R.layout.activity_sc_edit_profile );
        // Must run after setContentView, because the @BindView ids are looked up in the inflated
        // layout; every bound field is null before this call.
        ButterKnife.bind( this );

        // set context
        context = ScEditProfileActivity.this;

        // store reference to root view
        rootView = findViewById( R.id.activity_sc_edit_profile_root );

        // get dialog
        dialog = ScPromptUtils.getProgressDialog( context );

        /** Toolbar **/
        setSupportActionBar( editProfileToolbar );
        this.setTitle( getResources().getString( R.string.PROFILE_PAGE_EDIT_PROFILE ) );
        ActionBar actionBar = getSupportActionBar();
        // The up arrow enabled here is handled in onOptionsItemSelected as a cancel.
        if ( actionBar != null )
            actionBar.setDisplayHomeAsUpEnabled( true );
        /** End Toolbar **/

        setUpLayout();
    }

    /**
     * Layout Setup
     **/

    private void setUpLayout()
    {
        // Tapping the avatar shows ScCameraBottomSheetFragment. Image results handled in
        // onActivityResult come in under ScConstants.REQUEST_IMAGE_CAPTURE or
        // REQUEST_IMAGE_GALLERY.
        avatarFrameLayout.setOnClickListener( v -> {
            BottomSheetDialogFragment cameraBottomSheetFragment = new ScCameraBottomSheetFragment();
            cameraBottomSheetFragment.show( getSupportFragmentManager(), cameraBottomSheetFragment.getTag() );
        } );

        /** TextChangedListeners + setUpDataInForm **/
        handleLastNameInput();
        handleFirstNameInput();
        handleEmailInput();
        handlePhoneInput();
        handleGenderInput();
        // Must stay after the handle* calls. Filling the fields fires the watchers and the radio
        // listener, which set the validity flags and the gender code. If the order were swapped,
        // the flags would stay false for any field the user never touches, and doSave would reject
        // an unchanged form.
        setUpDataInForm();
    }

    private void handleLastNameInput()
    {
        lastNameEditText.addTextChangedListener( new TextWatcher() {
            // TextWatcher requires all three callbacks, but only onTextChanged does work, so
            // validation runs on every single edit.
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
                // leave empty
            }

            public void onTextChanged( final CharSequence s, int start, int before, int count )
            {
                // Any non-empty text counts as a valid last name, including spaces only; for
                // example " " sets lastNameIsValid to true.
                if ( s.length() <= 0 )
                {
                    lastNameTextInputLayout.setError( getString( R.string.ERROR_MISSING_LAST_NAME ) );
                    lastNameIsValid = false;
                }
                else
                {
                    lastNameTextInputLayout.setError( null );
                    lastNameIsValid = true;
                }
            }

            public void afterTextChanged( Editable s )
            {
                // leave empty
            }
        } );
    }

    private void handleFirstNameInput()
    {
        firstNameEditText.addTextChangedListener( new TextWatcher() {
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
                // leave empty
            }

            public void onTextChanged( final CharSequence s, int start, int before, int count )
            {
                // Same rule as for the last name: any non-zero length clears the error and sets
                // firstNameIsValid.
                if ( s.length() <= 0 )
                {
                    firstNameTextInputLayout.setError( getString( R.string.ERROR_MISSING_FIRST_NAME ) );
                    firstNameIsValid = false;
                }
                else
                {
                    firstNameTextInputLayout.setError( null );
                    firstNameIsValid = true;
                }
            }

            public void afterTextChanged( Editable s )
            {
                // leave empty
            }
        } );
    }

    private void handleEmailInput()
    {
        emailEditText.addTextChangedListener( new TextWatcher() {
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
                // leave empty
            }

            public void onTextChanged( final CharSequence s, int start, int before, int count )
            {
                // Email and phone are alternatives. An empty email shows the missing error only
                // while phoneIsValid is false, so a user with an 8-character phone can leave the
                // email blank.
                if ( s.length() <= 0 )
                {
                    if ( !phoneIsValid )
                    {
                        emailTextInputLayout.setError( getString( R.string.ERROR_MISSING_EMAIL ) );
                    }
                    else
                    {
                        emailTextInputLayout.setError( null );
                    }
                    emailIsValid = false;
                }
                else
                {
                    // Uses Android's Patterns.EMAIL_ADDRESS. On a match it also clears the phone
                    // error when the phone field is empty, since a valid email now meets the
                    // contact requirement.
                    if ( Patterns.EMAIL_ADDRESS.matcher( s ).matches() )
                    {
                        emailTextInputLayout.setError( null );
                        emailIsValid = true;
                        if ( phoneEditText.getText().length() <= 0 )
                        {
                            phoneTextInputLayout.setError( null );
                        }
                    }
                    else
                    {
                        emailTextInputLayout.setError( getString( R.string.ERROR_INVALID_EMAIL ) );
                        emailIsValid = false;
                    }
                }
            }

            public void afterTextChanged( Editable s )
            {
                // leave empty
            }
        } );
    }

    private void handlePhoneInput()
    {
        phoneEditText.addTextChangedListener( new TextWatcher() {
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
                // leave empty
            }

            public void onTextChanged( final CharSequence s, int start, int before, int count )
            {
                // Mirrors the email rule: an empty phone is reported as missing only while
                // emailIsValid is false.
                if ( s.length() <= 0 )
                {
                    if ( !emailIsValid )
                    {
                        phoneTextInputLayout.setError( getString( R.string.ERROR_MISSING_PHONE ) );
                    }
                    else
                    {
                        phoneTextInputLayout.setError( null );
                    }
                    phoneIsValid = false;
                }
                else
                {
                    // The only check is that the length is exactly 8. For example, "1234567" gives
                    // the invalid-number error, while "12345678" passes and also clears any error
                    // on an empty email field.
                    if ( s.length() == 8 )
                    {
                        phoneTextInputLayout.setError( null );
                        phoneIsValid = true;
                        if ( emailEditText.getText().length() <= 0 )
                        {
                            emailTextInputLayout.setError( null );
                        }
                    }
                    else
                    {
                        phoneTextInputLayout.setError( getString( R.string.ERROR_INVALID_MOBILE_PHONE_NUMBER ) );
                        phoneIsValid = false;
                    }
                }
            }

            public void afterTextChanged( Editable s )
            {
                // leave empty
            }
        } );
    }

    private void handleGenderInput()
    {
        // Any other id, such as -1 from a cleared group, falls through the switch and leaves
        // userGender unchanged.
        genderRadioGroup.setOnCheckedChangeListener( ( group, checkedId ) -> {
            switch ( checkedId )
            {
                case R.id.activity_sc_edit_profile_rb_male:
                    userGender = "M";
                    break;
                case R.id.activity_sc_edit_profile_rb_female:
                    userGender = "F";
                    break;
                case R.id.activity_sc_edit_profile_rb_other:
                    userGender = "O";
                    break;
            }
        } );
    }

    /**
     * Reads ScConstants.getLoggedInUser() afresh for each field. Each setText here runs the
     * matching TextWatcher, so the flags end up describing the stored values.
     */
    private void setUpDataInForm()
    {
        // avatar
        ScMediaManager.setAvatar( avatarImageView, ScConstants.getLoggedInUser() );

        // texts
        firstNameEditText.setText( ScConstants.getLoggedInUser().first_name );
        lastNameEditText.setText( ScConstants.getLoggedInUser().last_name );
        emailEditText.setText( ScConstants.getLoggedInUser().email );
        // Email is set before phone. If the stored email is empty, its watcher runs while
        // phoneIsValid is still false and shows the missing-email error; the phone watcher that
        // runs next clears that error when the phone is 8 characters long.
        phoneEditText.setText( ScConstants.getLoggedInUser().phone );

        // gender
        userGender = ScConstants.getLoggedInUser().gender;
        // check() fires the radio listener from handleGenderInput, which rewrites userGender. For
        // example, a stored "m" matches here through equalsIgnoreCase and leaves userGender as
        // "M". A value that matches none keeps the stored string and checks no button.
        if ( userGender != null )
        {
            if ( userGender.equalsIgnoreCase( "M" ) )
            {
                genderRadioGroup.check( R.id.activity_sc_edit_profile_rb_male );
            }
            else if ( userGender.equalsIgnoreCase( "F" ) )
            {
                genderRadioGroup.check( R.id.activity_sc_edit_profile_rb_female );
            }
            else if ( userGender.equalsIgnoreCase( "O" ) )
            {
                genderRadioGroup.check( R.id.activity_sc_edit_profile_rb_other );
            }
        }

        // user preferences
        if ( ScConstants.getLoggedInUser().preferences != null )
        {
            setInterestedDistrictsTextViewText( ScConstants.getLoggedInUser().preferences.interested_districts );
            setInterestedRolesTextViewText( ScConstants.getLoggedInUser().preferences.interested_roles );
            setInterestedRecipientsTextViewText( ScConstants.getLoggedInUser().preferences.interested_recipients );
            setInterestedCausesTextViewText( ScConstants.getLoggedInUser().preferences.interested_causes );
            setEnglishJobsOnly( ScConstants.getLoggedInUser().preferences.eng_jobs_only );
            setSubscribeEdm( ScConstants.getLoggedInUser().preferences.subscribe_edm );
        }
    }

    /**
     * Keeps the passed list object itself as the field, so later picker launches and the saved
     * request use this same object. A null or empty list shows the placeholder; otherwise
     * ScStringManager builds a comma-separated label.
     */
    public void setInterestedDistrictsTextViewText( ArrayList<String> districts )
    {
        interestedDistricts = districts;
        if ( districts == null || districts.size() <= 0 )
        {
            interestedDistrictsTextView.setText( getString( R.string.INTERESTED_DISTRICTS_PLACEHOLDER ) );
        }
        else
        {
            interestedDistrictsTextView.setText( ScStringManager.getCommaSeparatedStringFromArrayList( context, districts ) );
        }
    }

    /**
     * Same pattern as for districts: store the list, then show the placeholder or the
     * comma-separated text.
     */
    public void setInterestedRolesTextViewText( ArrayList<String> roles )
    {
        interestedRoles = roles;
        if ( roles == null || roles.size() <= 0 )
        {
            interestedRolesTextView.setText( getString( R.string.INTERESTED_ROLES_PLACEHOLDER ) );
        }
        else
        {
            interestedRolesTextView.setText( ScStringManager.getCommaSeparatedStringFromArrayList( context, roles ) );
        }
    }


    /**
     * Same store-then-label pattern, for recipients.
     */
    public void setInterestedRecipientsTextViewText( ArrayList<String> recipients )
    {
        interestedRecipients = recipients;
        if ( recipients == null || recipients.size() <= 0 )
        {
            interestedRecipientsTextView.setText( getString( R.string.INTERESTED_RECIPIENTS_PLACEHOLDER ) );
        }
        else
        {
            interestedRecipientsTextView.setText( ScStringManager.getCommaSeparatedStringFromArrayList( context, recipients ) );
        }
    }

    /**
     * Same store-then-label pattern, for causes.
     */
    public void setInterestedCausesTextViewText( ArrayList<String> causes )
    {
        interestedCauses = causes;
        if ( causes == null || causes.size() <= 0 )
        {
            interestedCausesTextView.setText( getString( R.string.INTERESTED_CAUSES_PLACEHOLDER ) );
        }
        else
        {
            interestedCausesTextView.setText( ScStringManager.getCommaSeparatedStringFromArrayList( context, causes ) );
        }
    }

    /**
     * Updates the field and the switch together so they cannot disagree, then chooses the label
     * text from the new value.
     */
    public void setEnglishJobsOnly( boolean englishJobsOnly )
    {
        this.englishJobsOnly = englishJobsOnly;
        englishOnlySwitchCompat.setChecked( englishJobsOnly );

        if ( englishJobsOnly )
        {
            englishOnlyTextView.setText( getString( R.string.PASSWORD_SHOW_OR_NOT ) );
        }
        else
        {
            englishOnlyTextView.setText( getString( R.string.PASSWORD_HIDE ) );
        }
    }

    /**
     * Like setEnglishJobsOnly, but with no label to update.
     */
    public void setSubscribeEdm( boolean subscribeEdm )
    {
        this.subscribeEdm = subscribeEdm;
        subscribeEdmSwitchCompat.setChecked( subscribeEdm );
    }

    /**
     * Opens ScMultiSelectListActivity with the current selection under "CURRENT_SELECTED".
     * onActivityResult reads the picker's answer back under the same key for
     * REQUEST_INTERESTED_ROLES.
     */
    public void interestedRolesOnClick( View rootLayout )
    {
        Intent intent = new Intent( this, ScMultiSelectListActivity.class );
        intent.putExtra( "LIST_TITLE", getResources().getString( R.string.INTERESTED_ROLES ) );
        intent.putExtra( "LIST_DATA_PREFERENCES_KEY", "SC_ROLES_PREFERENCES" );
        Bundle extras = new Bundle();
        extras.putStringArrayList( "CURRENT_SELECTED", interestedRoles );
        intent.putExtras( extras );
        this.startActivityForResult( intent, REQUEST_INTERESTED_ROLES );
    }

    public void interestedRecipientsOnClick( View rootLayout )
    {
        Intent intent = new Intent( this, ScMultiSelectListActivity.class );
        intent.putExtra( "LIST_TITLE", getResources().getString( R.string.INTERESTED_RECIPIENTS ) );
        intent.putExtra( "LIST_DATA_PREFERENCES_KEY", "SC_RECIPIENTS_PREFERENCES" );
        Bundle extras = new Bundle();
        extras.putStringArrayList( "CURRENT_SELECTED", interestedRecipients );
        intent.putExtras( extras );
        this.startActivityForResult( intent, REQUEST_INTERESTED_RECIPIENTS );
    }

    public void interestedCausesOnClick( View rootLayout )
    {
        Intent intent = new Intent( this, ScMultiSelectListActivity.class );
        intent.putExtra( "LIST_TITLE", getResources().getString( R.string.INTERESTED_CAUSES ) );
        intent.putExtra( "LIST_DATA_PREFERENCES_KEY", "SC_CAUSES_PREFERENCES" );
        Bundle extras = new Bundle();
        extras.putStringArrayList( "CURRENT_SELECTED", interestedCauses );
        intent.putExtras( extras );
        this.startActivityForResult( intent, REQUEST_INTERESTED_CAUSES );
    }

    /**
     * Same as the other pickers, except districts use ScExpandableMultiSelectListActivity.
     */
    public void interestedDistrictsOnClick( View rootLayout )
    {
        Intent intent = new Intent( this, ScExpandableMultiSelectListActivity.class );
        intent.putExtra( "LIST_TITLE", getResources().getString( R.string.INTERESTED_DISTRICTS ) );
        intent.putExtra( "LIST_DATA_PREFERENCES_KEY", "SC_DISTRICTS_PREFERENCES" );
        Bundle extras = new Bundle();
        extras.putStringArrayList( "CURRENT_SELECTED", interestedDistricts );
        intent.putExtras( extras );
        this.startActivityForResult( intent, REQUEST_INTERESTED_DISTRICTS );
    }

    public void englishJobsOnClick( View rootLayout )
    {
        // Flips the stored value, not the switch's own state, so the switch is always redrawn from
        // the field.
        setEnglishJobsOnly( !englishJobsOnly );
    }

    public void subscribeEdmOnClick( View rootLayout )
    {
        setSubscribeEdm( !subscribeEdm );
    }

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        // A non-OK result, such as backing out of a picker or the cropper, changes nothing. super
        // is still called after the switch in every case.
        if ( resultCode == RESULT_OK )
        {
            switch ( requestCode )
            {
                // photo taken with the camera
                case ScConstants.REQUEST_IMAGE_CAPTURE:
                    // This branch reads no URI from data; the cropper starts from the inherited
                    // photoURI field.
                    startCropper( photoURI );
                    break;
                // photo picked from the gallery
                case ScConstants.REQUEST_IMAGE_GALLERY:
                    startCropper( data.getData() );
                    break;
                // The cropped image's URI becomes the new avatar. It is only previewed at this
                // point and is uploaded on save.
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    CropImage.ActivityResult result = CropImage.getActivityResult( data );
                    setNewAvatarImage( result.getUri() );
                    break;
                case REQUEST_INTERESTED_ROLES:
                    // Replaces the selection with the picker's list. If the extra is absent,
                    // getStringArrayList gives null and the placeholder is shown.
                    ArrayList<String> selectedRoles = data.getExtras().getStringArrayList( "CURRENT_SELECTED" );
                    setInterestedRolesTextViewText( selectedRoles );
                    break;
                case REQUEST_INTERESTED_RECIPIENTS:
                    ArrayList<String> selectedRecipients = data.getExtras().getStringArrayList( "CURRENT_SELECTED" );
                    setInterestedRecipientsTextViewText( selectedRecipients );
                    break;
                case REQUEST_INTERESTED_DISTRICTS:
                    ArrayList<String> selectedDistricts = data.getExtras().getStringArrayList( "CURRENT_SELECTED" );
                    setInterestedDistrictsTextViewText( selectedDistricts );
                    break;
                case REQUEST_INTERESTED_CAUSES:
                    ArrayList<String> selectedCauses = data.getExtras().getStringArrayList( "CURRENT_SELECTED" );
                    setInterestedCausesTextViewText( selectedCauses );
                    break;
            }
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    public void setNewAvatarImage( Uri resultUri )
    {
        // Shows the cropped file at once and keeps its URI for the base64 upload in
        // doUsersEditProfile.
        avatarImageView.setImageURI( resultUri );
        newAvatarImageUri = resultUri;
    }

    /**
     * Activity navigation
     **/

    public void doSave( View view )
    {
        if ( !lastNameIsValid )
        {
            lastNameTextInputLayout.setError( getString( R.string.ERROR_MISSING_LAST_NAME ) );
            lastNameEditText.requestFocus();
        }
        else if ( !firstNameIsValid )
        {
            firstNameTextInputLayout.setError( getString( R.string.ERROR_MISSING_FIRST_NAME ) );
            firstNameEditText.requestFocus();
        }
        else if ( !emailIsValid && !phoneIsValid )
        {
            emailTextInputLayout.setError( getString( R.string.ERROR_MISSING_EMAIL ) );
            emailEditText.requestFocus();
        }
        else if ( !emailIsValid && emailEditText.getText().length() > 0 )
        {
            emailTextInputLayout.setError( getString( R.string.ERROR_INVALID_EMAIL ) );
            emailEditText.requestFocus();
        }
        else if ( !phoneIsValid && phoneEditText.getText().length() > 0 )
        {
            phoneTextInputLayout.setError( getString( R.string.ERROR_INVALID_MOBILE_PHONE_NUMBER ) );
            phoneEditText.requestFocus();
        }
        else
        {
            // Only reached when every check above has passed.
            doUsersEditProfile();
        }
    }

    /**
     * Class methods
     **/

    private void doUsersEditProfile()
    {
        // show dialog
        dialog.show();

        // setup data
        String userId = Integer.toString( ScConstants.getLoggedInUser().user_id );
        // The texts are sent exactly as typed, with no trimming.
        String lastName = lastNameEditText.getText().toString();
        String firstName = firstNameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        // May be null if the stored user had no gender and none was picked.
        String gender = userGender;

        // preferences (interested_causes, interested_recipients, etc.)
        ScUserPreferencesModel preferences = new ScUserPreferencesModel(
                interestedDistricts, interestedRoles, interestedRecipients, interestedCauses, englishJobsOnly, subscribeEdm
        );

        // The same userId goes in the body and is also the first argument of scUsersEdit. Picture
        // data is added only when newAvatarImageUri is set, encoded as base64 through
        // applicationContext.
        ScUsersEditRequestModel requestModel = new ScUsersEditRequestModel( userId, lastName, firstName, email, phone, gender, preferences );

        // get base64 if there's new photo
        if ( newAvatarImageUri != null )
            requestModel.setUserProfilePicData( ScStringManager.getBase64StringFromUri( applicationContext, newAvatarImageUri ) );

        // The network work runs on the io scheduler, and results come back on the main thread so
        // the dialog and views can be touched. Adding the call to compositeDisposable ties it to
        // the set held by ScBaseActivity.
        compositeDisposable.add(
            ScRetrofitClient.getClient().create( ScUsersAPI.class ).scUsersEdit( userId, requestModel )
                 .subscribeOn( Schedulers.io() )
                 .observeOn( AndroidSchedulers.mainThread() )
                 .subscribeWith( new ScDisposableSingleObserver<ScUsersLoginResponseModel>( context, ScErrorFeedbackEnum.DIALOG ) {
                     @Override
                     public void scOnSuccess( final ScUsersLoginResponseModel value )
                     {
                        // The user and token from the edit response are kept for completeEdit,
                        // which runs whether or not the following profile fetch succeeds.
                        final ScUserModel user = value.user;
                        final String token = value.token;

                        // get full profile and complete edit
                        compositeDisposable.add(
                            ScRetrofitClient.getClient().create( ScUsersAPI.class ).scUsersGetPrivateProfile()
                                .subscribeOn( Schedulers.io() )
                                .observeOn( AndroidSchedulers.mainThread() )
                                .subscribeWith( new ScDisposableSingleObserver<ScUsersProfileResponseModel>( context, ScErrorFeedbackEnum.NOTHING ) {
                                    @Override
                                    public void scOnSuccess(final ScUsersProfileResponseModel value )
                                    {
                                        // Stores the fresh profile and posts the refresh event
                                        // before completeEdit posts the user update and finishes.
                                        ScConstants.setLoggedInUserProfile( value.profile );
                                        EventBus.getDefault().post( new ScUserEvent( "TYPE_PROFILE_REFRESHED" ) );

                                        completeEdit( user, token );
                                    }

                                    @Override
                                    public void scOnError( final Throwable e )
                                    {
                                        // hide dialog
                                        dialog.dismiss();

                                        // A failed profile fetch still ends like a successful
                                        // edit: the dialog is dismissed and the activity closes
                                        // with RESULT_OK.
                                        completeEdit( user, token );
                                    }
                                })
                        );
                     }

                     // A failed edit only hides the dialog; the activity stays open with the form
                     // as entered.
                     @Override
                     public void scOnError( Throwable e )
                     {
                         // hide dialog
                         dialog.dismiss();
                     }
                 })
        );
    }

    private void completeEdit( final ScUserModel user, final String token )
    {
        // Posts the edit response's user and token as TYPE_USER_UPDATED, then closes.
        EventBus.getDefault().post( new ScUserEvent( "TYPE_USER_UPDATED", user, token, null ) );

        closeActivity();
    }

    @Override
    protected void onDestroy()
    {
        // On the successful paths the dialog is not dismissed before finish, so it is closed here.
        // isShowing skips dialogs already dismissed by an error path.
        super.onDestroy();

        // check if dialog is still showing
        if ( dialog.isShowing() )
        {
            dialog.dismiss();
        }
    }

    private void closeActivity()
    {
        // RESULT_OK tells the caller the profile was saved, while the up button returns
        // RESULT_CANCELED instead.
        setResult( RESULT_OK );
        finish();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // The up arrow leaves without saving, so unsaved edits and a chosen avatar are dropped.
        // super is still called for every item.
        if ( item.getItemId() == android.R.id.home )
        {
            setResult( RESULT_CANCELED );
            finish();
        }
        return super.onOptionsItemSelected( item );
    }
}
