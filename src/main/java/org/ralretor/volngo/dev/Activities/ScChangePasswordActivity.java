/*
 * Changes the password for either the logged-in user or a user who is passed in with a token,
 * endpoint and force flag. On first creation those four inputs are read from ScDataHolder and
 * copied into a retained ScDataFragment, so a recreated instance reads them back from the fragment
 * instead. Text watchers keep two validity flags, and doChangePassword checks them before sending
 * the request through Retrofit and RxJava. On success with a token it posts a TYPE_LOGIN
 * ScUserEvent, which this activity's own subscriber answers by closing; without a token it closes
 * directly.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUsersChangePasswordRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;
import org.ralretor.volngo.dev.Utils.ScAnalyticsUtils;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Views.CustomTextInputLayout;

import retrofit2.Retrofit;

public class ScChangePasswordActivity extends ScBaseActivity {

    /**
     * These keys are used both for ScDataHolder and for the data fragment, so the same names work
     * on first launch and after recreation.
     */
    public static final String DATA_TOKEN = "DATA_TOKEN";
    public static final String DATA_USER = "DATA_USER";
    public static final String DATA_API_ENDPOINT = "DATA_API_ENDPOINT";
    public static final String DATA_FORCE_CHANGE = "DATA_FORCE_CHANGE";

    @BindView(R.id.activity_sc_change_password_toolbar)
    Toolbar changePasswordToolbar;
    @BindView(R.id.activity_sc_change_password_root)
    View rootView;
    @BindView(R.id.activity_sc_change_password_tv_password_expired)
    TextView passwordExpiredTextView;
    @BindView(R.id.activity_sc_change_password_til_old_password)
    CustomTextInputLayout oldPasswordTextInputLayout;
    @BindView(R.id.activity_sc_change_password_til_new_password)
    CustomTextInputLayout newPasswordTextInputLayout;
    @BindView(R.id.activity_sc_change_password_et_old_password)
    TextInputEditText oldPasswordEditText;
    @BindView(R.id.activity_sc_change_password_et_new_password)
    TextInputEditText newPasswordEditText;

    private Context context;
    private ScDataFragment dataFragment;
    private AlertDialog progressDialog;
    /**
     * A non-empty token selects the token path: the request goes to apiEndpoint with that token
     * and uses user's id instead of the logged-in user's.
     */
    private String token, apiEndpoint;
    private ScUserModel user;
    /**
     * Boxed, so it can be null when nothing was stored; it is only read through the ScBooleanUtils
     * helpers.
     */
    private Boolean isForceChange;

    /**
     * Both start false, so a field the user never typed into fails the check in doChangePassword.
     */
    private boolean oldPasswordIsValid = false, newPasswordIsValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_change_password);
        ButterKnife.bind(this);
        context = this;
        progressDialog = ScPromptUtils.getProgressDialog(this);

        FragmentManager fm = getSupportFragmentManager();
        // Finding the fragment by tag means the activity was recreated, so the values come from
        // the fragment rather than ScDataHolder.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            // The fragment reference is used directly, so its data is available immediately even
            // though the commit is applied later.
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            token = (String) ScDataHolder.getInstance().getData(DATA_TOKEN);
            user = (ScUserModel) ScDataHolder.getInstance().getData(DATA_USER);
            apiEndpoint = (String) ScDataHolder.getInstance().getData(DATA_API_ENDPOINT);
            isForceChange = (Boolean) ScDataHolder.getInstance().getData(DATA_FORCE_CHANGE);
            dataFragment.addData(DATA_TOKEN, token);
            dataFragment.addData(DATA_USER, user);
            dataFragment.addData(DATA_API_ENDPOINT, apiEndpoint);
            dataFragment.addData(DATA_FORCE_CHANGE, isForceChange);
        } else {
            token = (String) dataFragment.getData(DATA_TOKEN);
            user = (ScUserModel) dataFragment.getData(DATA_USER);
            apiEndpoint = (String) dataFragment.getData(DATA_API_ENDPOINT);
            isForceChange = (Boolean) dataFragment.getData(DATA_FORCE_CHANGE);
        }

        setSupportActionBar(changePasswordToolbar);
        setTitle(getString(R.string.CHANGE_PASSWORD_CURRENT_PASSWORD));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
            supportActionBar.setDisplayHomeAsUpEnabled(ScBooleanUtils.isNotTrue(isForceChange));

        // users allowed to set a new password are not asked for the current one
        if (oldPasswordIsValid = (user != null ? user : ScConstants.getLoggedInUser()).can_set_new_password) oldPasswordTextInputLayout.setVisibility(View.GONE);
        else handleOldPasswordInput();

        // The expiry notice is shown on the token path or during a forced change.
        if (ScStringUtils.isNotEmpty(token) || ScBooleanUtils.isTrue(isForceChange))
            passwordExpiredTextView.setVisibility(View.VISIBLE);

        handleNewPasswordInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The current values are stored again so that the next instance, if the activity is
        // recreated, reads them from the fragment.
        dataFragment.addData(DATA_TOKEN, token);
        dataFragment.addData(DATA_USER, user);
        dataFragment.addData(DATA_API_ENDPOINT, apiEndpoint);
        dataFragment.addData(DATA_FORCE_CHANGE, isForceChange);
        // The dialog is dismissed so it does not outlive the activity's window.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ScUserEvent event) {
        switch (event.getType()) {
            // This includes the event this screen posts after a successful token-based change,
            // which is how that path ends up closing the activity.
            case "TYPE_LOGIN":
                closeActivity();
                break;
        }
    }

    private void handleOldPasswordInput() {
        oldPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int count, int after) {
                // Any non-empty text counts as valid for the old password; only emptiness is
                // checked.
                if (charSequence.length() <= 0) {
                    oldPasswordTextInputLayout.setError(getString(R.string.ERROR_MISSING_PASSWORD));
                    oldPasswordIsValid = false;
                }
                else {
                    oldPasswordTextInputLayout.setError(null);
                    oldPasswordIsValid = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void handleNewPasswordInput() {
        newPasswordTextInputLayout.setHelperText(getString(R.string.ERROR_PASSWORD_8_CHARACTERS));
        newPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int count, int after) {
                // There are three outcomes. Empty text shows the missing-password error. Text that
                // passes isValidPassword but is shorter than SC_VALID_PASSWORD_LENGTH shows the
                // length error. Text that fails isValidPassword shows the invalid-password error.
                // Only the valid case restores the helper text and sets the flag.
                if (charSequence.length() <= 0) {
                    newPasswordTextInputLayout.setError(getString(R.string.ERROR_MISSING_PASSWORD));
                    newPasswordIsValid = false;
                }
                else if (ScDataManager.isValidPassword(charSequence)) {
                    if (charSequence.length() >= ScConstants.SC_VALID_PASSWORD_LENGTH) {
                        newPasswordTextInputLayout.setError(null);
                        // Turning the error off removes the space the error had reserved under the
                        // field.
                        newPasswordTextInputLayout.setErrorEnabled(false);
                        newPasswordTextInputLayout.setHelperText(getString(R.string.ERROR_PASSWORD_8_CHARACTERS));
                        newPasswordIsValid = true;
                    }
                    else {
                        newPasswordTextInputLayout.setError(getString(R.string.ERROR_PASSWORD_8_CHARACTERS));
                        newPasswordIsValid = false;
                    }
                }
                else {
                    newPasswordTextInputLayout.setError(getString(R.string.INVALID_PASSWORD));
                    newPasswordIsValid = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Only the first failing field gets an error, and it always shows the missing-password text,
     * even when the new password is only too short.
     */
    public void doChangePassword(View view) {
        if (!oldPasswordIsValid) oldPasswordTextInputLayout.setError(getString(R.string.ERROR_MISSING_PASSWORD));
        else if (!newPasswordIsValid) newPasswordTextInputLayout.setError(getString(R.string.ERROR_MISSING_PASSWORD));
        else doUsersChangePassword();
    }

    private void doUsersChangePassword() {
        // The dialog is dismissed only in scOnError; on success the activity closes instead,
        // either directly or through the TYPE_LOGIN event.
        progressDialog.show();

        String password = oldPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        ScUsersChangePasswordRequestModel requestModel = new ScUsersChangePasswordRequestModel(password, newPassword);

        Retrofit retrofitClient;
        Integer userId;
        // On the token path user must be non-null, because its id is read without a check.
        // Otherwise the default client and the logged-in user's id are used.
        if (ScStringUtils.isNotEmpty(token)) {
            retrofitClient = ScRetrofitClient.getClientUsingEndpointAndToken(apiEndpoint, token);
            userId = user.id;
        }
        else {
            retrofitClient = ScRetrofitClient.getClient();
            userId = ScConstants.getLoggedInUser().id;
        }

        // The call runs on the io scheduler and its result is delivered on the main thread.
        // ScDisposableSingleObserver is given DIALOG feedback for errors.
        compositeDisposable.add(retrofitClient
                .create(ScUsersAPI.class)
                .scUsersChangePassword(userId, requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScUsersLoginResponseModel responseModel) {
                        // The application context is used so the toast is not tied to this
                        // activity, which is about to finish.
                        Toast.makeText(ScApplication.getInstance().getApplicationContext(),
                                getString(R.string.COMMON_PASSWORD_CHANGE_SUCCESSFULLY), Toast.LENGTH_SHORT).show();
                        if (ScStringUtils.isNotEmpty(token)) {
                            ScAnalyticsUtils.track("userLogin", "email", "success");
                            // The endpoint is attached so that whoever receives the login event
                            // knows which server the token belongs to.
                            ScUserEvent scUserEvent = new ScUserEvent("TYPE_LOGIN", user, token);
                            scUserEvent.setApiEndpoint(apiEndpoint);
                            EventBus.getDefault().post(scUserEvent);
                        }
                        else closeActivity();
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        progressDialog.dismiss();
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        // During a forced change back presses are ignored, so the user cannot leave without
        // changing the password.
        if (ScBooleanUtils.isNotTrue(isForceChange)) super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        // Always returns true, so every menu item is consumed here and none reaches the
        // superclass.
        return true;
    }

    private void closeActivity() {
        finish();
    }
}
