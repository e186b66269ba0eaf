/*
 * Drives the entry screen for signing up or logging in, either in a default layout or, when the
 * stored UTM parameters carry a utm_source, in a partner layout whose buttons, logos and titles
 * come from two settings calls fetched together. Facebook and Google sign-in each exchange a
 * provider token with the server, then send existing users to ScUserUtils.providerLogin, while a
 * new user ends the screen with a blocked-signup event. Login outcomes come back as ScUserEvent
 * posts; whether utmSettings is non-null decides between the link-account screen and closing with
 * the SC_LOGIN_SIGNUP result. Data for the next screens travels through the ScDataHolder
 * singleton, and state and UTM values are also kept in a tagged ScDataFragment.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScSettingsAPI;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScApplicationSettingsModel;
import org.ralretor.volngo.dev.Models.ScAssocsModel;
import org.ralretor.volngo.dev.Models.ScConfigModel;
import org.ralretor.volngo.dev.Models.ScSettingsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScAnalyticsUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScLogUtils;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Utils.ScUserUtils;

public class ScLoginSignupActivity extends ScBaseActivity {

    private Context context;
    private ScDataFragment dataFragment;
    /**
     * Status string read from ScDataHolder or the data fragment; compared to "AA" in onCreate and
     * handed back to the holder before the signup and login screens open.
     */
    private String state;
    /**
     * UTM parameters; a non-null "utm_source" entry switches on the partner layout and keys the
     * config call, and the whole map goes with the settings request and, after terms agreement,
     * with the login request.
     */
    private HashMap<String, String> utmParams;
    private CallbackManager callbackManager;
    /**
     * Partner config from the second settings call; null until that call succeeds, so every reader
     * checks it first.
     */
    private ScConfigModel utmConfig;
    private AlertDialog progressDialog;
    /**
     * Signup settings from the first settings call; while non-null, a successful login event leads
     * to the link-account screen instead of closing this one.
     */
    private ScApplicationSettingsModel utmSettings;
    /**
     * Request code for the terms confirmation screen; onActivityResult matches it to read the
     * agreement extras.
     */
    private int TERMS_ACTIVITY = 13;
    /**
     * Holds utmSettings while a post-terms login is in flight, so a failed login can put them
     * back.
     */
    private ScApplicationSettingsModel utmSettingsCopy;

    @BindView(R.id.activity_sc_login_signup_iv_bg)
    ImageView bgImageView;

    @BindView(R.id.activity_sc_login_signup_sv_og)
    ScrollView ogScrollView;

    @BindView(R.id.activity_sc_login_signup_btn_link_login)
    Button linkLoginButton;

    @BindView(R.id.activity_sc_login_signup_fl_link_facebook)
    FrameLayout linkFacebookFrameLayout;

    @BindView(R.id.activity_sc_login_signup_fl_link_google)
    FrameLayout linkGoogleFrameLayout;

    @BindView(R.id.activity_sc_login_signup_fl_link_linkedin)
    FrameLayout linkLinkedinFrameLayout;

    @BindView(R.id.activity_sc_login_signup_fl_link_signup)
    FrameLayout linkSignupFrameLayout;

    @BindView(R.id.activity_sc_login_signup_tv_link_title)
    TextView linkTitleTextView;

    @BindView(R.id.activity_sc_login_signup_tv_link_subtitle)
    TextView linkSubtitleTextView;

    @BindView(R.id.activity_sc_login_signup_sv_link)
    ScrollView linkScrollView;

    @BindView(R.id.activity_sc_login_signup_fl_og_signup)
    FrameLayout ogSignupFrameLayout;

    @BindView(R.id.activity_sc_login_signup_toolbar)
    Toolbar loginSignupToolBar;

    @BindView(R.id.activity_sc_login_signup_ll_logos)
    LinearLayout logosLinearLayout;

    @BindView(R.id.activity_sc_login_signup_iv_logo_left)
    ImageView logoLeftImageView;

    @BindView(R.id.activity_sc_login_signup_iv_logo_right)
    ImageView logoRightImageView;

    /**
     * Receives the Facebook login outcome; only success reaches the server, a cancel does nothing
     * and an error is only tracked.
     */
    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            ScAnalyticsUtils.track("userSignup", "facebook", "authorized");
            // The dialog stays up after a successful server call; oauthOnSuccess, the later
            // ScUserEvent handling or onDestroy dismisses it.
            progressDialog.show();
            String token = loginResult.getAccessToken().getToken();
            ScUsersRequestModel request = new ScUsersRequestModel(token);
            // Exchanges the Facebook access token with the server; the observer runs on the main
            // thread so it can touch the dialog and views.
            compositeDisposable.add(ScRetrofitClient.getDefaultClient()
                    .create(ScUsersAPI.class)
                    .scUsersOauthFacebook("1", request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                        @Override
                        public void scOnSuccess(ScUsersLoginResponseModel response) {
                            // oauthOnSuccess decides between blocking a new user and logging an
                            // existing one in with the same token.
                            oauthOnSuccess("facebook", token, response.user);
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            progressDialog.dismiss();
                            ScAnalyticsUtils.track("userSignup", "facebook", "fail");
                        }
                    }));
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {

            ScAnalyticsUtils.track("userSignup", "facebook", "notAuthorized");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_login_signup);
        ButterKnife.bind(this);
        context = this;
        progressDialog = ScPromptUtils.getProgressDialog(context);
        rootView = findViewById(R.id.activity_sc_login_signup_root);
        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // check if the dataFragment is null, create a new one
        if (dataFragment == null)
        {
            // No fragment exists under the tag, so state and UTM values come from the ScDataHolder
            // singleton and are copied into a new fragment after its database is cleared.
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            state = ScDataHolder.getInstance().getHolderStatus();
            utmParams = ScDataHolder.getInstance().getHolderHashmap();
            dataFragment.setSavedStatus(state);
            dataFragment.setSavedHashmap(utmParams);
        }
        else
        {
            // A fragment already exists under the tag, so state and UTM values are read back from
            // it rather than from the holder.
            state = dataFragment.getSavedStatus();
            utmParams = dataFragment.getSavedHashmap();
        }

        ScAnalyticsUtils.track("userSignup", "common", "open");

        setSupportActionBar(loginSignupToolBar);
        setTitle("");

        // change the status bar background color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            // setStatusBarColor exists only from API 21, hence the version check; the flag lets
            // the window draw the status bar background in that color.
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.sc_login_btn_background));
        }
        // The null-safe compare treats a null state as not equal, so no exception is thrown when
        // the holder had no status.
        if (StringUtils.nullSafeCharSequenceEquals(state, "AA"))
        {
            ogSignupFrameLayout.setVisibility(View.GONE);
        }

        // Must exist before any Facebook login starts, since doFacebookLogin registers
        // facebookCallback with it and onActivityResult forwards every result to it.
        callbackManager = CallbackManager.Factory.create();

        // Runs after the views are bound and the progress dialog is built, because it may switch
        // layouts and show the dialog at once.
        setUpUtmConfig();
        ogSignupFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread for each ScUserEvent; only TYPE_LOGIN and TYPE_LOGIN_FAIL are
     * handled, any other type falls through the switch untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ScUserEvent event) {

        switch (event.getType())
        {
            case "TYPE_LOGIN":

                // Needs both loaded partner settings and a visible screen; after a post-terms
                // login utmSettings has been moved into utmSettingsCopy, so this test fails and
                // the else branch closes the screen.
                if (utmSettings != null && isActivityVisible)
                {
                    // check if user is already "Associated"
                    if (event.getUser().assocs != null && utmConfig != null)
                    {
                        for (ScAssocsModel assoc : event.getUser().assocs)
                        {
                            // A case-insensitive match between any association's source and the
                            // partner's source means the account is already linked; the dialog's
                            // OK closes the stack and the return skips the link screen.
                            if (ScStringUtils.equalsIgnoreCase(assoc.source, utmConfig.source))
                            {
                                // The {{corp_name}} placeholder in the string resource is replaced
                                // with the partner's corp_name before display.
                                String status = context.getString(R.string.ALREADY_ASSOCIATED).replace("{{corp_name}}", utmConfig.corp_name);
                                ScPromptUtils.showSimpleOkDialog(context, null, status, (dialog, which) -> closeActivityStack());
                                return;
                            }
                        }
                    }

                    // Link-account data goes through the ScDataHolder singleton under fixed keys
                    // instead of intent extras; request code 10 is shared with the signup and
                    // login screens.
                    Intent intent = new Intent(context, ScLinkAccountActivity.class);

                    // setup needed data
                    ScDataHolder.getInstance().addData("DATA_SETTINGS", utmSettings);
                    ScDataHolder.getInstance().addData("DATA_CONFIG", utmConfig);
                    ScDataHolder.getInstance().addData("DATA_UTM", utmParams);
                    progressDialog.dismiss();
                    startActivityForResult(intent, 10);

                }
                else
                {
                    if (isActivityVisible)
                    {
                        // Only a config with linkaccount_redirect set opens the partner's profile
                        // on the volunteering tab first; both the visible and hidden cases of this
                        // branch end in closeActivityStack.
                        if (utmConfig != null && utmConfig.linkaccount_redirect)
                        {
                            Intent intent = new Intent(context, ScNgoProfileActivity.class);

                            // setup needed data
                            ScDataHolder.getInstance().addData("DATA_NGO_USERNAME", utmConfig.username);
                            ScDataHolder.getInstance().addData("DATA_TAB_TYPE", "volunteering");
                            startActivity(intent);
                        }

                        closeActivityStack();
                    }
                    else
                    {
                        // When the screen is not visible it closes without any dialog or redirect.
                        closeActivityStack();
                    }
                }
                break;

            case "TYPE_LOGIN_FAIL":

                // Reverses the move made before a post-terms login: a clone of the copy becomes
                // utmSettings again, so the next successful login can reach the link-account
                // screen.
                if (utmSettingsCopy != null)
                {
                    utmSettings = ScSerializationUtils.clone(utmSettingsCopy);
                    utmSettingsCopy = null;
                }

                progressDialog.dismiss();
                break;
        }
    }

    /**
     * Does nothing without a utm_source, leaving the default layout shown and utmSettings and
     * utmConfig null.
     */
    private void setUpUtmConfig() {

        if (utmParams != null && utmParams.get("utm_source") != null)
        {
            bgImageView.setVisibility(View.GONE);
            ogScrollView.setVisibility(View.GONE);
            linkScrollView.setVisibility(View.VISIBLE);
            progressDialog.show();
            // The settings call sends the "SignupSettings" key with the whole UTM map, while the
            // config call is keyed by the utm_source value alone.
            Single<ScSettingsResponseModel> settingsCall = ScRetrofitClient.getClient().create(ScSettingsAPI.class).scSettingsCustomExtra("SignupSettings", utmParams);
            Single<ScSettingsResponseModel> configCall = ScRetrofitClient.getClient().create(ScSettingsAPI.class).scSettingsCustomConfig(utmParams.get("utm_source"));
            // Single.zip waits for both calls and pairs them as (settings, config); if either
            // fails the pair never arrives and scOnError runs instead.
            compositeDisposable.add(Single.zip(settingsCall, configCall, Pair::new)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new ScDisposableSingleObserver<Pair<ScSettingsResponseModel, ScSettingsResponseModel>>(context, ScErrorFeedbackEnum.NOTHING) {
                @Override
                public void scOnSuccess(Pair<ScSettingsResponseModel, ScSettingsResponseModel> response) {

                    if (response.first != null && response.first.data != null)
                    {
                        utmSettings = response.first.data;

                    }

                    // Every option starts visible and changes only when the config lists
                    // signup_methods.
                    boolean fbHidden = false;
                    boolean googleHidden = false;
                    boolean lnHidden = false;
                    boolean signupHidden = false;
                    boolean loginHidden = false;

                    if (response.second != null && response.second.config != null)
                    {
                        utmConfig = response.second.config;
                        if (ScStringUtils.isNotEmpty(utmConfig.logo_uri))
                        {
                            logosLinearLayout.setVisibility(View.VISIBLE);
                            ScMediaManager.load(logoRightImageView, R.drawable.sc_logo_48dp);
                            ScMediaManager.load(logoLeftImageView, utmConfig.logo_uri);
                        }

                        // With a list present, login is always hidden and each other option shows
                        // only if named; for example ["google","email"] leaves Google and email
                        // signup visible, hides Facebook and LinkedIn, and an empty list hides all
                        // five.
                        if (utmConfig.signup_methods != null)
                        {
                            loginHidden = true;
                            fbHidden = !utmConfig.signup_methods.contains("facebook");
                            googleHidden = !utmConfig.signup_methods.contains("google");
                            lnHidden = !utmConfig.signup_methods.contains("linkedin");
                            signupHidden = !utmConfig.signup_methods.contains("email");
                        }

                        // Titles are maps keyed by the user's language; text is set only when the
                        // entry for the current language is non-empty, otherwise the view keeps
                        // its layout visibility.
                        if (utmConfig.app_signup_title != null && ScStringUtils.isNotEmpty(utmConfig.app_signup_title.get(ScConstants.getUserLanguage())))
                        {
                            linkTitleTextView.setVisibility(View.VISIBLE);
                            linkTitleTextView.setText(utmConfig.app_signup_title.get(ScConstants.getUserLanguage()));
                        }

                        if (utmConfig.app_signup_subtitle != null && ScStringUtils.isNotEmpty(utmConfig.app_signup_subtitle.get(ScConstants.getUserLanguage())))
                        {
                            linkSubtitleTextView.setVisibility(View.VISIBLE);
                            linkSubtitleTextView.setText(utmConfig.app_signup_subtitle.get(ScConstants.getUserLanguage()));
                        }
                    }

                    linkFacebookFrameLayout.setVisibility(fbHidden ? View.GONE : View.VISIBLE);
                    linkGoogleFrameLayout.setVisibility(googleHidden ? View.GONE : View.VISIBLE);
                    linkLinkedinFrameLayout.setVisibility(lnHidden ? View.GONE : View.VISIBLE);
                    // Signup and login use INVISIBLE rather than GONE, so they keep their space in
                    // the layout while hidden.
                    linkSignupFrameLayout.setVisibility(signupHidden ? View.INVISIBLE : View.VISIBLE);
                    linkLoginButton.setVisibility(loginHidden ? View.INVISIBLE : View.VISIBLE);
                    progressDialog.dismiss();
                }

                @Override
                public void scOnError(Throwable e) {

                    // Falls back to every sign-in option visible when either settings call fails.
                    linkFacebookFrameLayout.setVisibility(View.VISIBLE);
                    linkGoogleFrameLayout.setVisibility(View.VISIBLE);
                    linkLinkedinFrameLayout.setVisibility(View.VISIBLE);
                    linkSignupFrameLayout.setVisibility(View.VISIBLE);
                    linkLoginButton.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }));
        }
    }

    /**
     * Provider and token go as extras, while settings, config and user info go through the data
     * holder; the outcome returns under TERMS_ACTIVITY and is read in onActivityResult.
     */
    private void launchTermsActivity(String provider, String token, LinkedHashMap<String, Object> userInfo) {

        // start terms activity
        Intent intent = new Intent(this, ScTermsAndConditionsConfirmActivity.class);
        intent.putExtra("PROVIDER", provider);
        intent.putExtra("TOKEN", token);

        ScDataHolder.getInstance().addData("DATA_SETTINGS", utmSettings);
        ScDataHolder.getInstance().addData("DATA_CONFIG", utmConfig);
        ScDataHolder.getInstance().addData("DATA_USER_INFO", userInfo);
        startActivityForResult(intent, TERMS_ACTIVITY);
    }

    /**
     * Shared by both signup buttons; state and the UTM map go through the holder's dedicated
     * setters, settings and config through keyed data.
     */
    @OnClick({R.id.activity_sc_login_signup_btn_og_signup, R.id.activity_sc_login_signup_btn_link_signup})
    public void signupButtonOnClick()
    {
        Intent intent = new Intent(this, ScSignupActivity.class);
        // setup needed data
        ScDataHolder.getInstance().setHolderStatus(state);
        ScDataHolder.getInstance().setHolderHashmap(utmParams);
        ScDataHolder.getInstance().addData("DATA_SETTINGS", utmSettings);
        ScDataHolder.getInstance().addData("DATA_CONFIG", utmConfig);

        startActivityForResult(intent, 10);
    }

    /**
     * Shared by both login buttons; unlike signup, the UTM map is passed as keyed data under
     * DATA_UTM.
     */
    @OnClick({R.id.activity_sc_login_signup_btn_og_login, R.id.activity_sc_login_signup_btn_link_login})
    public void loginButtonOnClick()
    {
        Intent intent = new Intent(this, ScLoginActivity.class);
        // setup needed data
        ScDataHolder.getInstance().setHolderStatus(state);
        ScDataHolder.getInstance().addData("DATA_SETTINGS", utmSettings);
        ScDataHolder.getInstance().addData("DATA_CONFIG", utmConfig);
        ScDataHolder.getInstance().addData("DATA_UTM", utmParams);
        startActivityForResult(intent, 10);
    }

    public void doGoogleLogin(View view) {

        ScAnalyticsUtils.track("userSignup", "google", "open");
        ScUserUtils.doGoogleLogin(this);
    }

    public void doFacebookLogin(View view) {

        ScAnalyticsUtils.track("userSignup", "facebook", "open");
        // The callback manager and facebookCallback are handed over together, so the login result
        // reaches facebookCallback once onActivityResult forwards it.
        ScUserUtils.doFacebookLogin(this, callbackManager, facebookCallback);
    }

    public void doLinkedinLogin(View view) {
        // Only shows a disabled message; no LinkedIn sign-in flow starts.
        ScPromptUtils.showSimpleOkDialog(this, null, getString(R.string.ERROR_LINKEDIN_AUTH_DISABLED), null);
    }

    /**
     * A null or failed result shows the generic registration error; a success with an account
     * fetches a token off the main thread using the email as account name, and a success without
     * an account does nothing.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {

            ScAnalyticsUtils.track("userSignup", "google", "authorized");
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                new RetrieveTokenTask().execute(acct.getEmail());
            }
        } else {
            ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR), null);
            ScAnalyticsUtils.track("userSignup", "google", "notAuthorized");
        }
    }

    /**
     * Fetches the Google OAuth token on a background thread and hands it back to the UI thread
     * itself rather than through onPostExecute.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params)
        {
            String accountName =  params[0];
            // GoogleAuthUtil expects "oauth2:" followed by space-separated scopes.
            String scopes = "oauth2:profile email";
            String token = null;

            try
            {
                token = GoogleAuthUtil.getToken(getApplicationContext(), accountName, scopes);
                if (token != null)
                {
                    String tokenFinal = token;
                    // The server call shows the dialog and touches views, so it must run on the UI
                    // thread.
                    runOnUiThread(() -> finalizeGoogleSignInWithToken(tokenFinal));
                }
                else
                {
                    ScLogUtils.d("Google not authorized: ");
                }
            }
            catch (IOException transientEx)
            {
                // Transient IO failures are only logged; no dialog was shown yet, so there is
                // nothing to dismiss.
                ScLogUtils.e(transientEx, transientEx.getMessage());
            }
            catch (UserRecoverableAuthException e)
            {
                // Consent is needed: the recovery intent is started under the Google sign-in
                // request code, so its result re-enters handleGoogleSignInResult through
                // onActivityResult.
                startActivityForResult(e.getIntent(), ScUserUtils.INTENT_GOOGLE_SIGN_IN);
            }
            catch (GoogleAuthException authEx)
            {
                ScLogUtils.e(authEx, authEx.getMessage());
            }
            return token;
        }
    }

    /**
     * Mirrors the Facebook path: the Google token is exchanged with the server and a returned user
     * goes to oauthOnSuccess.
     */
    private void finalizeGoogleSignInWithToken(String token) {

        progressDialog.show();
        ScUsersRequestModel request = new ScUsersRequestModel(token);
        compositeDisposable.add(ScRetrofitClient.getDefaultClient()
                .create(ScUsersAPI.class)
                .scUsersOauthGoogle("1", request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScUsersLoginResponseModel response) {
                        oauthOnSuccess("google", token, response.user);
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        progressDialog.dismiss();
                        ScAnalyticsUtils.track("userSignup", "google", "fail");
                    }
                }));
    }

    /**
     * A new user is not signed up here: the dialog is dismissed, TYPE_BLOCKED_SIGNUP is posted and
     * the screen finishes without the SC_LOGIN_SIGNUP result; an existing user logs in with the
     * token only.
     */
    private void oauthOnSuccess(String source, String token, ScUserModel user) {
        if (user.is_new)
        {
            progressDialog.dismiss();
            EventBus.getDefault().post(new ScUserEvent("TYPE_BLOCKED_SIGNUP"));
            closeActivity();
        }
        else
        {
            sendLoginTokenToServer(source, token, false, false, null);
        }
    }

    private void sendLoginTokenToServer(String provider, String token, boolean subscribe_edm, boolean agree_tnc, HashMap<String, Object> formData)
    {
        // agree_tnc picks the request form: with agreement it carries subscribe_edm, true, the UTM
        // map and form data; without it only the token is sent and the other arguments are
        // ignored, as on every call from oauthOnSuccess.
        ScUsersRequestModel request = agree_tnc ? new ScUsersRequestModel(token, subscribe_edm, true, utmParams, formData) : new ScUsersRequestModel(token);
        ScUserUtils.providerLogin(this, provider, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Checked by request code first, so a Google result never reaches the SC_LOGIN_SIGNUP or
        // terms branches.
        if (requestCode == ScUserUtils.INTENT_GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
        else if (resultCode == ScConstants.SC_LOGIN_SIGNUP) {
            closeActivityStack();
        }
        else if (requestCode == TERMS_ACTIVITY) {

            // Guarded so the dialog is not shown twice when it is already up from an earlier step.
            if (!progressDialog.isShowing())
            {
                progressDialog.show();
            }

            // A cancel, or a result with no data, ends in the generic registration error.
            if (resultCode != RESULT_CANCELED && data != null) {
                boolean isRegisterationDone = data.getBooleanExtra("SUCCESS", false);
                String provider = data.getStringExtra("PROVIDER");
                String token = data.getStringExtra("TOKEN");
                boolean agree_tnc = data.getBooleanExtra("IS_TNC_AGREED", false);
                boolean subscribe_edm = data.getBooleanExtra("SUBSCRIBE_EDM", false);

                // Missing extras default to false, so a result without "SUCCESS" only dismisses
                // the dialog.
                if (isRegisterationDone) {

                    // Moves settings aside before login so the coming TYPE_LOGIN event takes the
                    // closing path; TYPE_LOGIN_FAIL puts them back.
                    if (utmSettings != null)
                    {
                        utmSettingsCopy = ScSerializationUtils.clone(utmSettings);
                        utmSettings = null;
                    }
                    sendLoginTokenToServer(provider, token, subscribe_edm, agree_tnc, ScDataHolder.getInstance().getHolderFormData());

                } else {
                    progressDialog.dismiss();
                }

            } else {
                progressDialog.dismiss();

                ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR), (dialog, which) -> {});
            }
        }
        // Runs for every result, including Google and terms ones, so Facebook's CallbackManager
        // sees its own request codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishing with SC_LOGIN_SIGNUP makes a caller that checks this code close too, as this class
     * does in onActivityResult.
     */
    private void closeActivityStack() {
        setResult(ScConstants.SC_LOGIN_SIGNUP);
        finish();
    }

    /**
     * Finishes without setting a result, so callers do not chain-close.
     */
    public void closeActivity() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // Only the home item closes the screen, yet true is returned for every item, so all
            // selections count as consumed.
            case android.R.id.home:
                closeActivity();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sc_login_signup, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the current values back into the fragment so a later onCreate that finds it by
        // tag reads them; dismissing the dialog keeps its window from outliving the activity.
        dataFragment.setSavedStatus(state);
        dataFragment.setSavedHashmap(utmParams);
        progressDialog.dismiss();
    }
}
