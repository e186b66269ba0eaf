/*
 * Runs the email-and-password login screen. It checks both fields as the user types, sends a login
 * request, and handles the reply, which arrives as a ScUserEvent on the main thread. On first
 * creation, settings, config, UTM data and a status string are read from the ScDataHolder
 * singleton and copied into a ScDataFragment found by tag, so a recreated activity reads them back
 * from the fragment; onDestroy writes them back. After a login, the user may see a notice that the
 * account is already linked, go to ScLinkAccountActivity, or go to an NGO profile.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Models.ScApplicationSettingsModel;
import org.ralretor.volngo.dev.Models.ScAssocsModel;
import org.ralretor.volngo.dev.Models.ScConfigModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScAnalyticsUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Utils.ScUserUtils;

public class ScLoginActivity extends ScBaseActivity {
    /**
     * Keys shared by ScDataHolder and ScDataFragment; the same keys are used when the values are
     * handed on to ScLinkAccountActivity through the holder.
     */
    public static final String DATA_SETTINGS = "DATA_SETTINGS";
    public static final String DATA_CONFIG = "DATA_CONFIG";
    public static final String DATA_UTM = "DATA_UTM";

    @BindView(R.id.activity_sc_login_toolbar)
    Toolbar loginToolBar;

    @BindView(R.id.activity_sc_login_iv_email_icon)
    ImageView emailIconImageView;
    @BindView(R.id.activity_sc_login_et_email)
    EditText emailEditText;
    @BindView(R.id.activity_sc_login_tv_email_error)
    TextView emailErrorTextView;
    /**
     * Starts true so that no error icon or text shows before the user has typed anything.
     */
    private boolean emailIsValid = true;
    /**
     * Character count of the email field, updated on every text change; the focus listener uses it
     * to pick the faded icon when the field is left empty.
     */
    private int emailEditTextWordCount = 0;

    @BindView(R.id.activity_sc_login_iv_password_icon)
    ImageView passwordIconImageView;
    @BindView(R.id.activity_sc_login_et_password)
    EditText passwordEditText;
    @BindView(R.id.activity_sc_login_tv_password_error)
    TextView passwordErrorTextView;
    /**
     * Recomputed by isValidPassword on each change; the count below drives the faded icon, as for
     * email.
     */
    private boolean passwordIsValid = true;
    private int passwordEditTextWordCount = 0;

    /**
     * Shown by doUsersLogin; dismissed on login failure, before opening the link account page, or
     * in onDestroy if still showing.
     */
    private AlertDialog progressDialog;

    private ScDataFragment dataFragment;
    /**
     * Status string from ScDataHolder.getHolderStatus; it is sent with every login request inside
     * ScUsersRequestModel.
     */
    private String state;

    private ScApplicationSettingsModel settings;
    private ScConfigModel config;
    private HashMap<String, String> utm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_login);
        ButterKnife.bind(this);

        progressDialog = ScPromptUtils.getProgressDialog(this);

        rootView = findViewById(R.id.activity_sc_login_root);

        // defaults
        FragmentManager fm = getSupportFragmentManager();
        // A fragment already registered under this tag means the activity is being recreated, so
        // its stored data is reused instead of reading the holder again.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // create the fragment and data the first time
        if (dataFragment == null) {
            // add the fragment
            dataFragment = new ScDataFragment();
            // The fragment is added without a view container, so it serves only as a data store
            // for this activity.
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            // First creation: read the values from the ScDataHolder singleton and copy them into
            // the fragment so a later recreation finds them there.
            state = ScDataHolder.getInstance().getHolderStatus();
            settings = (ScApplicationSettingsModel) ScDataHolder.getInstance().getData(DATA_SETTINGS);
            config = (ScConfigModel) ScDataHolder.getInstance().getData(DATA_CONFIG);
            utm = (HashMap<String, String>) ScDataHolder.getInstance().getData(DATA_UTM);

            dataFragment.setSavedStatus(state);
            dataFragment.addData(DATA_SETTINGS, settings);
            dataFragment.addData(DATA_CONFIG, config);
            dataFragment.addData(DATA_UTM, utm);
        } else {
            // the data fragment is already there
            // retrieve data
            state = dataFragment.getSavedStatus();
            settings = (ScApplicationSettingsModel) dataFragment.getData(DATA_SETTINGS);
            config = (ScConfigModel) dataFragment.getData(DATA_CONFIG);
            utm = (HashMap<String, String>) dataFragment.getData(DATA_UTM);
        }

        ScAnalyticsUtils.track("userLogin", "email", "open");

        loginToolBar.setNavigationIcon(R.drawable.ic_arrow_back_gray_24dp);
        setSupportActionBar(loginToolBar);
        setTitle(getString(R.string.COMMON_LOGIN));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Status bar colouring needs API 21; older versions keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.sc_login_btn_background));
        }

        // While the email is valid, focus only switches between the normal icon and, if the field
        // is left empty, the faded one. A red error icon stays until the text changes.
        emailEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // check if the input has been validated
            if (emailIsValid) {
                // modify the icon/color on focus/edit
                if (hasFocus) {
                    emailIconImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_perm_identity_gray_24dp));
                } else {
                    // in case there is no content inputted
                    if (emailEditTextWordCount <= 0) {
                        emailIconImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_perm_identity_gray_faded_24dp));
                    }
                }
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty email counts as valid here. For example, deleting the last
                // character sets the count to 0, marks the field invalid and shows the red icon
                // and the error text.
                emailEditTextWordCount = s.length();

                if (emailEditTextWordCount > 0) {
                    // it's valid now
                    emailIsValid = true;
                    emailIconImageView.setImageDrawable(ContextCompat.getDrawable(ScLoginActivity.this, R.drawable.ic_perm_identity_gray_24dp));
                    emailErrorTextView.setVisibility(View.INVISIBLE);

                } else {
                    // it's not valid anymore
                    emailIsValid = false;
                    emailIconImageView.setImageDrawable(ContextCompat.getDrawable(ScLoginActivity.this, R.drawable.ic_perm_identity_red_24dp));
                    emailErrorTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same focus rule as the email field, using the lock icons.
        passwordEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // check if the input has been validated
            if (passwordIsValid) {
                // modify the icon/color on focus/edit
                if (hasFocus) {
                    passwordIconImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_lock_outline_gray_24dp));
                } else {
                    // in case there is no content inputted
                    if (passwordEditTextWordCount <= 0) {
                        passwordIconImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_lock_outline_gray_faded_24dp));
                    }
                }
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordEditTextWordCount = s.length();
                // Unlike the email, the password must reach ScConstants.SC_VALID_PASSWORD_LENGTH
                // characters; until then the red icon and the error text stay visible.
                passwordIsValid = isValidPassword(s);

                if (passwordIsValid) {
                    // it's valid now
                    passwordIconImageView.setImageDrawable(ContextCompat.getDrawable(ScLoginActivity.this, R.drawable.ic_lock_outline_gray_24dp));
                    passwordErrorTextView.setVisibility(View.INVISIBLE);

                } else {
                    // it's not valid anymore
                    passwordIconImageView.setImageDrawable(ContextCompat.getDrawable(ScLoginActivity.this, R.drawable.ic_lock_outline_red_24dp));
                    passwordErrorTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Runs on the main thread, so it can change views and start activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ScUserEvent event) {
        // server events
        switch (event.getType()) {
            // On success, with settings present and the screen visible, the user counts as already
            // linked if any of their assocs has the same source as config, compared ignoring case.
            case "TYPE_LOGIN":
                // test to make sure the current activity is visible
                if (settings != null && isActivityVisible) {
                    // check if the user is already associated with this source
                    boolean userAlreadyFound = false;

                    if (event.getUser().assocs != null) {
                        if (config != null) {
                            for (ScAssocsModel assoc : event.getUser().assocs) {
                                if (ScStringUtils.equalsIgnoreCase(assoc.source, config.source)) {
                                    userAlreadyFound = true;
                                    break;
                                }
                            }
                        }
                    }

                    // config is non-null here because the flag is only set inside the config
                    // check. Confirming the dialog closes this screen with SC_LOGIN_SIGNUP.
                    if (userAlreadyFound) {
                        ScPromptUtils.showSimpleOkDialog(ScLoginActivity.this, null,
                                getString(R.string.ALREADY_ASSOCIATED).replace("{{corp_name}}", config.corp_name),
                                (dialog, which) -> {
                                    // close the login page
                                    closeActivityStack();
                                });

                    } else {
                        // go to the link account page
                        Intent linkAccountIntent = new Intent(ScLoginActivity.this, ScLinkAccountActivity.class);

                        // The values go back into the singleton holder so the next screen can read
                        // them there; the intent itself carries no extras.
                        ScDataHolder.getInstance().addData(DATA_SETTINGS, settings);
                        ScDataHolder.getInstance().addData(DATA_CONFIG, config);
                        ScDataHolder.getInstance().addData(DATA_UTM, utm);

                        progressDialog.dismiss();
                        // Request code 10 is not checked by onActivityResult, which reacts only to
                        // the result code.
                        startActivityForResult(linkAccountIntent, 10);
                    }

                } else {
                    // Without settings, or when the screen is hidden, the login still counts as
                    // done. A visible screen first opens the NGO profile if config asks for it,
                    // and in both cases the screen closes with SC_LOGIN_SIGNUP.
                    if (isActivityVisible) {
                        // send the user to the redirect (if any)
                        if (config != null) {
                            if (config.linkaccount_redirect) {
                                Intent ngoIntent = new Intent(ScLoginActivity.this, ScNgoProfileActivity.class);
                                ScDataHolder.getInstance().addData("DATA_NGO_USERNAME", config.username);
                                ScDataHolder.getInstance().addData("DATA_TAB_TYPE", "volunteering");
                                startActivity(ngoIntent);
                            }
                        }

                        // close the login page
                        closeActivityStack();

                    } else {
                        // close the login page
                        closeActivityStack();
                    }
                }
                break;

            case "TYPE_LOGIN_FAIL":
                // Failure and the link account path dismiss the dialog here. Other success paths
                // finish the activity, and onDestroy dismisses it then.
                progressDialog.dismiss();
                break;

        }
    }

    @OnClick(R.id.activity_sc_login_btn_login)
    void loginButtonOnClick() {
        dismissKeyboard();

        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // All four checks are needed because the flags start true: without the length checks,
        // pressing login before typing would send empty credentials.
        if (passwordIsValid && emailIsValid && email.length() > 0 && password.length() > 0) {
            // the inputted fields are OK
            doUsersLogin(email, password);
        }
    }

    private boolean isValidPassword(CharSequence target) {
        // Null counts as invalid. Otherwise only the length is checked, against
        // ScConstants.SC_VALID_PASSWORD_LENGTH, so any characters are allowed.
        return (target != null && (target.length() >= ScConstants.SC_VALID_PASSWORD_LENGTH));
    }

    public void doForgotPassword(View view) {
        // The current email text, which may be empty, is handed to ScForgotPasswordActivity
        // through the holder.
        ScDataHolder.getInstance().addData("DATA_USER_NAME", emailEditText.getText().toString());

        Intent forgotPasswordIntent = new Intent(ScLoginActivity.this, ScForgotPasswordActivity.class);
        startActivity(forgotPasswordIntent);
    }

    public void doUsersLogin(String email, String password) {
        dismissKeyboard();

        // The dialog stays up until onUserEvent or onDestroy dismisses it; the outcome of the
        // request is handled in onUserEvent.
        progressDialog.show();

        ScUsersRequestModel requestObj = new ScUsersRequestModel(email, password, state);
        ScUserUtils.emailLogin(ScLoginActivity.this, requestObj);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Saves the current values into the fragment so a recreated instance of this activity
        // reads them in onCreate.
        dataFragment.setSavedStatus(state);
        dataFragment.addData(DATA_SETTINGS, settings);
        dataFragment.addData(DATA_CONFIG, config);
        dataFragment.addData(DATA_UTM, utm);

        // Dismisses a still-visible dialog so it does not outlive the window it belongs to.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity started from here that finishes with SC_LOGIN_SIGNUP makes this screen
        // finish with the same code. For example, ScLinkAccountActivity returning SC_LOGIN_SIGNUP
        // is passed straight through to this screen's caller.
        if(resultCode == ScConstants.SC_LOGIN_SIGNUP){
            closeActivityStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled, and it finishes without a result code, unlike
        // closeActivityStack. Returning true marks every item as consumed.
        switch (item.getItemId()) {

            case android.R.id.home:
                closeActivity();
                break;

        }

        return true;
    }

    private void closeActivityStack() {
        // Sets SC_LOGIN_SIGNUP before finishing so the caller receives that result code in its
        // onActivityResult.
        setResult(ScConstants.SC_LOGIN_SIGNUP);
        finish();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sc_login_signup, menu);
        return true;
    }
}
