/*
 * Drives the settings screen: language choice, password and two-factor entry points, the social CV
 * privacy switch, web pages, logout, and linking or unlinking of Facebook, Google, LinkedIn,
 * "timeauction" and corporate associations. setUpData reads the logged-in user from ScConstants
 * and decides which rows are shown and what they say. Each server change goes through ScUsersAPI
 * on the io scheduler, is observed on the main thread and is held in compositeDisposable. On
 * success, completeEdit posts a TYPE_USER_UPDATED ScUserEvent and the linking rows are redrawn.
 * Google results come through onActivityResult, then RetrieveTokenTask, then
 * finalizeGoogleLinkingWithToken; Facebook results come through callbackManager into
 * facebookCallback.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Fragments.ScTextInputDialogFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScAssocsModel;
import org.ralretor.volngo.dev.Models.ScAuthModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUserPrivacyModel;
import org.ralretor.volngo.dev.Models.ScUserSettingsModel;
import org.ralretor.volngo.dev.Models.ScUsersEditRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScLogUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Utils.ScUserUtils;

/**
 * rootView and compositeDisposable are not declared in this class, so they come from
 * ScBaseActivity or one of its ancestors.
 */
public class ScSettingsActivity extends ScBaseActivity {

    /**
     * Display names for the language picker; index i here matches index i in languageValues.
     */
    String[] languages;

    @BindView(R.id.activity_sc_settings_toolbar)                Toolbar settingsToolbar;
    @BindView(R.id.activity_sc_settings_v_social_cv_divider)    View socialCvDividerView;
    @BindView(R.id.activity_sc_settings_v_logout)               View logoutDividerView;
    @BindView(R.id.activity_sc_settings_sc_social_cv)           SwitchCompat socialCvSwitchCompat;
    @BindView(R.id.activity_sc_settings_tv_lang_sub)            TextView languageSubheadTextView;
    @BindView(R.id.activity_sc_settings_tv_social_cv)           TextView socialCvSubheadTextView;
    @BindView(R.id.activity_sc_settings_tv_two_factor)          TextView twoFactorSubheadTextView;
    @BindView(R.id.activity_sc_settings_tv_facebook)            TextView facebookSubheadTextView;
    @BindView(R.id.activity_sc_settings_tv_google)              TextView googleSubheadTextView;
    @BindView(R.id.activity_sc_settings_tv_facebook_title)      TextView facebookTitleTextView;
    @BindView(R.id.activity_sc_settings_tv_google_title)        TextView googleTitleTextView;
    @BindView(R.id.activity_sc_settings_tv_linkedin_title)      TextView linkedinTitleTextView;
    @BindView(R.id.activity_sc_settings_tv_linkedin)            TextView linkedinSubheadTextView;
    @BindView(R.id.activity_sc_settings_iv_facebook_check)      ImageView facebookCheckImageView;
    @BindView(R.id.activity_sc_settings_iv_google_check)        ImageView googleCheckImageView;
    @BindView(R.id.activity_sc_settings_iv_linkedin_check)      ImageView linkedinCheckImageView;
    @BindView(R.id.activity_sc_settings_iv_time_auction_check)  ImageView timeAuctionCheckImageView;
    @BindView(R.id.activity_sc_settings_ll_change_pass)         LinearLayout changePassLinearLayout;
    @BindView(R.id.activity_sc_settings_ll_social_cv)           LinearLayout socialCvLinearLayout;
    @BindView(R.id.activity_sc_settings_ll_two_factor)          LinearLayout twoFactorLinearLayout;
    @BindView(R.id.activity_sc_settings_ll_corporate_container) LinearLayout corporateContainerLinearLayout;
    @BindView(R.id.activity_sc_settings_ll_facebook)            LinearLayout facebookLinearLayout;
    @BindView(R.id.activity_sc_settings_ll_google)              LinearLayout googleLinearLayout;
    @BindView(R.id.activity_sc_settings_ll_linkedin)            LinearLayout linkedinLinearLayout;
    @BindView(R.id.activity_sc_settings_ll_time_auction)        LinearLayout timeAuctionLinearLayout;
    @BindView(R.id.activity_sc_settings_ll_logout)              LinearLayout logoutLinearLayout;
    @BindView(R.id.activity_sc_settings_tv_time_auction)        TextView timeAuctionSubheadTextView;
    @BindView(R.id.activity_sc_settings_tv_time_auction_title)  TextView timeAuctionTitleTextView;
    @BindView(R.id.activity_sc_settings_tv_version)             TextView versionTextView;
    @BindView(R.id.activity_sc_settings_tv_link_other)          TextView linkOtherTextView;
    @BindView(R.id.activity_sc_settings_tv_linked_accounts)     TextView linkedAccountsTextView;
    @BindView(R.id.activity_sc_settings_tv_logout)              TextView logoutTextView;

    /**
     * Shared by every network call in this screen: shown before a request and dismissed in its
     * success or error callback, or by onDestroy.
     */
    AlertDialog progressDialog;
    /**
     * Mirrors the social CV switch; socialCvOnClick flips it before the request and flips it back
     * if the request fails.
     */
    private boolean showSocialCv;
    /**
     * Index into both languages and languageValues, or -1 when the user's language matches no
     * entry in languageValues.
     */
    int selectedLanguageIndex;
    /**
     * Holds the choice made inside the language dialog; it is copied to selectedLanguageIndex only
     * once the change is applied.
     */
    int tempIndex;
    private String[] languageValues;
    /**
     * provider_uid of the linked timeauction association, or null when there is none; used to
     * prefill the ID input dialog.
     */
    String timeAuctionId;

    /**
     * Links on this screen keyed by assoc.source and rebuilt on every setUpSocialMediaLinking
     * call; if two associations share a source, the later one in the list wins.
     */
    private HashMap<String, ScAssocsModel> userLinkedAccounts = new HashMap<>();

    /**
     * Created in setUpFacebookLinking, handed to the Facebook login in facebookOnClick, and given
     * every activity result in onActivityResult.
     */
    private CallbackManager callbackManager;
    private Context context;

    /**
     * Request code for ScLinkAccountActivity, so its result can be told apart in onActivityResult.
     */
    private int REQUEST_LINK_ACCOUNT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_settings);

        // Must run before any @BindView field is touched; setUpData below relies on every bound
        // view.
        ButterKnife.bind(this);

        context = this;

        // Created once per activity and reused by every request, so only one progress dialog can
        // be on screen at a time.
        progressDialog = ScPromptUtils.getProgressDialog(context);

        // Stores the root view in the inherited rootView field.
        rootView = findViewById(R.id.activity_sc_settings_root);

        setSupportActionBar(settingsToolbar);
        setTitle(getString(R.string.PROFILE_PAGE_EDIT_SETTINGS));
        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Fills the screen from the current user. The same method runs again whenever a
        // TYPE_USER_REFRESHED event arrives.
        setUpData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window; this covers
        // requests that have not finished and the language path, which finishes the activity
        // without dismissing.
        if ((null != progressDialog) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs on the main thread, so setUpData can touch views. Only TYPE_USER_REFRESHED is acted on;
     * every other type falls through to the empty default.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ScUserEvent event) {
        switch (event.getType()) {
            case "TYPE_USER_REFRESHED":
                setUpData();
                break;
            default:
                break;
        }
    }

    /**
     * Language data is set up for every visitor. Account rows are hidden for guests, and for
     * logged-in users each section is decided from the user model.
     */
    private void setUpData() {
        setUpLanguageData();
        /*This activity was accessed without logging in*/
        if (!ScConstants.isLoggedIn()) {
            socialCvDividerView.setVisibility(View.GONE);
            changePassLinearLayout.setVisibility(View.GONE);
            socialCvLinearLayout.setVisibility(View.GONE);

            linkedAccountsTextView.setVisibility(View.GONE);
            facebookLinearLayout.setVisibility(View.GONE);
            googleLinearLayout.setVisibility(View.GONE);
            linkedinLinearLayout.setVisibility(View.GONE);
            timeAuctionLinearLayout.setVisibility(View.GONE);
            logoutDividerView.setVisibility(View.GONE);
            logoutLinearLayout.setVisibility(View.GONE);
            linkOtherTextView.setVisibility(View.GONE);
        } else {
            /* Change/manage password */
            final ScAuthModel scAuthModel = ScConstants.getLoggedInUser().auth;
            if (null != scAuthModel) {
                // A null can_change_password counts as allowed: null shows the row, true shows it,
                // and only false hides it.
                if ((null == scAuthModel.can_change_password) || (scAuthModel.can_change_password)) {
                    changePassLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    changePassLinearLayout.setVisibility(View.GONE);
                }

                // Shown only when can_set_otp is true; nothing here hides the row, so otherwise it
                // keeps its layout default.
                if (ScBooleanUtils.isTrue(scAuthModel.can_set_otp)) {
                    twoFactorLinearLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // With no auth model the password row is shown, the same as when
                // can_change_password is null.
                changePassLinearLayout.setVisibility(View.VISIBLE);
            }

            // The on/off subhead is written even when the two-factor row stays hidden.
            setUpTwoFactorAuthentication();

            /*In case of SaaS user, we don't want to show any account linking options*/
            if (ScConstants.getLoggedInUser().is_saas) {
                socialCvDividerView.setVisibility(View.GONE);
                linkedAccountsTextView.setVisibility(View.GONE);
                facebookLinearLayout.setVisibility(View.GONE);
                googleLinearLayout.setVisibility(View.GONE);
                linkedinLinearLayout.setVisibility(View.GONE);
                timeAuctionLinearLayout.setVisibility(View.GONE);
                linkOtherTextView.setVisibility(View.GONE);
            } else {
                setUpSocialMediaLinking();
            }
            /* Set social CV visibility */
            try {
                // Any null along settings.privacy.social_cv surfaces as a NullPointerException and
                // turns the switch off.
                showSocialCv = ScConstants.getLoggedInUser().settings.privacy.social_cv;
            } catch (NullPointerException npe) {
                showSocialCv = false;
            }
            setSocialCvText();

            // With more than one stored account, the label names the account being logged out,
            // e.g. the logout text followed by the first and last name; with one account it is
            // just the logout text.
            if (ScUserUtils.getAccounts().size() > 1) {
                final String logout = getString(R.string.SYSTEM_LOGOUT) + " " + ScStringManager.getUserFullName(ScConstants.getLoggedInUser().first_name, ScConstants.getLoggedInUser().last_name);
                logoutTextView.setText(logout);
            } else {
                logoutTextView.setText(getString(R.string.SYSTEM_LOGOUT));
            }
        }

        // The version label is a fixed string literal here.
        versionTextView.setText("0.32.9");
    }

    private void setUpLanguageData() {
        languages = getResources().getStringArray(R.array.sc_languages);
        languageValues = getResources().getStringArray(R.array.sc_language_values);
        // When the user's language is not in languageValues the index is -1, and the subhead keeps
        // whatever text it already had.
        selectedLanguageIndex = getIndexFromLanguage();
        if (selectedLanguageIndex >= 0) {
            setCurrentLanguageText(languages[selectedLanguageIndex]);
        }
    }

    final void setCurrentLanguageText(final String currentSelectedLanguage) {
        languageSubheadTextView.setText(currentSelectedLanguage);
    }

    private int getIndexFromLanguage() {
        for (int i = 0; i < languageValues.length; i++) {
            final String lang = languageValues[i];
            // Case-insensitive match against the current user language; the first matching entry
            // wins.
            if (lang.equalsIgnoreCase(ScConstants.getUserLanguage())) {
                return i;
            }
        }

        return -1;
    }

    private void setSocialCvText() {
        // The switch state and the subhead text are both driven from showSocialCv, so calling this
        // after each flip keeps them in step.
        socialCvSwitchCompat.setChecked(showSocialCv);
        if (showSocialCv) {
            socialCvSubheadTextView.setText(R.string.PASSWORD_SHOW_OR_NOT);
        } else {
            socialCvSubheadTextView.setText(R.string.PASSWORD_HIDE);
        }
    }

    private void setUpTwoFactorAuthentication() {
        // otp_active picks between the on and off strings.
        twoFactorSubheadTextView.setText(ScConstants.getLoggedInUser().otp_active ? R.string.TWO_FACTOR_AUTH_ON : R.string.TWO_FACTOR_AUTH_OFF);
    }

    final void setUpSocialMediaLinking() {
        // Cleared first so that an account unlinked since the last call no longer shows as linked.
        userLinkedAccounts.clear();
        if (null != ScConstants.getLoggedInUser().assocs) {
            for (final ScAssocsModel assoc : ScConstants.getLoggedInUser().assocs) {
                userLinkedAccounts.put(assoc.source, assoc);
            }
        }

        // Each row reads userLinkedAccounts, so the map must be filled before these calls; the
        // corporate rows read the raw assoc list instead.
        setUpFacebookLinking();
        setUpGoogleLinking();
        setUpLinkedinLinking();
        setUpTimeAuctionLinking();
        setUpLinkedCorporates();
        setUpOtherLinking();
    }

    private void setUpFacebookLinking() {
        // A linked account gets the accent title, the check and a subhead; an unlinked one gets
        // the plain text colour with no subhead.
        final ScAssocsModel assoc = userLinkedAccounts.get("facebook");

        if (null != assoc) {
            facebookTitleTextView.setTextColor(ScConstants.getAccentColor(context));
            facebookSubheadTextView.setVisibility(View.VISIBLE);
            facebookCheckImageView.setVisibility(View.VISIBLE);
            String fbText = "";
            if (!TextUtils.isEmpty(assoc.display_name)) {
                fbText += assoc.display_name;
            }
            // Marks the master account, i.e. the link whose provider_uid equals the user's own.
            // Example: display name "A" with matching uids gives "A (master text)"; an empty
            // display name gives "(master text)" with no leading space.
            if (StringUtils.nullSafeCharSequenceEquals(ScConstants.getLoggedInUser().provider_uid, assoc.provider_uid)) {
                if (!TextUtils.isEmpty(fbText)) {
                    fbText += " ";
                }
                fbText += ("(" + getString(R.string.MASTER_ACCOUNT) + ")");
            }
            facebookSubheadTextView.setText(fbText);
        } else {
            facebookTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
            facebookSubheadTextView.setVisibility(View.GONE);
            facebookCheckImageView.setVisibility(View.GONE);
        }

        // A new CallbackManager replaces the previous one each time the linking rows are set up,
        // including after every successful link or unlink.
        callbackManager = CallbackManager.Factory.create();
    }

    private void setUpGoogleLinking() {
        // Same layout rules as the Facebook row: accent title and check when linked, master marker
        // when provider_uid matches the user's.
        final ScAssocsModel assoc = userLinkedAccounts.get("google");

        if (null != assoc) {
            googleTitleTextView.setTextColor(ScConstants.getAccentColor(context));
            googleSubheadTextView.setVisibility(View.VISIBLE);
            googleCheckImageView.setVisibility(View.VISIBLE);
            String googleText = "";
            if (!TextUtils.isEmpty(assoc.display_name)) {
                googleText += assoc.display_name;
            }
            if (StringUtils.nullSafeCharSequenceEquals(ScConstants.getLoggedInUser().provider_uid, assoc.provider_uid)) {
                if (!TextUtils.isEmpty(googleText)) {
                    googleText += " ";
                }
                googleText += ("(" + getString(R.string.MASTER_ACCOUNT) + ")");
            }
            googleSubheadTextView.setText(googleText);
        } else {
            googleTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
            googleSubheadTextView.setVisibility(View.GONE);
            googleCheckImageView.setVisibility(View.GONE);
        }
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // A null result or a failed sign-in both end in the generic system error dialog, whose OK
        // listener does nothing.
        if ((null == result) || (!result.isSuccess())) {
            ScLogUtils.d("Google Sign In Failed");
            ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR), (dialog, which) -> {

            });
        } else {
            final GoogleSignInAccount account = result.getSignInAccount();
            if (null != account) {
                // The account email is the input to the token fetch; a null account ends the flow
                // with no message.
                new RetrieveTokenTask().execute(account.getEmail());
            }
        }
    }

    private void finalizeGoogleLinkingWithToken(final String token) {
        // Reached on the UI thread through runOnUiThread in RetrieveTokenTask, which is what
        // allows the dialog and the subscription to start here.
        progressDialog.show();
        final ScUsersRequestModel scUsersRequestModel = new ScUsersRequestModel(token);
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersLinkGoogle(scUsersRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(final ScUsersLoginResponseModel scUsersLoginResponseModel) {
                        progressDialog.dismiss();
                        // Reads user.locale from the response, so the response must carry a user.
                        // The event gives the new user, token and locale to the app's subscribers.
                        completeEdit(scUsersLoginResponseModel.user, scUsersLoginResponseModel.token, scUsersLoginResponseModel.user.locale);
                        // Redraws the link rows from ScConstants.getLoggedInUser().
                        setUpSocialMediaLinking();
                    }

                    @Override
                    public void scOnError(final Throwable e) {
                        progressDialog.dismiss();
                    }
                }));
    }

    private void setUpLinkedinLinking() {
        final ScAssocsModel assoc = userLinkedAccounts.get("linkedin");
        // Unlike the Facebook and Google rows, the LinkedIn row is removed entirely when there is
        // no link, because linkedinOnClick can only unlink.
        if (null != assoc) {
            linkedinLinearLayout.setVisibility(View.VISIBLE);
            linkedinTitleTextView.setTextColor(ScConstants.getAccentColor(context));
            linkedinSubheadTextView.setVisibility(View.VISIBLE);
            linkedinCheckImageView.setVisibility(View.VISIBLE);
            String liText = "";
            if (!TextUtils.isEmpty(assoc.display_name)) {
                liText += assoc.display_name;
            }
            if (StringUtils.nullSafeCharSequenceEquals(ScConstants.getLoggedInUser().provider_uid, assoc.provider_uid)) {
                if (!TextUtils.isEmpty(liText)) {
                    liText += " ";
                }
                liText += ("(" + getString(R.string.MASTER_ACCOUNT) + ")");
            }
            linkedinSubheadTextView.setText(liText);

        } else {
            linkedinLinearLayout.setVisibility(View.GONE);
            linkedinTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
            linkedinSubheadTextView.setVisibility(View.GONE);
            linkedinCheckImageView.setVisibility(View.GONE);
        }
    }

    private void setUpTimeAuctionLinking() {
        final ScAssocsModel assoc = userLinkedAccounts.get("timeauction");
        if (null != assoc) {
            timeAuctionTitleTextView.setTextColor(ScConstants.getAccentColor(context));
            timeAuctionSubheadTextView.setVisibility(View.VISIBLE);
            timeAuctionCheckImageView.setVisibility(View.VISIBLE);
            // Remembered so the ID dialog can be prefilled; this subhead shows provider_uid where
            // other rows show display_name.
            timeAuctionId = assoc.provider_uid;
            String taText = "";
            if (!TextUtils.isEmpty(assoc.provider_uid)) {
                taText += assoc.provider_uid;
            }
            if (StringUtils.nullSafeCharSequenceEquals(ScConstants.getLoggedInUser().provider_uid, assoc.provider_uid)) {
                if (!TextUtils.isEmpty(taText)) {
                    taText += " ";
                }
                taText += ("(" + getString(R.string.MASTER_ACCOUNT) + ")");
            }
            timeAuctionSubheadTextView.setText(taText);
        } else {
            timeAuctionId = null;
            timeAuctionTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
            timeAuctionSubheadTextView.setVisibility(View.GONE);
            timeAuctionCheckImageView.setVisibility(View.GONE);
        }
    }

    private void setUpLinkedCorporates() {
        final ArrayList<ScAssocsModel> assocs = ScConstants.getLoggedInUser().assocs;
        // Cleared on every call so repeated redraws do not stack duplicate corporate rows.
        corporateContainerLinearLayout.removeAllViews();
        if (null == assocs) {
            return;
        }
        for (int i = 0; i < assocs.size(); i++) {
            final ScAssocsModel assoc = assocs.get(i);
            // Only associations with assoc_type "C" get a corporate row; the rest are handled by
            // the fixed rows above.
            if (StringUtils.nullSafeCharSequenceEquals(assoc.assoc_type, "C")) {     /* C = Corporate */
                final LinearLayout ll = getLinkedLinearLayout(assoc);
                corporateContainerLinearLayout.addView(ll);
            }
        }
    }

    private LinearLayout getLinkedLinearLayout(final ScAssocsModel assoc) {
        // Inflated with no parent; the caller adds it to corporateContainerLinearLayout.
        final LinearLayout rootView = (LinearLayout) View.inflate(context, R.layout.widget_assoc_item, null);
        final ImageView logoImageView = rootView.findViewById(R.id.widget_assoc_icon);
        final TextView titleTextView = rootView.findViewById(R.id.widget_assoc_title);
        final TextView subtitleTextView = rootView.findViewById(R.id.widget_assoc_subtitle);
        final ImageView checkImageView = rootView.findViewById(R.id.widget_assoc_check);

        // Corporate associations are expected to carry corp. The logo loads through Glide without
        // the memory cache, and the partner drawable is used when there is no URI.
        if (!TextUtils.isEmpty(assoc.corp.logo_uri)) {
            Glide.with(context).load(assoc.corp.logo_uri).skipMemoryCache(true).into(logoImageView);
        } else {
            logoImageView.setImageResource(R.drawable.ic_partner);
        }

        // corp.name is keyed by language code; a language with no entry gives null, which a
        // TextView shows as empty.
        titleTextView.setText(assoc.corp.name.get(ScConstants.getUserLanguage()));
        String corpText = "";
        if (!TextUtils.isEmpty(assoc.provider_uid)) {
            corpText += (assoc.provider_uid + " ");
        }
        // The status picks a string resource by key, e.g. status "ACTIVE" reads
        // "SETTING_LINKED_STATUS_ACTIVE", giving a subtitle such as "uid (status text)".
        corpText += "(" + ScStringManager.getStringResourceByKey(context, "SETTING_LINKED_STATUS_" + assoc.status) + ")";
        subtitleTextView.setText(corpText);

        // Only ACTIVE links, in any case, get the check mark and accent title; other statuses keep
        // the inflated defaults.
        if (assoc.status.equalsIgnoreCase("ACTIVE")) {
            checkImageView.setVisibility(View.VISIBLE);
            titleTextView.setTextColor(ScConstants.getAccentColor(context));
        }
        // Tapping a corporate row enters the same unlink flow as the social rows, including the
        // can_link and master-account checks.
        rootView.setOnClickListener(v -> doUnlink(assoc));

        return rootView;
    }

    private void setUpOtherLinking() {
        // Setting the listener again on each redraw simply replaces the previous one.
        linkOtherTextView.setOnClickListener(v -> {
            final Intent linkIntent = new Intent(ScSettingsActivity.this, ScLinkAccountActivity.class);
            startActivityForResult(linkIntent, REQUEST_LINK_ACCOUNT);
        });
    }

    public void languageOnClick(View v) {
        // Starts the dialog on the current selection. Item clicks only move tempIndex; the second
        // listener applies it.
        tempIndex = selectedLanguageIndex;
        ScPromptUtils.getSingleSelectListDialog(context,
                getString(R.string.SELECT_LANGUAGE),
                languages,
                tempIndex,
                (dialog, which) -> tempIndex = which,
                (dialog, which) -> {
                    // Choosing the language that is already active closes the dialog with no
                    // request and no event.
                    if (selectedLanguageIndex == tempIndex) {
                        return;
                    }
                    /*If the user is logged in, update the user on the server*/
                    if (ScConstants.isLoggedIn()) {
                        progressDialog.show();
                        final String userId = Integer.toString(ScConstants.getLoggedInUser().user_id);
                        // Sends the language code from languageValues, not the display name.
                        final ScUsersEditRequestModel scUsersEditRequestModel = new ScUsersEditRequestModel(userId, languageValues[tempIndex]);
                        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                                .scUsersEdit(userId, scUsersEditRequestModel)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                                    @Override
                                    public void scOnSuccess(final ScUsersLoginResponseModel scUsersLoginResponseModel) {
                                        // The index and text are updated only after the server
                                        // accepts the change. The progress dialog is not dismissed
                                        // here; onDestroy closes it once closeActivity finishes
                                        // the activity.
                                        completeEdit(scUsersLoginResponseModel.user, scUsersLoginResponseModel.token, scUsersLoginResponseModel.user.locale);
                                        selectedLanguageIndex = tempIndex;
                                        setCurrentLanguageText(languages[tempIndex]);
                                        closeActivity();
                                    }

                                    @Override
                                    public void scOnError(final Throwable e) {
                                        // On failure the selection stays as it was, and tempIndex
                                        // is reset the next time the dialog opens.
                                        progressDialog.dismiss();
                                    }
                                }));
                    } else {
                        /*If the user is not logged in, change the current local language*/
                        completeEdit(null, null, languageValues[tempIndex]);
                        selectedLanguageIndex = tempIndex;
                        setCurrentLanguageText(languages[tempIndex]);
                        closeActivity();
                    }
                }).show();
    }

    public void changePasswordOnClick(final View v) {
        final Intent changePasswordIntent = new Intent(this, ScChangePasswordActivity.class);
        startActivity(changePasswordIntent);
    }

    public void socialCvOnClick(final View v) {
        // Optimistic update: false becomes true on screen at once, and if the request fails the
        // error handler flips it back to false.
        showSocialCv = !showSocialCv;
        setSocialCvText();
        final String userId = Integer.toString(ScConstants.getLoggedInUser().user_id);
        final ScUserPrivacyModel scUserPrivacyModel = new ScUserPrivacyModel(showSocialCv);
        final ScUserSettingsModel scUserSettingsModel = new ScUserSettingsModel(scUserPrivacyModel);
        // Sends only the privacy setting, nested as settings.privacy, for this user ID.
        final ScUsersEditRequestModel scUsersEditRequestModel = new ScUsersEditRequestModel(userId, scUserSettingsModel);

        /* Network call */
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersEdit(userId, scUsersEditRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(final ScUsersLoginResponseModel scUsersLoginResponseModel) {
                        // Only the user changes here, so token and locale are passed as null.
                        completeEdit(scUsersLoginResponseModel.user, null, null);
                    }

                    @Override
                    public void scOnError(final Throwable e) {
                        /* Reset since the API call has failed */
                        showSocialCv = !showSocialCv;
                        setSocialCvText();
                    }
                }));
    }

    /**
     * Bound by ButterKnife.bind in onCreate, unlike the View-taking handlers in this class.
     */
    @OnClick(R.id.activity_sc_settings_ll_two_factor)
    public void twoFactorOnClick() {
        final Intent twoFactorIntent = new Intent(this, ScTwoFactorAuthenticationActivity.class);
        startActivity(twoFactorIntent);
    }

    public void webViewOnClick(final View v) {
        final Intent webIntent = new Intent(this, ScWebViewActivity.class);
        // Each page is built from a base URL and the user language, e.g. language "en" gives base
        // + "/toc-en.html" or base + "/aboutus?lang=en". Only About us enables JavaScript; unknown
        // ids do nothing.
        switch (v.getId()) {
            case R.id.activity_sc_settings_ll_terms:
                final String url = ScConstants.getDefaultScWebUrl()
                        + "/toc-" + ScConstants.getUserLanguage() + ".html";
                webIntent.putExtra("VIEW_TITLE", getString(R.string.HOME_TERMS_N_CONDITIONS));
                webIntent.putExtra("VIEW_URL", url);
                webIntent.putExtra("VIEW_ENABLE_JAVASCRIPT", false);
                startActivity(webIntent);
                break;
            case R.id.activity_sc_settings_ll_privacy:
                final String pUrl = ScConstants.getDefaultScWebUrl()
                        + "/privacy-" + ScConstants.getUserLanguage() + ".html";
                webIntent.putExtra("VIEW_TITLE", getString(R.string.HOME_PRIVACY_POLICY));
                webIntent.putExtra("VIEW_URL", pUrl);
                webIntent.putExtra("VIEW_ENABLE_JAVASCRIPT", false);
                startActivity(webIntent);
                break;
            case R.id.activity_sc_settings_ll_about_us:
                final String aUrl = ScConstants.getDefaultScAmpUrl()
                        + "/aboutus"
                        + "?lang=" + ScConstants.getUserLanguage();
                webIntent.putExtra("VIEW_TITLE", getString(R.string.HOME_ABOUT_US));
                webIntent.putExtra("VIEW_URL", aUrl);
                webIntent.putExtra("VIEW_ENABLE_JAVASCRIPT", true);
                startActivity(webIntent);
                break;
            default:
                break;
        }
    }

    public void contactUsOnClick(final View v) {
        final Intent contactUsIntent = new Intent(this, ScContactUsActivity.class);
        startActivity(contactUsIntent);
    }

    public void logoutOnClick(final View v) {
        // This screen only posts TYPE_LOGOUT and closes; the logout work is left to the event's
        // subscribers.
        EventBus.getDefault().post(new ScUserEvent("TYPE_LOGOUT"));
        closeActivity();
    }

    /*****************************/
    /* Social Media              */
    /*****************************/
    public void facebookOnClick(final View v) {
        // One row toggles both ways: a linked account goes to the unlink flow, otherwise the
        // Facebook login starts, and its result reaches facebookCallback through callbackManager.
        final ScAssocsModel assoc = userLinkedAccounts.get("facebook");
        if (null != assoc) {
            doUnlink(assoc);
        } else {
            /*Fire call to facebook SDK*/
            ScUserUtils.doFacebookLogin(this, callbackManager, facebookCallback);
        }
    }

    public void googleOnClick(final View v) {
        final ScAssocsModel assoc = userLinkedAccounts.get("google");
        if (null != assoc) {
            doUnlink(assoc);
        } else {
            // The sign-in result comes back in onActivityResult under
            // ScUserUtils.INTENT_GOOGLE_SIGN_IN.
            ScUserUtils.doGoogleLogin(this);
        }
    }

    public void linkedinOnClick(final View v) {
        final ScAssocsModel assoc = userLinkedAccounts.get("linkedin");
        // Only unlinks; with no LinkedIn link the row is hidden by setUpLinkedinLinking.
        if (null != assoc) {
            doUnlink(assoc);
        }
    }

    public void timeAuctionOnClick(final View v) {
        final ScAssocsModel assoc = userLinkedAccounts.get("timeauction");
        if (null != assoc) {
            doUnlink(assoc);
        } else {
            // Asks for the ID in a text dialog; the listener reads the text only when the button
            // is pressed.
            final ScTextInputDialogFragment newTextInputDialogFragment = new ScTextInputDialogFragment();
            DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                final String userTaId = newTextInputDialogFragment.getText();
                final String userId = Integer.toString(ScConstants.getLoggedInUser().user_id);
                final ScUsersEditRequestModel scUsersEditRequestModel = new ScUsersEditRequestModel();
                // The request carries only the user's timeauction ID.
                scUsersEditRequestModel.setUserTimeAuctionId(userId, userTaId);
                compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                        .scUsersEdit(userId, scUsersEditRequestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(final ScUsersLoginResponseModel scUsersLoginResponseModel) {
                                completeEdit(scUsersLoginResponseModel.user, scUsersLoginResponseModel.token, scUsersLoginResponseModel.user.locale);
                                // Stores the entered ID, then setUpSocialMediaLinking recomputes
                                // timeAuctionId from the user's associations.
                                timeAuctionId = userTaId;
                                setUpSocialMediaLinking();
                            }

                            @Override
                            public void scOnError(final Throwable e) {
                            }
                        }));
            };
            // timeAuctionId prefills the field; it is null whenever setUpTimeAuctionLinking found
            // no link.
            newTextInputDialogFragment.addData(getString(R.string.TA_USER_ID), null, getString(R.string.TA_USER_ID), null, null, timeAuctionId, onClickListener);
            newTextInputDialogFragment.show(getFragmentManager(), "");
        }
    }

    private void doUnlink(final ScAssocsModel assoc) {
        // Builds the label used in dialogs. Type "S" reads a resource, e.g. source "google" gives
        // key "SETTING_LINKED_GOOGLE"; type "C" uses the corp name in the user language; other
        // types keep the raw source. Locale.ROOT keeps uppercasing independent of the device
        // locale.
        String source = assoc.source;
        switch (assoc.type.toUpperCase(Locale.ROOT)) {
            case "S":
                source = ScStringManager.getStringResourceByKey(context,
                        "SETTING_LINKED_" + assoc.source.toUpperCase(Locale.ROOT));
                break;
            case "C":
                source = assoc.corp.name.get(ScConstants.getUserLanguage());
                break;
            default:
                break;
        }
        // If can_link is not enabled, the user can't unlink
        if ((null != assoc.corp) && (!assoc.corp.can_link)) {
            final String unlinkMatched = getString(R.string.MSG_CANNOT_UNLINK_CORP_ACCOUNT).replace("{{corp_name}}", source);
            ScPromptUtils.showSimpleOkDialog(context, null, unlinkMatched, null);
        } else if ((ScStringUtils.isNotEmpty(ScConstants.getLoggedInUser().provider_uid))
                && (ScStringUtils.isNotEmpty(assoc.provider_uid))
                && (StringUtils.nullSafeCharSequenceEquals(ScConstants.getLoggedInUser().provider_uid, assoc.provider_uid))) {
            // Cannot unlink the master account
            ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.MSG_CANNOT_UNLINK_MASTER_ACCOUNT), null);
        } else {
            // The {{corp_name}} placeholder is filled with the label above for social accounts
            // too.
            final String unlinkMatched = getString(R.string.SETTING_UNLINK_CORP).replace("{{corp_name}}", source);
            ScPromptUtils.showCustomButtonDialog(context, null, unlinkMatched, getString(R.string.COMMON_CONFIRM_BUTTON), (dialog, which) -> {
                // Nothing is sent until the user confirms; the server is told which source to
                // unlink.
                progressDialog.show();
                compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                        .scUsersUnlink(assoc.source)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(final ScUsersLoginResponseModel scUsersLoginResponseModel) {
                                // Dismissed before the redraw so the updated rows are visible
                                // straight away.
                                progressDialog.dismiss();
                                completeEdit(scUsersLoginResponseModel.user, scUsersLoginResponseModel.token, scUsersLoginResponseModel.user.locale);
                                setUpSocialMediaLinking();
                            }

                            @Override
                            public void scOnError(final Throwable e) {
                                progressDialog.dismiss();
                            }
                        }));
            });
        }
    }

    /**
     * The single place where user changes leave this screen: it posts TYPE_USER_UPDATED with
     * whatever parts the caller has, and callers pass null for parts they lack.
     */
    final void completeEdit(final ScUserModel scUserModel, final String authToken, final String locale) {
        EventBus.getDefault().post(new ScUserEvent("TYPE_USER_UPDATED", scUserModel, authToken, locale));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google sign-in results are handled first; results from the link screen redraw on OK or
        // close on SC_LOGIN_SIGNUP; any other code closes the screen when it equals
        // SC_LOGIN_SIGNUP.
        if (requestCode == ScUserUtils.INTENT_GOOGLE_SIGN_IN) {
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(googleSignInResult);
        } else if (requestCode == REQUEST_LINK_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                setUpSocialMediaLinking();
            } else if (ScConstants.SC_LOGIN_SIGNUP == resultCode) {
                finish();
            }

        } else if (ScConstants.SC_LOGIN_SIGNUP == resultCode) {
            finish();
        }

        // Every result, whatever its request code, is also handed to the Facebook SDK, so its
        // login callback can fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * GoogleAuthUtil.getToken may not run on the main thread, so the email-to-token exchange runs
     * here in the background and hands the token back to the UI thread.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... accounts) {
            String accountName = accounts[0];
            String token = null;

            try {
                // Requests a token for the profile and email scopes for the given account name.
                token = GoogleAuthUtil.getToken(getApplicationContext(), accountName, "oauth2:profile email");
                if (token != null) {
                    final String linkToken = token;
                    // Link requests and the dialog must start on the UI thread, hence
                    // runOnUiThread.
                    runOnUiThread(() -> finalizeGoogleLinkingWithToken(linkToken));
                } else {
                    ScLogUtils.d("Google not authorized: ", "");
                }
            } catch (IOException transientEx) {
                // Network or server error
                ScLogUtils.e(transientEx, transientEx.getMessage());
            } catch (UserRecoverableAuthException e) {
                // Recover (with e.getIntent())
                startActivityForResult(e.getIntent(), ScUserUtils.INTENT_GOOGLE_SIGN_IN);
            } catch (GoogleAuthException authEx) {
                // Unrecoverable auth failure
                ScLogUtils.e(authEx, authEx.getMessage());
            }
            return token;
        }
    }

    /**
     * Sends the Facebook access token to the link endpoint and redraws the rows on success; a
     * cancelled login is only logged and an SDK error only printed.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            progressDialog.show();
            // The SDK's access token string is what the link request carries.
            final String fbAccessToken = loginResult.getAccessToken().getToken();
            final ScUsersRequestModel scUsersRequestModel = new ScUsersRequestModel(fbAccessToken);
            compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                    .scUsersLinkFacebook(scUsersRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                        @Override
                        public void scOnSuccess(final ScUsersLoginResponseModel scUsersLoginResponseModel) {
                            progressDialog.dismiss();
                            completeEdit(scUsersLoginResponseModel.user, scUsersLoginResponseModel.token, scUsersLoginResponseModel.user.locale);
                            setUpSocialMediaLinking();
                        }

                        @Override
                        public void scOnError(final Throwable e) {
                            progressDialog.dismiss();
                        }
                    }));
        }

        @Override
        public void onCancel() {
            ScLogUtils.d("FB Login Cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            error.printStackTrace();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen, and super still sees every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The one exit used by the language change, logout and Up navigation.
     */
    public void closeActivity() {
        finish();
    }
}
