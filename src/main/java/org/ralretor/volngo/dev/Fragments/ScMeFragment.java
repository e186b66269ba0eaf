/*
 * Builds the "Me" tab in one of three layouts, chosen when the view is created: a not-logged-in
 * screen, a normal logged-in profile screen, or an NGO logged-in settings screen. All three share
 * one set of view fields. Only the fields of the chosen layout are bound, so the rest stay null,
 * and the EventBus handler checks for that before touching them. The fragment talks to the rest of
 * the app through EventBus: it posts user events for logout, language change and account
 * switching, and it listens for refresh events to redraw parts of the screen. The logged-in
 * layouts can also open an in-place account switcher that lists stored accounts and their project
 * associations. On resume, outside NGO mode, it asks the rewards API whether new rewards exist and
 * shows or hides a badge.
 */
package org.ralretor.volngo.dev.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.davidmoten.rx2.RetryWhen;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Activities.ScAccessDelegationActivity;
import org.ralretor.volngo.dev.Activities.ScBookmarksActivity;
import org.ralretor.volngo.dev.Activities.ScChangePasswordActivity;
import org.ralretor.volngo.dev.Activities.ScContactUsActivity;
import org.ralretor.volngo.dev.Activities.ScEditProfileActivity;
import org.ralretor.volngo.dev.Activities.ScIncentiveSupplierActivity;
import org.ralretor.volngo.dev.Activities.ScLoginSignupActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Activities.ScProjectsActivity;
import org.ralretor.volngo.dev.Activities.ScRatingsActivity;
import org.ralretor.volngo.dev.Activities.ScSettingsActivity;
import org.ralretor.volngo.dev.Activities.ScSocialCvActivity;
import org.ralretor.volngo.dev.Activities.ScTwoFactorAuthenticationActivity;
import org.ralretor.volngo.dev.Activities.ScViewQrCodeActivity;
import org.ralretor.volngo.dev.Activities.ScWebViewActivity;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScRewardsAPI;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScAccountModel;
import org.ralretor.volngo.dev.Models.ScAssocsModel;
import org.ralretor.volngo.dev.Models.ScAuthModel;
import org.ralretor.volngo.dev.Models.ScRewardsHasNewResponseModel;
import org.ralretor.volngo.dev.Models.ScSettingsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUserProfileModel;
import org.ralretor.volngo.dev.Models.ScUserSocialCvModel;
import org.ralretor.volngo.dev.Models.ScUsersEditRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScUserUtils;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScMeFragment extends ScBaseFragment {
    /**
     * Cast from getActivity() in onCreate, so this fragment must be hosted by ScMainActivity,
     * otherwise the cast throws. Used as the Context for every Intent, dialog and API observer
     * here.
     */
    private ScMainActivity parentActivity;

    /**
     * Bound only by setUpNotLoggedInLayout, and stays null in both logged-in layouts.
     */
    LinearLayout loginLinearLayout;

    /**
     * Both content containers are bound only by the two logged-in layouts. toggleSwitchAccount
     * shows one and hides the other.
     */
    LinearLayout mainContentLinearLayout;
    LinearLayout accountContentLinearLayout;

    RoundedImageView avatarImageView;
    TextView nameTextView;
    TextView idTextView;
    TextView hoursTextView;

    /**
     * Bound only by the normal logged-in layout. onUserEvent treats a non-null value as the sign
     * that this layout is showing before it redraws profile data.
     */
    LinearLayout ratingLinearLayout;
    LinearLayout noRatingLinearLayout;

    TextView ratingTextView;

    ImageView toolbarBgImageView;
    LinearLayout qrLinearLayout;
    ImageView switchAccountImageView;

    LinearLayout socialCvLinearLayout;
    LinearLayout editProfileLinearLayout;
    LinearLayout incentiveLinearLayout;
    /**
     * Bound only by the normal logged-in layout. onUserEvent uses a non-null value as the sign
     * that the incentive row exists before it reapplies the SaaS config.
     */
    View incentiveDividerView;
    /**
     * Bound by both non-NGO layouts but not by the NGO one. That is why onResume only runs the
     * rewards check, which ends in updateIncentiveTextView, outside NGO mode.
     */
    TextView incentiveHasNewTextView;
    LinearLayout bookmarksLinearLayout;
    LinearLayout projectsLinearLayout;
    View projectsDividerView;

    // NGO
    TextView versionTextView;

    LinearLayout languageLinearLayout;

    TextView languageSubheadTextView;

    /**
     * Parallel arrays loaded from resources: languages holds display labels and languageValues
     * holds the matching codes at the same index, so both must have the same length and order.
     */
    String[] languages;
    String[] languageValues;

    /**
     * Index of the confirmed language in languageValues, or -1 when the user's language code
     * matches no entry.
     */
    int selectedLanguageIndex;
    /**
     * Choice made in the open language dialog but not yet confirmed. It becomes
     * selectedLanguageIndex only after a successful save.
     */
    int tempIndex;

    LinearLayout changePassLinearLayout;
    LinearLayout accessDelegationLinearLayout;

    LinearLayout twoFactorLinearLayout;
    TextView twoFactorTextView;

    LinearLayout aboutUsLinearLayout;
    LinearLayout tobLinearLayout;
    LinearLayout termsLinearLayout;
    LinearLayout privacyLinearLayout;
    LinearLayout contactLinearLayout;
    LinearLayout logoutLinearLayout;
    /**
     * True while the account switcher is open. It starts false, so the first tap on the switch
     * icon opens the list.
     */
    private boolean isSwitchAccountView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parentActivity = (ScMainActivity) getActivity();

        // Registered in onCreate and unregistered in onDestroy, so events also arrive while no
        // view exists. The null checks in onUserEvent cover that gap.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the view updates below run on the UI thread whoever posted
     * the event. Types not listed in the switch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ScUserEvent user) {
        switch (user.getType()) {
        case "TYPE_USER_REFRESHED":
            // Show 2 factor authentication
            if (ScConstants.isNgoLoggedIn()) {
                setUpTwoFactorAuthentication();
            }
            break;
        case "TYPE_PROFILE_REFRESHED":
            // Redraws hours and rating only when the normal logged-in layout was inflated, because
            // setUpProfileData writes to views that exist only there.
            if (ratingLinearLayout != null) {
                setUpProfileData();
            }
            break;
        case "TYPE_SAAS_CONFIG_REFRESHED":
            // Both checks are needed: setIncentivePrograms reads the logged-in user's is_saas flag
            // and writes to the incentive row and its divider.
            if (ScConstants.getLoggedInUser() != null && incentiveDividerView != null) {
                // This case has no break, but as the last case it simply falls out of the switch.
                setIncentivePrograms();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // The layout is chosen once per view creation, from the login state at that moment. A
        // later login, logout or mode change shows up only when the view is created again.
        if (ScConstants.isLoggedIn()) {
            if (ScConstants.isNgoLoggedIn()) {
                rootView = setUpNgoLoggedInLayout(inflater, container);
            } else {
                rootView = setUpLoggedInLayout(inflater, container);
            }
        } else {
            rootView = setUpNotLoggedInLayout(inflater, container);
        }

        return rootView;
    }

    // NGO Logged in View

    private View setUpNgoLoggedInLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_sc_me_ngo_logged_in, container, false);

        avatarImageView = rootView.findViewById(R.id.fragment_sc_me_ngo_iv_avatar);
        nameTextView = rootView.findViewById(R.id.fragment_sc_me_ngo_tv_name);
        idTextView = rootView.findViewById(R.id.fragment_sc_me_ngo_tv_id);

        toolbarBgImageView = rootView.findViewById(R.id.fragment_sc_me_ngo_logged_in_toolbar_bg);

        hoursTextView = rootView.findViewById(R.id.performances_tv_hours);

        Toolbar toolbar = rootView.findViewById(R.id.fragment_sc_me_ngo_logged_in_toolbar);
        // Passes a null title and no settings menu, so the NGO toolbar gets no settings menu.
        // Settings items live in this layout instead.
        setUpToolbar(toolbar, null, false);

        // Stays 0 if the theme does not resolve actionBarSize, and then the background height is
        // the extended toolbar height alone.
        int actionBarSize = 0;

        // Calculate ActionBar height
        TypedValue tv = new TypedValue();
        if (parentActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        int toolbarHeight = (int) getResources().getDimension(R.dimen.extended_toolbar_height);

        // From Lollipop on, a spacer view is sized to the status bar and that height is added, so
        // the blurred background also reaches behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = ScViewUtils.getStatusBarHeight();

            View statusBar = rootView.findViewById(R.id.fragment_sc_me_ngo_v_status);
            ScViewUtils.setHeight(statusBar, statusBarHeight);

            toolbarHeight += statusBarHeight;
        }

        ViewGroup.LayoutParams layoutParams = toolbarBgImageView.getLayoutParams();
        // The background covers the action bar plus the extended toolbar. For example, an action
        // bar of 112 px, an extended toolbar of 200 px and a status bar of 48 px give 112 + 200 +
        // 48 = 360 px. requestLayout is needed because only the params object was changed.
        layoutParams.height = actionBarSize + toolbarHeight;

        toolbarBgImageView.requestLayout();

        mainContentLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ngo_ll_main_content);
        accountContentLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ngo_ll_account_content);

        languageLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ngo_ll_lang);
        languageSubheadTextView = rootView.findViewById(R.id.fragment_sc_me_ngo_tv_lang_sub);

        changePassLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ngo_ll_change_pass);
        accessDelegationLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ngo_ll_access_delegation);

        twoFactorLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ngo_ll_two_factor);
        twoFactorTextView = rootView.findViewById(R.id.fragment_sc_me_ngo_tv_two_factor);

        aboutUsLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ngo_ll_about_us);
        tobLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ngo_ll_tob);
        termsLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ngo_ll_terms);
        privacyLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ngo_ll_privacy);
        contactLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ngo_ll_contact);

        logoutLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ngo_ll_logout);
        versionTextView = rootView.findViewById(R.id.fragment_sc_me_ngo_tv_version);

        switchAccountImageView = rootView.findViewById(R.id.fragment_sc_me_ngo_iv_switch_account);


        // Only the switch-account listener is attached here; this layout has no QR row.
        switchAccountOnClick();

        // Must run after all the findViewById calls above, because it writes to and adds listeners
        // on those fields.
        setUpNgoLoggedInData();

        return rootView;
    }

    private void setUpNgoLoggedInData() {
        // Assumes a logged-in user is present. Unlike setUpLoggedInData, this method has no null
        // guard.
        ScUserModel loggedInUser = ScConstants.getLoggedInUser();

        // The NGO layout shows both the plain avatar and a blurred copy as the header background.
        // The normal layout sets only the blurred one.
        ScMediaManager.setAvatar(avatarImageView, loggedInUser);
        ScMediaManager.setBlurryAvatar(toolbarBgImageView, loggedInUser);

        String name;
        // When first_name is null and basic_info has an entry for the current user language, the
        // name comes from that entry.
        if (ScConstants.getLoggedInUser().first_name == null && ScConstants.getLoggedInUser().basic_info != null
            && ScConstants.getLoggedInUser().basic_info.get(ScConstants.getUserLanguage()) != null) {
            name = ScConstants.getLoggedInUser().basic_info.get(ScConstants.getUserLanguage()).name;
        } else {
            // For example, first_name "Ana" with last_name null still takes this branch, because
            // the basic_info fallback applies only when first_name itself is null.
            name = ScStringManager.getUserFullName(loggedInUser.first_name,
                loggedInUser.last_name);
        }
        nameTextView.setText(name);
        idTextView.setText(ScStringManager.getUserId(loggedInUser.user_id));

        // In a project login the logout row is hidden and access delegation stays as the layout
        // defines it. Otherwise the access delegation row is hidden and logout stays.
        if (ScConstants.isProjectLoggedIn()) {
            logoutLinearLayout.setVisibility(View.GONE);
        } else {
            accessDelegationLinearLayout.setVisibility(View.GONE);
        }

        // Change password
        ScAuthModel auth = loggedInUser.auth;
        // The change-password row is hidden only when auth exists and can_change_password is
        // explicitly false. A missing auth object or a null flag both count as allowed.
        if (auth != null) {
            if (auth.can_change_password == null || auth.can_change_password) {
                changePassLinearLayout.setVisibility(View.VISIBLE);
                changePassLinearLayout.setOnClickListener((View v) -> changePasswordOnClick());
            } else {
                changePassLinearLayout.setVisibility(View.GONE);
            }
        } else {
            changePassLinearLayout.setVisibility(View.VISIBLE);
            changePassLinearLayout.setOnClickListener((View v) -> changePasswordOnClick());
        }

        // Must run before languageLinearLayout gets its listener below, because languageOnClick
        // depends on the arrays and index loaded here.
        setUpLanguageData();

        // Runs again from onUserEvent on TYPE_USER_REFRESHED, so later changes to the OTP state
        // are picked up without rebuilding the view.
        setUpTwoFactorAuthentication();

        // SaaS users do not get the terms-of-business row.
        if (loggedInUser.is_saas) {
            tobLinearLayout.setVisibility(View.GONE);
        }

        languageLinearLayout.setOnClickListener((View v) -> languageOnClick());
        // Four rows share webViewOnclick, which picks the page from the clicked view's id, so each
        // listener passes v.getId() and not a fixed value.
        aboutUsLinearLayout.setOnClickListener((View v) ->
            webViewOnclick(v.getId()));
        tobLinearLayout.setOnClickListener((View v) ->
            webViewOnclick(v.getId()));
        termsLinearLayout.setOnClickListener((View v) ->
            webViewOnclick(v.getId()));
        privacyLinearLayout.setOnClickListener((View v) ->
            webViewOnclick(v.getId()));
        contactLinearLayout.setOnClickListener((View v) -> contactUsOnClick());
        logoutLinearLayout.setOnClickListener((View v) -> logoutOnClick());
        accessDelegationLinearLayout.setOnClickListener((View v) -> accessDelegationOnClick());

        versionTextView.setText("0.32.9");
    }

    private void setUpLanguageData() {
        // Languages
        languages = getResources().getStringArray(R.array.sc_languages);
        languageValues = getResources().getStringArray(R.array.sc_language_values);
        // A value of -1 means the user's language code is not in sc_language_values. The subhead
        // then keeps its layout text, and the dialog opens with that index as its preselection.
        selectedLanguageIndex = getIndexFromLanguage();
        if (selectedLanguageIndex >= 0) {
            setCurrentLanguageText(languages[selectedLanguageIndex]);
        }
    }

    private void setUpTwoFactorAuthentication() {
        ScAuthModel auth = ScConstants.getLoggedInUser().auth;
        // ScBooleanUtils.isTrue means a null can_set_otp counts as false. The row is only ever
        // turned visible here; in other cases its visibility is left as the layout defines it.
        if (auth != null && ScBooleanUtils.isTrue(auth.can_set_otp)) {
            twoFactorLinearLayout.setVisibility(View.VISIBLE);
            twoFactorLinearLayout.setOnClickListener((v) -> {
                Intent intent = new Intent(parentActivity, ScTwoFactorAuthenticationActivity.class);
                startActivity(intent);
            });

            // Reads otp_active from the current logged-in user, not from the auth captured above,
            // so each call shows the latest value.
            twoFactorTextView.setText(ScConstants.getLoggedInUser().otp_active ? R.string.TWO_FACTOR_AUTH_ON : R.string.TWO_FACTOR_AUTH_OFF);
        }
    }

    final void setCurrentLanguageText(String languagetext) {
        languageSubheadTextView.setText(languagetext);
    }

    /**
     * Linear search comparing each code with the user's language code. For example, values {"en",
     * "zh", "ms"} and user language "zh" return 1. No match returns -1.
     */
    private int getIndexFromLanguage() {
        for (int i = 0; i < languageValues.length; i++) {
            if (languageValues[i].equals(ScConstants.getUserLanguage())) {
                return i;
            }
        }

        return -1;
    }

    private void languageOnClick() {
        String title = getString(R.string.SELECT_LANGUAGE);

        // tempIndex is reset to the confirmed index each time the dialog opens, so a choice
        // abandoned in an earlier dialog or a failed save is dropped.
        tempIndex = selectedLanguageIndex;

        // The first callback runs on each tap in the list and only records the index. The second
        // runs on confirm and is the only place a change is applied.
        AlertDialog dialog = ScPromptUtils.getSingleSelectListDialog(parentActivity, title, languages, tempIndex, (DialogInterface dialog1, int index) -> {
            // Update temp index
            tempIndex = index;
        }, (DialogInterface dialog12, int which) -> {
            // Confirming the already selected language does nothing: no request and no event.
            if (selectedLanguageIndex == tempIndex) return;

            if (ScConstants.isLoggedIn()) {
                // Get progress dialog
                final AlertDialog progressDialog = ScPromptUtils.getProgressDialog(parentActivity);
                progressDialog.show();

                // The user id goes to the API as a string, both in the path and in the request
                // body.
                String userId = Integer.toString(ScConstants.getLoggedInUser().user_id);

                final ScUsersEditRequestModel usersEditRequestModel = new ScUsersEditRequestModel(userId, languageValues[tempIndex]);

                // The request runs on the io scheduler and its result is handled on the main
                // thread. Adding it to compositeDisposable ties its lifetime to the base
                // fragment's disposal of that container.
                compositeDisposable.add(ScRetrofitClient.getClient()
                    .create(ScUsersAPI.class)
                    .scUsersEdit(userId, usersEditRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(parentActivity, ScErrorFeedbackEnum.DIALOG) {
                        @Override
                        public void scOnSuccess(ScUsersLoginResponseModel usersLoginResponseModel) {
                            // Posts TYPE_USER_UPDATED with the user, token and locale returned by
                            // the server, not with the value picked locally. The confirmed index
                            // and subhead are updated only after that.
                            completeEdit(usersLoginResponseModel.user, usersLoginResponseModel.token, usersLoginResponseModel.user.locale);

                            // Update index
                            selectedLanguageIndex = tempIndex;

                            setCurrentLanguageText(languages[tempIndex]);

                            progressDialog.dismiss();
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            // On failure only the progress dialog closes. The error is shown as a
                            // dialog by the observer, and selectedLanguageIndex and the subhead
                            // keep the old language.
                            progressDialog.dismiss();
                        }
                    }));

            } else {
                // Without a login no request is made. The event carries a null user and token and
                // only the chosen locale code, and the index updates at once.
                completeEdit(null, null, languageValues[tempIndex]);

                // Update index
                selectedLanguageIndex = tempIndex;

                setCurrentLanguageText(languages[tempIndex]);
            }
        });

        dialog.show();
    }

    // Change password onclick method
    private void changePasswordOnClick() {
        Intent intent = new Intent(parentActivity, ScChangePasswordActivity.class);
        startActivity(intent);
    }

    // Access delegation onclick method
    private void accessDelegationOnClick() {
        Intent intent = new Intent(parentActivity, ScAccessDelegationActivity.class);
        startActivity(intent);
    }

    /**
     * The page opened depends on the clicked row's id. An id not matched below starts nothing,
     * even though the Intent was already built.
     */
    private void webViewOnclick(int id) {
        String title;
        String url;
        Intent intent = new Intent(parentActivity, ScWebViewActivity.class);

        switch(id) {
        case R.id.fragment_sc_me_ngo_ll_about_us:
            // About Us passes the language as a query parameter and is the only page opened with
            // JavaScript enabled. The other three build a static page name that includes the
            // language code.
            url = ScConstants.getDefaultScAmpUrl() + "/aboutus?lang=" + ScConstants.getUserLanguage();
            title = getString(R.string.HOME_ABOUT_US);

            intent.putExtra("VIEW_TITLE", title);
            intent.putExtra("VIEW_URL", url);
            intent.putExtra("VIEW_ENABLE_JAVASCRIPT", true);
            startActivity(intent);
            break;
        case R.id.fragment_sc_me_ngo_ll_tob:
            // For example, user language "en" gives the web base URL followed by
            // "/tob-ngo-en.html". Terms and privacy follow the same pattern with "/toc-" and
            // "/privacy-".
            url = ScConstants.getDefaultScWebUrl() + "/tob-ngo-" + ScConstants.getUserLanguage() + ".html";
            title = getString(R.string.NGO_TERMS_OF_BUSINESS);

            intent.putExtra("VIEW_TITLE", title);
            intent.putExtra("VIEW_URL", url);
            intent.putExtra("VIEW_ENABLE_JAVASCRIPT", false);
            startActivity(intent);
            break;
        case R.id.fragment_sc_me_ngo_ll_terms:
            url = ScConstants.getDefaultScWebUrl() + "/toc-" + ScConstants.getUserLanguage() + ".html";
            title = getString(R.string.HOME_TERMS_N_CONDITIONS);

            intent.putExtra("VIEW_TITLE", title);
            intent.putExtra("VIEW_URL", url);
            intent.putExtra("VIEW_ENABLE_JAVASCRIPT", false);
            startActivity(intent);
            break;
        case R.id.fragment_sc_me_ngo_ll_privacy:
            url = ScConstants.getDefaultScWebUrl() + "/privacy-" + ScConstants.getUserLanguage() + ".html";
            title = getString(R.string.HOME_PRIVACY_POLICY);

            intent.putExtra("VIEW_TITLE", title);
            intent.putExtra("VIEW_URL", url);
            intent.putExtra("VIEW_ENABLE_JAVASCRIPT", false);
            startActivity(intent);
            break;
        }
    }

    // Contact us onclick method
    private void contactUsOnClick() {
        Intent intent = new Intent(parentActivity, ScContactUsActivity.class);
        startActivity(intent);
    }

    // Logout onclick method
    private void logoutOnClick() {
        // This fragment clears no state itself; logging out is left to whatever subscribes to
        // TYPE_LOGOUT.
        EventBus.getDefault().post(new ScUserEvent("TYPE_LOGOUT"));
    }

    /**
     * Passes its arguments on unchanged in a TYPE_USER_UPDATED event. Applying the new user, token
     * and locale is left to the subscribers, not done here.
     */
    final void completeEdit(ScUserModel scUserModel, String token, String locale) {
        EventBus.getDefault().post(new ScUserEvent("TYPE_USER_UPDATED", scUserModel, token, locale));
    }

    // Normal Logged in View

    private View setUpLoggedInLayout(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_sc_me_logged_in, container, false);

        avatarImageView = rootView.findViewById(R.id.fragment_sc_me_iv_avatar);
        nameTextView = rootView.findViewById(R.id.fragment_sc_me_tv_name);
        idTextView = rootView.findViewById(R.id.fragment_sc_me_tv_id);

        toolbarBgImageView = rootView.findViewById(R.id.fragment_sc_me_logged_in_toolbar_bg);

        // The hours text uses the same shared view id in both logged-in layouts.
        hoursTextView = rootView.findViewById(R.id.performances_tv_hours);

        ratingLinearLayout = rootView.findViewById(R.id.performances_ll_rating);
        noRatingLinearLayout = rootView.findViewById(R.id.performances_ll_no_rating);

        ratingTextView = rootView.findViewById(R.id.performances_tv_rating);
        // Only the rating row can be clicked; the no-rating placeholder gets no listener.
        ratingLinearLayout.setOnClickListener((View v) -> startActivity(new Intent(parentActivity, ScRatingsActivity.class)));

        qrLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ll_qr);

        switchAccountImageView = rootView.findViewById(R.id.fragment_sc_me_iv_switch_account);
        // Both listeners are attached before setUpLoggedInData, and they depend only on the views
        // already found above.
        qrOnClick();
        switchAccountOnClick();

        // Set toolbar
        Toolbar toolbar = rootView.findViewById(R.id.fragment_sc_me_logged_in_toolbar);
        // The normal layout's toolbar has no title but does get the settings menu.
        setUpToolbar(toolbar, null, true);

        int actionBarSize = 0;

        // Calculate ActionBar height
        TypedValue tv = new TypedValue();

        if (parentActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Same height calculation as the NGO layout, but the extended toolbar height comes through
        // ScResourceUtils and not from getResources().getDimension.
        int toolbarHeight = ScResourceUtils.getDimenPixelSize(R.dimen.extended_toolbar_height);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = ScViewUtils.getStatusBarHeight();

            // Set layout for status bar
            View statusBar = rootView.findViewById(R.id.fragment_sc_me_v_status);
            ScViewUtils.setHeight(statusBar, statusBarHeight);

            toolbarHeight += statusBarHeight;
        }

        ViewGroup.LayoutParams layoutParams = toolbarBgImageView.getLayoutParams();
        layoutParams.height = actionBarSize + toolbarHeight;

        toolbarBgImageView.requestLayout();

        // Rest of ui
        mainContentLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ll_main_content);
        accountContentLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ll_account_content);

        socialCvLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ll_social_cv);
        editProfileLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ll_edit_profile);
        editProfileLinearLayoutOnClick();

        incentiveLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ll_incentive);
        incentiveDividerView = rootView.findViewById(R.id.fragment_sc_me_v_incentive);
        incentiveHasNewTextView = rootView.findViewById(R.id.fragment_sc_me_tv_incentive_has_new);
        bookmarksLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ll_bookmarks);
        projectsLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ll_projects);
        projectsDividerView = rootView.findViewById(R.id.fragment_sc_me_v_projects);

        // Runs last so every field it touches is already bound. It returns early when no user is
        // stored, which leaves the views with their layout defaults.
        setUpLoggedInData();

        return rootView;
    }

    private void setIncentivePrograms() {
        // config may be null when no SaaS config has been loaded. That counts as "cannot redeem"
        // only for SaaS users; a non-SaaS user always sees the incentive row.
        final ScSettingsResponseModel config = ScConstants.getSaasUserConfig();

        // Check if user can redeem rewards
        if (ScConstants.getLoggedInUser().is_saas && (config == null || config.config == null || !config.config.can_redeem_rewards)) {
            // If not hide the box
            incentiveLinearLayout.setVisibility(View.GONE);
            incentiveDividerView.setVisibility(View.GONE);
        } else {
            // If yes display it
            incentiveLinearLayout.setVisibility(View.VISIBLE);
            incentiveDividerView.setVisibility(View.VISIBLE);

            // The click listener is added only when the row is shown. A later
            // TYPE_SAAS_CONFIG_REFRESHED can call this again and switch the row either way.
            incentiveLinearLayout.setOnClickListener((View v) -> incentiveOnClick());
        }
    }

    private void setUpLoggedInData() {
        // Without a stored user the screen keeps its layout defaults and no listeners are attached
        // below.
        if (ScConstants.getLoggedInUser() == null) return;

        ScMediaManager.setBlurryAvatar(toolbarBgImageView, ScConstants.getLoggedInUser());

        nameTextView.setText(ScStringManager.getUserFullName(ScConstants.getLoggedInUser().first_name, ScConstants.getLoggedInUser().last_name));
        idTextView.setText(ScStringManager.getUserId(ScConstants.getLoggedInUser().user_id));

        // The same method runs again on TYPE_PROFILE_REFRESHED, so the hours and rating stay
        // current without rebuilding the view.
        setUpProfileData();

        // Set listeners
        socialCvLinearLayoutOnClick();
        setIncentivePrograms();

        bookmarksLinearLayout.setOnClickListener((v) -> {
            Intent intent = new Intent(parentActivity, ScBookmarksActivity.class);
            startActivity(intent);
        });

        ScAuthModel auth = ScConstants.getLoggedInUser().auth;
        // Boxed Boolean: the projects row and its divider are shown only when auth exists and the
        // flag is explicitly true. A null value hides them.
        if (auth != null && auth.can_see_project_module != null && auth.can_see_project_module) {
            projectsLinearLayout.setVisibility(View.VISIBLE);
            projectsDividerView.setVisibility(View.VISIBLE);

            projectsLinearLayout.setOnClickListener((v) -> {
                Intent intent = new Intent(parentActivity, ScProjectsActivity.class);
                startActivity(intent);
            });
        } else {
            projectsLinearLayout.setVisibility(View.GONE);
            projectsDividerView.setVisibility(View.GONE);
        }

    }

    private void setUpProfileData() {
        ScUserProfileModel scUserProfileModel = ScConstants.getLoggedInUserProfile();

        // A missing profile is replaced by an empty model, so the else branch below shows the
        // hours text built from null and the no-rating placeholder.
        if (scUserProfileModel == null) {
            scUserProfileModel = new ScUserProfileModel();
        }

        ScUserSocialCvModel socialCv = scUserProfileModel.social_cv;
        if (socialCv != null) {
            // Set hours
            hoursTextView.setText(ScStringManager.getUserTotalHoursFromPerformancesObject(socialCv.performances));

            // A rating is shown only when performances and total_ratings are both present. Hours
            // are set from performances even when it is null.
            if (socialCv.performances != null && socialCv.performances.total_ratings != null) {
                ratingLinearLayout.setVisibility(View.VISIBLE);
                noRatingLinearLayout.setVisibility(View.GONE);

                ratingTextView.setText(ScStringManager.getUserRatingFromPerformancesObject(socialCv.performances));
            } else {
                ratingLinearLayout.setVisibility(View.GONE);
                noRatingLinearLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Set hours
            hoursTextView.setText(ScStringManager.getUserTotalHoursFromPerformancesObject(null));
            ratingLinearLayout.setVisibility(View.GONE);
            noRatingLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void incentiveOnClick() {
        Intent intent = new Intent(parentActivity, ScIncentiveSupplierActivity.class);
        startActivity(intent);
    }

    private void qrOnClick() {
        // Only the normal logged-in layout has a QR row, so this is called only from
        // setUpLoggedInLayout.
        qrLinearLayout.setOnClickListener((View view) -> {
            Intent intent = new Intent(parentActivity, ScViewQrCodeActivity.class);
            startActivity(intent);
        });
    }

    private void socialCvLinearLayoutOnClick() {
        socialCvLinearLayout.setOnClickListener((View v) -> {
            Intent intent = new Intent(parentActivity, ScSocialCvActivity.class);
            startActivity(intent);
        });
    }

    public void editProfileLinearLayoutOnClick() {
        editProfileLinearLayout.setOnClickListener((View v) -> {
            Intent intent = new Intent(parentActivity, ScEditProfileActivity.class);
            startActivity(intent);
        });
    }

    // Normal Not Logged in View

    private View setUpNotLoggedInLayout(LayoutInflater inflater, ViewGroup container) {
        // The not-logged-in layout has no extended header: its toolbar gets the tab title and
        // settings menu, and only the status bar spacer is sized.
        View rootView = inflater.inflate(R.layout.fragment_sc_me, container, false);

        // Set toolbar
        Toolbar toolbar = rootView.findViewById(R.id.fragment_sc_me_toolbar);
        setUpToolbar(toolbar, getString(R.string.ME_TAB), true);

        loginLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ll_login);

        incentiveLinearLayout = rootView.findViewById(R.id.fragment_sc_me_ll_incentive);
        incentiveHasNewTextView = rootView.findViewById(R.id.fragment_sc_me_tv_incentive_has_new);

        // Set layout for status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = ScViewUtils.getStatusBarHeight();

            View statusBar = rootView.findViewById(R.id.fragment_sc_me_v_status);
            ScViewUtils.setHeight(statusBar, statusBarHeight);
        }

        // Must run after loginLinearLayout and incentiveLinearLayout are bound above.
        setUpNotLoggedInData();

        return rootView;
    }

    /**
     * Unlike the logged-in path, the incentive row is always clickable here, with no SaaS check.
     */
    private void setUpNotLoggedInData() {
        // Set listeners
        loginLinearLayout.setOnClickListener((View v) -> {
            Intent intent = new Intent(parentActivity, ScLoginSignupActivity.class);
            startActivity(intent);

        });

        incentiveLinearLayout.setOnClickListener((View v) -> incentiveOnClick());
    }

    private void switchAccountOnClick() {
        // Called from both logged-in layouts after switchAccountImageView is bound. The toggle
        // also needs mainContentLinearLayout and accountContentLinearLayout, which both layouts
        // bind.
        switchAccountImageView.setOnClickListener((View view) -> toggleSwitchAccount());
    }

    /**
     * Swaps the main content and the account list and flips the arrow icon. The list is rebuilt on
     * every opening and cleared on every closing, so it always shows the accounts as stored at
     * that moment.
     */
    private void toggleSwitchAccount() {
        if (isSwitchAccountView) {
            isSwitchAccountView = false;
            mainContentLinearLayout.setVisibility(View.VISIBLE);
            accountContentLinearLayout.setVisibility(View.GONE);
            switchAccountImageView.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);

            hideAccountContent();
        } else {
            isSwitchAccountView = true;
            mainContentLinearLayout.setVisibility(View.GONE);
            accountContentLinearLayout.setVisibility(View.VISIBLE);
            switchAccountImageView.setImageResource(R.drawable.ic_keyboard_arrow_up_white_24dp);

            showAccountContent();
        }
    }

    /**
     * Reads the account stored on the row by getUserRow. Only rows for accounts other than the
     * current one get this listener, so the tag is present whenever it fires. The switch itself is
     * done by the TYPE_SWITCH_ACCOUNT subscribers.
     */
    private final View.OnClickListener userOnClick = (v) -> {
        final ScAccountModel account = (ScAccountModel) v.getTag(R.id.tag_account);
        ScUserEvent event = new ScUserEvent("TYPE_SWITCH_ACCOUNT", account.user, account.token);
        event.setApiEndpoint(account.apiEndpoint);

        EventBus.getDefault().post(event);
    };

    /**
     * All three tags are set together in getProjectRow on rows that are not the active project,
     * and they are passed to ScUserUtils.doProjectLogin.
     */
    private View.OnClickListener projectOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ScAssocsModel assoc = (ScAssocsModel) v.getTag(R.id.tag_assoc);
            String token = (String) v.getTag(R.id.tag_token);
            String apiEndpoint = (String) v.getTag(R.id.tag_api_endpoint);

            ScUserUtils.doProjectLogin(parentActivity, assoc, apiEndpoint, token);
        }
    };

    /**
     * Started through the activity's startActivityForResult, so the REQUEST_ADD_ACCOUNT result
     * goes to ScMainActivity and not to this fragment. The holder status is set before the login
     * screen opens.
     */
    private View.OnClickListener addOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(parentActivity, ScLoginSignupActivity.class);
            ScDataHolder.getInstance().setHolderStatus("AA");
            parentActivity.startActivityForResult(intent, ScUserUtils.REQUEST_ADD_ACCOUNT);
        }
    };

    private void showAccountContent() {
        // Starts from an empty container because the rows are added again in full on each opening.
        accountContentLinearLayout.removeAllViews();

        // An endpoint equal to the default is stored as null, so accounts on the default server
        // get a null endpoint.
        String endPoint = ScConstants.getScEndPointApi();
        if (StringUtils.nullSafeCharSequenceEquals(ScConstants.getDefaultScEndPointApi(), endPoint)) {
            endPoint = null;
        }

        // The current user is added to the account store before the list is read, so the current
        // account is always among the rows.
        ScUserUtils.addUser(ScConstants.getLoggedInUser(), ScConstants.getUserToken(), endPoint);

        for (ScAccountModel account : ScUserUtils.getAccounts()) {
            View userView;
            ScUserModel user = account.user;

            // An NGO account's row is put at index 0 and other accounts are appended. For example,
            // stored accounts [A, N], where N has the NGO role, are shown as N, A.
            if (user.roles.contains("NGO")) {
                userView = getUserRow(account, userOnClick);
                accountContentLinearLayout.addView(userView, 0);

            } else {
                userView = getUserRow(account, userOnClick);
                accountContentLinearLayout.addView(userView);
            }

            ArrayList<ScAssocsModel> projects = user.assocs;
            // Null assocs are skipped. Only entries with assoc_type "P" and a non-null
            // extra_detail get a project row, because getProjectRow reads its name and user id
            // from extra_detail.
            if (user.assocs != null) {
                for (int i = 0; i < projects.size(); i++) {
                    ScAssocsModel project = projects.get(i);

                    if (!StringUtils.nullSafeCharSequenceEquals(project.assoc_type, "P") ||
                        project.extra_detail == null) {
                        continue;
                    }

                    View projectContainer = getLayoutInflater().inflate(R.layout.widget_account_project_container, null);
                    LinearLayout projectContainerLinearLayout = projectContainer.findViewById(R.id.widget_account_project_container_ll);
                    projectContainerLinearLayout.addView(getProjectRow(project, account, projectOnClick));

                    // Each NGO project container goes in at index 1, right under the NGO row that
                    // is at index 0 at that time. Several projects therefore end up in reverse
                    // order: projects P1 and P2 are shown as NGO, P2, P1.
                    if (user.roles.contains("NGO")) {
                        accountContentLinearLayout.addView(projectContainer, 1);
                    } else {
                        accountContentLinearLayout.addView(projectContainer);
                    }
                }
            }
        }

        // The add-account row is appended after all accounts and projects, so it is always last.
        accountContentLinearLayout.addView(getRow(getString(R.string.ADD_ACCOUNT), addOnClick));
    }

    private void hideAccountContent() {
        accountContentLinearLayout.removeAllViews();
    }

    /**
     * Builds one account row from a fresh view holder. The name uses the same basic_info fallback
     * as the NGO header, and the extra line shows the first non-empty value of email, phone and
     * username, or nothing.
     */
    private View getUserRow(ScAccountModel account, View.OnClickListener clickListener) {
        ViewHolder viewHolder = getViewHolder();

        ScMediaManager.setAvatar(viewHolder.icon, account.user);
        String name;

        if (account.user.first_name == null && account.user.basic_info != null
            && account.user.basic_info.get(ScConstants.getUserLanguage()) != null) {
            name = account.user.basic_info.get(ScConstants.getUserLanguage()).name;
        } else {
            String firstName = account.user.first_name;
            String surname = account.user.last_name;
            name = ScStringManager.getUserFullName(firstName, surname);
        }
        viewHolder.name.setText(name);

        if (!TextUtils.isEmpty(account.user.email)) {
            TextView extraTextView = viewHolder.getExtraTextView(getActivity());
            extraTextView.setText(account.user.email);
            viewHolder.extra.addView(extraTextView);
        } else if (!TextUtils.isEmpty(account.user.phone)) {
            TextView extraTextView = viewHolder.getExtraTextView(getActivity());
            extraTextView.setText(account.user.phone);
            viewHolder.extra.addView(extraTextView);
        } else if (!TextUtils.isEmpty(account.user.username)) {
            TextView extraTextView = viewHolder.getExtraTextView(getActivity());
            extraTextView.setText(account.user.username);
            viewHolder.extra.addView(extraTextView);
        }

        // The current account gets a check mark and no click listener or tag, so tapping it does
        // nothing. Every other account stores itself on the row for userOnClick.
        if (account.id == ScConstants.getLoggedInUserId()) {
            viewHolder.helperIcon.setVisibility(View.VISIBLE);
            viewHolder.helperIcon.setImageResource(R.drawable.ic_check_accent_24dp);
        } else {
            viewHolder.row.setTag(R.id.tag_account, account);
            ScMediaManager.setRippleBackground(viewHolder.row);

            viewHolder.row.setOnClickListener(clickListener);
        }

        return viewHolder.row;
    }

    private View getProjectRow(ScAssocsModel project, ScAccountModel account, View.OnClickListener clickListener) {
        ViewHolder viewHolder = getViewHolder();

        // The project name and user id come from the untyped extra_detail map, so the casts to
        // String and Double must match what is stored there. The row's id check uses intValue, so
        // a stored 42.0 compares as 42.
        String title = (String) project.extra_detail.get("project_name");
        Double projectUserId = (Double) project.extra_detail.get("user_id");
        // The placeholder avatar uses the first character of the project name, or an empty string
        // when the name is null or empty.
        ScMediaManager.setAvatarWithoutProfilePicUri(viewHolder.icon, TextUtils.isEmpty(title) ? "" : title.substring(0, 1));

        viewHolder.name.setText(title);

        // check if project is logged in
        final String pUserId = ScConstants.getLoggedInUser().project_user_id;
        final String accountId = String.valueOf(account.id);

        // A project counts as active only when its user id equals the logged-in user id and the
        // logged-in user's project_user_id string equals this account's id. Both are needed
        // because the same project can appear under different accounts.
        if (projectUserId.intValue() == ScConstants.getLoggedInUserId() && StringUtils.nullSafeCharSequenceEquals(pUserId, accountId)) {
            viewHolder.helperIcon.setVisibility(View.VISIBLE);
            viewHolder.helperIcon.setImageResource(R.drawable.ic_check_accent_24dp);
        } else {
            // Inactive project rows store the project, the owning account's token and its API
            // endpoint for projectOnClick. The active row gets none of these and no listener.
            viewHolder.row.setTag(R.id.tag_assoc, project);
            viewHolder.row.setTag(R.id.tag_token, account.token);
            viewHolder.row.setTag(R.id.tag_api_endpoint, account.apiEndpoint);
            ScMediaManager.setRippleBackground(viewHolder.row);

            viewHolder.row.setOnClickListener(clickListener);
        }

        return viewHolder.row;
    }

    /**
     * Builds an action row such as "Add account": a tinted add icon scaled to fit inside, the
     * title text, a ripple background and the given listener.
     */
    private View getRow(String title, View.OnClickListener clickListener) {
        ViewHolder viewHolder = getViewHolder();
        viewHolder.icon.setImageResource(R.drawable.ic_add_white_24dp);
        viewHolder.icon.setColorFilter(ContextCompat.getColor(parentActivity, R.color.sc_icon_color));
        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        viewHolder.name.setText(title);
        ScMediaManager.setRippleBackground(viewHolder.row);
        viewHolder.row.setOnClickListener(clickListener);
        return viewHolder.row;
    }

    private ViewHolder getViewHolder() {
        // Each call inflates a new row, so every holder owns its own views and none are reused.
        View row = getLayoutInflater().inflate(R.layout.widget_user_item, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.row = row;
        viewHolder.icon = row.findViewById(R.id.user_icon);
        viewHolder.extra = row.findViewById(R.id.user_extra);
        viewHolder.name = row.findViewById(R.id.user_name);
        viewHolder.helperIcon = row.findViewById(R.id.user_helper_icon);
        return viewHolder;
    }

    private void setUpToolbar(Toolbar toolbar, String headerTitle, boolean hasSettings) {
        // A null title clears any title on the toolbar.
        toolbar.setTitle(headerTitle);

        // When hasSettings is false, no menu is inflated and no listener is attached.
        if (hasSettings) {
            // Inflate menu
            toolbar.inflateMenu(R.menu.menu_sc_me);

            // Set menu on click listener
            toolbar.setOnMenuItemClickListener((MenuItem item) -> {
                switch (item.getItemId()) {
                case R.id.menu_sc_me_btn_settings:
                    Intent intent = new Intent(parentActivity, ScSettingsActivity.class);
                    startActivity(intent);

                    return true;
                default:
                    // Other menu ids are reported as not handled.
                    return false;
                }
            });
        }
    }

    /**
     * Holds the child views of one inflated widget_user_item row, so the builders can fill them
     * without calling findViewById again.
     */
    static class ViewHolder {
        View row;
        ImageView icon;
        LinearLayout extra;
        TextView name;
        ImageView helperIcon;

        /**
         * Inflates a new unattached TextView on each call. The caller adds it to the extra
         * container itself.
         */
        private TextView getExtraTextView(Context context) {
            return (TextView) View.inflate(context, R.layout.widget_user_extra_item, null);
        }
    }

    private void updateIncentiveTextView() {
        // Shows the "new" badge from the stored flag, which checkForNewRewards can set but never
        // clears.
        if (ScConstants.getHasNewRewards()) {
            incentiveHasNewTextView.setVisibility(View.VISIBLE);
        } else {
            incentiveHasNewTextView.setVisibility(View.GONE);
        }
    }

    private void checkForNewRewards() {
        // Subscribed again on every onResume outside NGO mode. Failed requests are retried with
        // exponential backoff from BACKOFF_FIRST_DELAY milliseconds, up to BACKOFF_MAX_TRIES
        // times.
        compositeDisposable.add(ScRetrofitClient
            .getClient()
            .create(ScRewardsAPI.class)
            .scRewardsHasNew()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryWhen(RetryWhen
                .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                .build())
            .subscribeWith(new ScDisposableSingleObserver<ScRewardsHasNewResponseModel>(parentActivity, ScErrorFeedbackEnum.NOTHING) {
                // Runs on the main thread because of observeOn. The badge is refreshed whether or
                // not the response had data, so it always matches the stored flag.
                @Override
                public void scOnSuccess(ScRewardsHasNewResponseModel scRewardsHasNewResponseModel) {
                    // Update value
                    if (scRewardsHasNewResponseModel.data != null) {
                        // Get count
                        String count = scRewardsHasNewResponseModel.data.get("count");

                        // A count is used only when it is present and contains digits only. For
                        // example, "3" sets the flag, while "0" or a missing count leaves it as it
                        // was.
                        if (count != null && TextUtils.isDigitsOnly(count)) {
                            int countValue = Integer.parseInt(count);
                            if (countValue > 0) {
                                ScConstants.setHasNewRewards(true);
                            }
                        }
                    }

                    // Update notification toggle
                    updateIncentiveTextView();
                }

                // Failures are ignored here, and ScErrorFeedbackEnum.NOTHING asks the observer to
                // show no feedback, so the badge keeps its last state.
                @Override
                public void scOnError(Throwable exception) {

                }
            }));
    }

    @Override
    public void onResume() {
        super.onResume();

        // NGO mode is excluded because its layout has no incentive badge to update.
        if (!ScConstants.isNgoLoggedIn()) {
            checkForNewRewards();
        }
    }
}
