/*
 * Hosts the app's main screen, a bottom tab bar whose tabs are hidden or shown fragments, and acts
 * as the central handler for login, logout, account switching and user refresh. onCreate runs a
 * version check, restores or resets the tab state, applies any launch intent, builds the tabs for
 * the current role (organisation or volunteer), then starts background loads of shared settings
 * and, for a signed-in user, role-specific data. EventBus events from elsewhere drive account
 * changes, and most of these end in recreate() so the tabs are rebuilt for the new user. Pending
 * ratings and feedback forms are shown one at a time, each activity result triggering the next.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.github.davidmoten.rx2.RetryWhen;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.chat.QBChatService;

import io.paperdb.Paper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Enums.ScLifecycleEventEnum;
import org.ralretor.volngo.dev.Enums.ScSearchEventEnum;
import org.ralretor.volngo.dev.Events.ScDeepLinkEvent;
import org.ralretor.volngo.dev.Events.ScLifecycleEvent;
import org.ralretor.volngo.dev.Events.ScSearchEvent;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.External.LeakFreeSupportSharedElementCallback;
import org.ralretor.volngo.dev.Fragments.ScCheckinFragment;
import org.ralretor.volngo.dev.Fragments.ScHomeFragment;
import org.ralretor.volngo.dev.Fragments.ScHoursFragment;
import org.ralretor.volngo.dev.Fragments.ScMeFragment;
import org.ralretor.volngo.dev.Fragments.ScMessageFragment;
import org.ralretor.volngo.dev.Fragments.ScPlannerFragment;
import org.ralretor.volngo.dev.Fragments.ScSearchFragment;
import org.ralretor.volngo.dev.Fragments.ScVolunteersFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScFeedbacksAPI;
import org.ralretor.volngo.dev.Http.ScPublicAPI;
import org.ralretor.volngo.dev.Http.ScRatingsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScSettingsAPI;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScAccountModel;
import org.ralretor.volngo.dev.Models.ScApplicationFormSettingsModel;
import org.ralretor.volngo.dev.Models.ScDistrictAreaModel;
import org.ralretor.volngo.dev.Models.ScErrorModel;
import org.ralretor.volngo.dev.Models.ScFeedbacksRequestModel;
import org.ralretor.volngo.dev.Models.ScFeedbacksResponseModel;
import org.ralretor.volngo.dev.Models.ScFileReponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScPublicResponseModel;
import org.ralretor.volngo.dev.Models.ScRatingsResponseModel;
import org.ralretor.volngo.dev.Models.ScSettingsDataModel;
import org.ralretor.volngo.dev.Models.ScSettingsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUserRatingTemplateModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersProfileResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;
import org.ralretor.volngo.dev.Services.ScRegistrationIntentService;
import org.ralretor.volngo.dev.Utils.ScAnalyticsUtils;
import org.ralretor.volngo.dev.Utils.ScBookmarkUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScDataUtils;
import org.ralretor.volngo.dev.Utils.ScHttpUtils;
import org.ralretor.volngo.dev.Utils.ScIntentUtils;
import org.ralretor.volngo.dev.Utils.ScLocaleUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingDialogUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUtils;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Utils.ScUserUtils;

public class ScMainActivity extends ScBaseActivity {

    /***
     * CONST
     */
    public final static String CLASS_NAME = "MAIN_ACTIVITY";

    /**
     * Request code for the volunteer rating screen; its result only moves on to the next pending
     * rating.
     */
    private static final int SC_USER_RATING_NGO = 1;
    /**
     * Request code for the dynamic feedback form; a RESULT_OK result sends the answers before the
     * next form opens.
     */
    private static final int SC_USER_FEEDBACK = 2;

    /**
     * Set to true in onCreate and back to false in onDestroy.
     */
    public static boolean isRunning = false;

    /***
     * Fragments
     */
    private ScHomeFragment homeFragment;
    /**
     * Kept in a field, like homeFragment, so createFragmentForId returns the same instance each
     * time it is asked for the message tab.
     */
    private ScMessageFragment messageFragment;

    /**
     * Tags of every fragment this activity has added, each tag being the tab's menu id as a
     * string; saved in onSaveInstanceState so the restored fragments can be removed on the next
     * onCreate.
     */
    ArrayList<String> fragmentTags = new ArrayList<>();
    /**
     * Bundle key for fragmentTags.
     */
    private final String FRAGMENT_TAGS = "FRAGMENT_TAGS";
    /**
     * Bundle key for localTabId.
     */
    private final String LOCAL_TAB_ID = "LOCAL_TAB_ID";

    /**
     * Tab ids in the reverse of the order they were added in setUpTabbedNavigation, so a bottom
     * bar position indexes straight into it; it stays empty until that method runs.
     */
    private ArrayList<Integer> fragmentIdsReversed = new ArrayList<>();

    /***
     * Views
     */
    @BindView(R.id.activity_sc_main_bottom_nav)
    AHBottomNavigation bottomNavigationView;

    /***
     * VARIABLES
     */
    private Context context;

    /**
     * Id of the tab now shown; goToFragment reads it to find the fragment to hide before it
     * overwrites it with the new id.
     */
    int localTabId;
    private boolean isBottomBarShowing;
    /**
     * Guard that stops updateUser from starting a second refresh while one is still in flight;
     * cleared in both callbacks.
     */
    private boolean isLoadingUser;
    /**
     * Same guard for updateUserProfile.
     */
    private boolean isLoadingProfile;

    /**
     * Last pending-ratings response; its jobs list is consumed from the front, one job per rating
     * screen.
     */
    private ScRatingsResponseModel ratingsResponse;
    /**
     * Queue of feedback forms still to show; showFeedbackFormActivities removes one form per call.
     */
    private ArrayList<ScApplicationFormSettingsModel> feedbackApplications;

    /***
     * LIFECYCLE METHODS
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any view is inflated.
        setTheme(R.style.ScAppTheme);
        super.onCreate(savedInstanceState);

        /***
         * Initializations
         */
        this.context = this;
        // Marked before the version check and layout so the flag is already true while the rest of
        // onCreate runs.
        ScMainActivity.isRunning = true;

        /***
         * Version check
         */
        this.doVersionCheck();

        /***
         * INFLATE LAYOUT
         */
        setContentView(R.layout.activity_sc_main);

        /***
         * BIND VIEWS
         */
        ButterKnife.bind(this);
        // rootView is kept so onDestroy can pass it to unbindDrawables.
        rootView = findViewById(R.id.activity_sc_main_root);

        /***
         * INITIALIZE
         */
        if (savedInstanceState != null) {
            // A missing key gives 0, which matches no tab id, so setUpTabbedNavigation falls back
            // to the role's default tab.
            localTabId = savedInstanceState.getInt(LOCAL_TAB_ID, 0);

            // The system restores the fragments saved with the old state; each one found under a
            // saved tag is removed so setUpTabbedNavigation can add a fresh set under the same
            // tags without duplicates.
            fragmentTags = savedInstanceState.getStringArrayList(FRAGMENT_TAGS);
            if (fragmentTags == null) {
                fragmentTags = new ArrayList<>();
            }

            for (int idx = 0; idx < fragmentTags.size(); idx++) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTags.get(idx));
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
            // Runs the removals at once, before setUpTabbedNavigation queues adds under the same
            // tags.
            getSupportFragmentManager().executePendingTransactions();
            // Emptied because setUpTabbedNavigation adds every tag again.
            fragmentTags.clear();

        } else {
            // Only a fresh launch applies the launch intent here; a restored activity keeps its
            // saved tab. At this point the tabs are not built yet, so performIntentAction records
            // the target tab instead of selecting it.
            this.performIntentAction(getIntent(), true);
        }

        // The shared element callbacks, the flag that lets the window draw behind the system bars
        // and the transparent status bar are only applied from Lollipop on, where these window
        // calls exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(new LeakFreeSupportSharedElementCallback());
            setExitSharedElementCallback(new LeakFreeSupportSharedElementCallback());
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        /***
         * Set up logged-in user data (if any), tabs and shared app data
         */
        this.setUpUserToken();
        // Must run after setUpUserToken and performIntentAction, since it reads the role from
        // ScConstants and the tab id left in localTabId.
        this.setUpTabbedNavigation();
        this.setUpAppData();

        // A signed-in user who is not allowed is logged out straight away, which leads to an
        // account switch or a recreate.
        if (ScConstants.isLoggedIn() && !ScConstants.isAllowedUser()) {
            this.doLogout();
        }
    }

    /***
     * Loads the SaaS config of the user, or clears it if the user is not a SaaS user
     * @param user
     */
    private void loadSaasConfig(ScUserModel user) {
        // For a SaaS user the config is requested by the user's source plus ".c"; for any other
        // user the stored config is wiped so a previous account's config cannot remain.
        if (user.is_saas) {
            // With no observeOn, the callbacks run on the io scheduler's thread.
            ScRetrofitClient.getClient().create(ScSettingsAPI.class).scSettingsCustomConfig(user.source + ".c")
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new ScDisposableSingleObserver<ScSettingsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                        @Override
                        public void scOnSuccess(ScSettingsResponseModel response) {
                            // The config is stored in preferences and in ScConstants, then a
                            // sticky event is posted so a subscriber that registers later still
                            // receives TYPE_SAAS_CONFIG_REFRESHED.
                            ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_SAAS_CONFIG", response);
                            ScConstants.setSaasUserConfig(response);
                            EventBus.getDefault().postSticky(new ScUserEvent("TYPE_SAAS_CONFIG_REFRESHED"));
                        }

                        @Override
                        public void scOnError(Throwable e) {

                        }
                    });
        } else {
            ScSharedPreferencesManager.clearFromSharedPreferences(applicationContext, "SC_SAAS_CONFIG");
            ScConstants.setSaasUserConfig(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /***
         * Select a tab requested from elsewhere
         */
        if (ScConstants.isSpecialSelectTab) {
            // isSpecialSelectTab is a one-shot request kept in ScConstants: the tab is selected
            // once and the flag is cleared so later resumes do not select it again.
            this.selectTab(ScConstants.currentTabId);
            ScConstants.isSpecialSelectTab = false;
        }

        /***
         * Show the bottom bar again if it was left hidden
         */
        if (!this.isBottomBarShowing()) {
            // A screen that called hideBottomBar and did not restore it leaves the bar hidden;
            // resuming always brings it back.
            this.showBottomBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.unbindDrawables(rootView);
        // Analytics are flushed as the activity goes away, then the running flag is cleared.
        ScAnalyticsUtils.flush();
        ScMainActivity.isRunning = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent on the running activity passes false, so performIntentAction selects the
        // tab right away instead of only storing its id.
        this.performIntentAction(intent, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SC_USER_RATING_NGO:
                // The rating screen's result code is not checked; any return moves on to the next
                // pending job.
                this.showUserRatingActivities();
                break;
            case SC_USER_FEEDBACK:
                // The answers of a saved form are sent before the next form shows.
                if (resultCode == RESULT_OK) {
                    // The form id was parked under DATA_PASS and the answers in the holder's form
                    // data by showFeedbackFormActivities and the form screen, so they are read
                    // back here before the next form overwrites them.
                    this.addFeedbackPreForm((String) ScDataHolder.getInstance().getData("DATA_PASS"), ScDataHolder.getInstance().getHolderFormData());
                }
                // Runs whatever the result, so cancelling a form still moves on to the next one.
                this.showFeedbackFormActivities();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The current tab id and the fragment tags are saved so onCreate can clean up the restored
        // fragments and reopen the same tab.
        outState.putInt(LOCAL_TAB_ID, localTabId);
        outState.putStringArrayList(FRAGMENT_TAGS, fragmentTags);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing the activity, so the
        // main screen and its tabs stay alive.
        this.moveTaskToBack(true);
    }

    /***
     * EVENTS
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLifecycleEvent(ScLifecycleEvent event) {
        // Only events addressed by this class's name are handled; events for other names stay
        // sticky for their own subscribers.
        if (event.getName().equals(ScMainActivity.CLASS_NAME)) {
            switch (event.getType()) {
                case FOREGROUNDED:

                    // Foregrounding is passed on to the message fragment as a sticky event, then
                    // beacon tracking and a user refresh are started.
                    EventBus.getDefault().postSticky(new ScLifecycleEvent(ScLifecycleEventEnum.FOREGROUNDED, "MESSAGE_FRAGMENT"));
                    startBeaconTracking();
                    updateUser();
                    break;
            }

            // The sticky event is removed once handled, so it is not delivered again when the
            // activity subscribes anew after a recreate.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeepLinkEvent(ScDeepLinkEvent event) {
        switch (event.getType()) {
            case ACTIVATE:
                // For ACTIVATE, activation only runs when both user_id and actcode are present;
                // source may be missing and is passed as is.
                HashMap<String, String> params = event.getData();

                String projectUserId = params.get("user_id");
                String activationCode = params.get("actcode");
                String source = params.get("source");
                if (ScStringUtils.isNotEmpty(projectUserId) && ScStringUtils.isNotEmpty(activationCode)) {
                    ScUserUtils.activate(this, projectUserId, activationCode, source);
                }

                break;
        }

        // Removed for every event type, so a deep link is acted on at most once even across
        // recreates.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Not sticky, so user events posted while this activity is not subscribed are not replayed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ScUserEvent event) {
        switch (event.getType()) {
            case "TYPE_LOGIN":
                this.doLogin(event.getUser(), event.getToken(), event.getApiEndpoint());
                break;
            case "TYPE_LOGOUT":
                this.doLogout();
                break;
            case "TYPE_REFRESH_USER":
                this.updateUser();
                break;
            case "TYPE_USER_UPDATED":
                // Both the user and token and the language may be null; doUpdateUser applies only
                // the parts that are present.
                this.doUpdateUser(event.getUser(),event.getToken(), event.getLang());
                break;
            case "TYPE_SWITCH_ACCOUNT":
                this.doSwitchAccount(event.getUser(), event.getToken(), event.getApiEndpoint());
                break;
            case "TYPE_BLOCKED_SIGNUP":
                // Raised as a blocked signup, which is always treated as the non-organisation
                // case.
                this.showRedirectDialog(false);
                break;
        }
    }

    /***
     * HELPERS
     */
    private void startBeaconTracking() {
        // Beacons are only used by a signed-in volunteer; an organisation account never connects.
        // The first call connects the manager and later calls only refresh its beacon list.
        if (ScConstants.isLoggedIn() && !ScConstants.isNgoLoggedIn()) {
            if (!ScApplication.getInstance().isBeaconManagerConnected) {
                ScApplication.getInstance().connectBeaconManager();
            } else {
                ScApplication.getInstance().refreshBeaconListFromServer();
            }
        }
    }

    /**
     * Three cases: an account list that does not hold this user yet adds it and switches to it; a
     * known user other than the current one is switched to; the current user again does nothing.
     * With no accounts at all, the user is added, applied and the activity recreated.
     */
    private void doLogin(ScUserModel user, String token, String apiEndpoint) {
        if (ScUserUtils.hasLoggedInUsers()) {
            if (!ScUserUtils.doesUserExist(user)) {
                ScUserUtils.addUser(user, token, apiEndpoint);
                this.doSwitchAccount(user, token, apiEndpoint);
            } else {
                // Compared by id, so a new login of the already active user does not trigger a
                // switch and recreate.
                if (ScConstants.getLoggedInUserId() != user.id) {
                    this.doSwitchAccount(user, token, apiEndpoint);
                }
            }
        } else {
            ScUserUtils.addUser(user, token, apiEndpoint);

            this.performLoginActions(user, token, apiEndpoint);
            // recreate() only schedules the rebuild, so the allowed-user check below still runs in
            // this call.
            this.recreate();
        }

        // The role is read before doLogout, which changes the logged-in user, so the dialog still
        // knows whether the rejected account was an organisation or project account.
        if (!ScConstants.isAllowedUser()) {
            boolean isNgo = ScConstants.isNgoLoggedIn() || ScConstants.isProjectLoggedIn();
            this.doLogout();
            this.showRedirectDialog(isNgo);
        }
    }

    private void showRedirectDialog(boolean isNgo) {
        // Posted to the main looper so the dialog can be requested from any thread and is built on
        // the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.REDIRECT_NEW_APP_TITLE))
                        .setMessage(getString(R.string.REDIRECT_NEW_APP_DESC))
                        .setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, (dialog, id) -> {
                            // isNgo picks which of the two fixed pages the OK button opens.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(isNgo ? "https://portal.example" : "https://play.google.com/store/apps/details?id=org.ralretor.salut"));
                            context.startActivity(intent);
                        })
                        .setCancelable(false);
                builder.create().show();
            }
        });
    }

    private void performLoginActions(ScUserModel user, String token, String apiEndpoint) {
        // A non-empty endpoint replaces the API base and drops the cached Retrofit client, so the
        // next getClient call, including the one in loadSaasConfig below, builds against the new
        // endpoint.
        if (ScStringUtils.isNotEmpty(apiEndpoint)) {
            ScConstants.setScEndPointApi(apiEndpoint);
            ScRetrofitClient.clearClient();
        }

        ScConstants.setLoggedInUser(user);
        ScConstants.setUserToken(token);

        // The user and the user's locale are persisted so a later launch can restore them.
        ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_USER_PREFERENCES", user);
        ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_LANGUAGE_PREFERENCES", user.locale);

        this.loadSaasConfig(user);

        // Analytics and crash reports are tagged with the numeric user id.
        ScAnalyticsUtils.setUserIdentifier(user.id);
        FirebaseCrashlytics.getInstance().setUserId(Integer.toString(user.id));

        this.startBeaconTracking();
    }

    private void doLogout() {
        // Removes only the current account from the stored list.
        ScUserUtils.removeUser(ScConstants.getLoggedInUser());

        if (ScUserUtils.hasLoggedInUsers()) {
            // With accounts left, the first stored one becomes active; for example, logging out of
            // one of three accounts switches to whichever now sits at index 0.
            ScAccountModel nextAccount = ScUserUtils.getAccounts().get(0);
            this.doSwitchAccount(nextAccount.user, nextAccount.token, nextAccount.apiEndpoint);
        } else {
            this.performLogoutActions();
            this.recreate();
        }
    }

    private void performLogoutActions() {
        // Beacons stop before the session is cleared.
        ScApplication.getInstance().disconnectBeaconManager();

        // The logout request gets its client before clearClient and the endpoint reset below, so
        // it goes to the endpoint of the account being logged out. It retries with exponential
        // backoff, and its outcome is ignored.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class).scUsersLogout(ScConstants.getDeviceUniqueId())
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWhen
                        .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnError(Throwable e) {

                    }

                    @Override
                    public void scOnSuccess(ScGenericResponseModel model) {

                    }
                }));

        // Per-user preferences are cleared; the saved accounts list is not touched here, which
        // lets doSwitchAccount reuse this method.
        ScSharedPreferencesManager.clearFromSharedPreferences(applicationContext, "SC_USER_PREFERENCES");
        ScSharedPreferencesManager.clearFromSharedPreferences(applicationContext, "SC_SOCIAL_CV_PREFERENCES");
        ScSharedPreferencesManager.clearFromSharedPreferences(applicationContext, "SC_VOLUNTEER_SETTINGS_PREFERENCES");

        ScConstants.setScEndPointApi(null);
        ScRetrofitClient.clearClient();

        ScConstants.setLoggedInUser(null);
        ScConstants.setLoggedInUserProfile(null);
        ScConstants.setUserToken(null);

        ScSharedPreferencesManager.clearFromSharedPreferences(applicationContext, "SC_SAAS_CONFIG");
        ScConstants.setSaasUserConfig(null);

        // The intro flag is reset to false so the next user sees that intro again.
        ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_INCENTIVE_DONT_SHOW_INTRO_PREFERENCES", false);

        // Each of these Paper books is destroyed so local messaging, check-in, logbook, schedule,
        // beacon and settings data does not carry over to the next user.
        Paper.book("SC_MESSAGING").destroy();
        Paper.book("SC_CHECKIN").destroy();
        Paper.book("SC_LOGBOOK").destroy();
        Paper.book("SC_SCHEDULES").destroy();
        Paper.book("BEACONS_DATABASE").destroy();
        Paper.book("SETTINGS_DATABASE").destroy();

        ScBookmarkUtils.getInstance().removeAllBookmarks();

        // Messaging teardown is wrapped so an exception there is only printed and the Facebook and
        // analytics cleanup below still runs.
        try {
            ScConstants.setMessagingSession(null);
            if (ScMessagingUtils.getInstance().isQuickbloxLoggedIn()) {
                ScMessagingUtils.getInstance().destroy();
            }

            QBSettings.getInstance().setEnablePushNotification(false);
            QBChatService chatService = QBChatService.getInstance();
            chatService.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A Facebook logout is only done when a Facebook access token is present.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        ScAnalyticsUtils.reset();
        // An empty id clears the crash-report user tag set at login.
        FirebaseCrashlytics.getInstance().setUserId("");
    }

    private void doSwitchAccount(ScUserModel user, String token, String apiEndpoint) {
        // Tracked as a successful switch before anything changes.
        ScAnalyticsUtils.track("userLogin", "switchaccount", "success");

        // The old session is wiped first so nothing of it mixes with the new one, then the new
        // user is applied and the activity rebuilt for that user's role.
        this.performLogoutActions();
        this.performLoginActions(user, token, apiEndpoint);
        this.recreate();
    }

    private void doUpdateUser(ScUserModel user, String token, String language) {
        // User and token are applied only as a pair; one of them alone is ignored.
        if (user != null && token != null) {
            ScConstants.setLoggedInUser(user);
            ScConstants.setUserToken(token);

            ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_USER_PREFERENCES", user);
        }

        if (language != null) {
            // The language is stored even when no locale can be made from it; then only the stored
            // language changes, not the app locale.
            ScConstants.setUserLanguage(language);

            ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_LANGUAGE_PREFERENCES", language);

            Locale locale = ScLocaleUtils.makeLocaleFromLanguage(language);
            if (locale != null) {
                ScLocaleUtils.setLocale(locale);
                // The app configuration is updated with the new locale before the recreate below,
                // so the rebuilt activity loads its strings in the new language.
                ScLocaleUtils.updateConfig(getApplication(), getBaseContext().getResources().getConfiguration());
                ScConstants.setUserLanguage(language);
                ScConstants.setUserLocale(locale);
            }
        }

        // Always recreates, even when nothing was applied.
        this.recreate();
    }

    private void performIntentAction(Intent intent, boolean isInitialLaunch) {
        if (intent != null) {
            if (intent.getAction() != null) {
                // Each action carries its target id in an extra; on first launch the tab id is
                // only stored in localTabId and currentTabId because the tabs are built later in
                // onCreate.
                switch (intent.getAction()) {
                    case "OPEN_DIALOG": {
                        if (isInitialLaunch) {
                            this.localTabId = R.id.action_message;
                            ScConstants.currentTabId = R.id.action_message;
                        } else {
                            // The message tab exists for both roles, so it is selected without a
                            // membership check.
                            this.selectTab(R.id.action_message);
                        }

                        String messageDialogId = intent.getStringExtra("DIALOG_ID");
                        // The dialog screen opens on top; a missing DIALOG_ID extra is passed on
                        // as null.
                        ScMessagingDialogUtils.getInstance().startDialogActivity(this, messageDialogId);

                        break;
                    }
                    case "OPEN_QR_CODE": {
                        Intent qrCodeIntent = new Intent(context, ScViewQrCodeActivity.class);
                        startActivity(qrCodeIntent);
                        break;
                    }
                    // The search tab exists only for volunteers, so on a running activity it is
                    // only selected when it is in fragmentIdsReversed.
                    case "OPEN_SEARCH_NGO":
                        if (isInitialLaunch) {
                            this.localTabId = R.id.action_search;
                            ScConstants.currentTabId = R.id.action_search;
                        } else if (fragmentIdsReversed.contains(R.id.action_search)) {
                            this.selectTab(R.id.action_search);
                        }

                        String ngoId = intent.getStringExtra("DATA_ID");
                        ArrayList<String> ngoArgs = new ArrayList<>();
                        ngoArgs.add(ngoId);

                        // The id travels to the search fragment as a sticky search event, so it is
                        // received even if that fragment subscribes after this post.
                        EventBus.getDefault().postSticky(new ScSearchEvent(ScSearchEventEnum.FREE, "SEARCH_JOB_FRAGMENT", ngoArgs));
                        break;
                    case "OPEN_SEARCH_JOB":
                        if (isInitialLaunch) {
                            this.localTabId = R.id.action_search;
                            ScConstants.currentTabId = R.id.action_search;
                        } else if (fragmentIdsReversed.contains(R.id.action_search)) {
                            this.selectTab(R.id.action_search);
                        }

                        String jobId = intent.getStringExtra("DATA_ID");
                        ArrayList<String> jobArgs = new ArrayList<>();
                        jobArgs.add(jobId);
                        // The same sticky search event as for an organisation, then the job detail
                        // screen opens with the job id handed over through the holder's status.
                        EventBus.getDefault().postSticky(new ScSearchEvent(ScSearchEventEnum.FREE, "SEARCH_JOB_FRAGMENT", jobArgs));

                        Intent jobIntent = new Intent(context, ScJobDetailActivity.class);
                        ScDataHolder.getInstance().setHolderStatus(jobId);
                        startActivity(jobIntent);
                        break;
                }
            }
        }
    }

    private void doVersionCheck() {
        // Runs before setContentView; the result is observed on the main thread so any dialog is
        // shown once the activity is set up.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScPublicAPI.class).scPublicVersionCheck()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(RetryWhen
                        .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScPublicResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(final ScPublicResponseModel model) {
                        // A missing android block or an empty server version gives 0, which skips
                        // the update prompt. The shown version name is compared with the server's,
                        // and a negative result takes the update path.
                        final int versionCheckDiff = model.android != null && ScStringUtils.isNotEmpty(model.android.ver) ? ScDataManager.compareVersionNames("0.32.9", model.android.ver) : 0;
                        if (versionCheckDiff < 0) {
                            // A forced update shows only the update button; otherwise the user may
                            // choose later.
                            if (model.android.forceUpdate) {
                                ScPromptUtils.showCustomOneButtonDialog(ScMainActivity.this, getString(R.string.APP_UPDATE_TITLE), getString(R.string.APP_UPDATE_DESC), getString(R.string.APP_UPDATE_NOW), view -> ScIntentUtils.openAppStoreRating(ScMainActivity.this));
                            } else {
                                ScPromptUtils.showCustomTwoButtonDialog(ScMainActivity.this, getString(R.string.APP_UPDATE_TITLE), getString(R.string.APP_UPDATE_DESC), getString(R.string.APP_UPDATE_NOW), (dialog, which) -> ScIntentUtils.openAppStoreRating(ScMainActivity.this),
                                        getString(R.string.APP_UPDATE_LATER), null, false);
                            }
                        } else if (ScConstants.isNgoLoggedIn() && ScConstants.getLoggedInUser().tags != null && ScConstants.getLoggedInUser().tags.contains("checkinout")) {
                            Intent checkinIntent = new Intent(ScMainActivity.this, ScCheckinoutCheckinActivity.class);
                            startActivity(checkinIntent);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // The check-in screen also opens when the version check fails, so a failed
                        // request does not keep it from such accounts.
                        if (ScConstants.isNgoLoggedIn() && ScConstants.getLoggedInUser().tags != null && ScConstants.getLoggedInUser().tags.contains("checkinout")) {
                            Intent checkinIntent = new Intent(ScMainActivity.this, ScCheckinoutCheckinActivity.class);
                            startActivity(checkinIntent);
                        }
                    }
                }));
    }

    /***
     * SETUP METHODS
     */
    private void setUpUserToken() {
        // A stored token marks a signed-in session; without one no user data is loaded.
        if (ScConstants.getUserToken() != null) {
            this.setUpUserLoggedInAppData();
        }
    }

    private void setUpTabbedNavigation() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The me tab is always first; the other four depend on the role, giving five tabs either
        // way.
        ArrayList<Integer> tabIds = new ArrayList<>();
        tabIds.add(R.id.action_me);
        if (ScConstants.isNgoLoggedIn()) {
            tabIds.add(R.id.action_hours);
            tabIds.add(R.id.action_volunteers);
            tabIds.add(R.id.action_message);
            tabIds.add(R.id.action_checkin);
        } else {
            tabIds.add(R.id.action_message);
            tabIds.add(R.id.action_planner);
            tabIds.add(R.id.action_search);
            tabIds.add(R.id.action_home);
        }

        for (int tabId : tabIds) {
            String tag = Integer.toString(tabId);
            // Every tab's fragment is created up front, added under its id as tag and hidden, so
            // switching tabs later only hides and shows.
            Fragment fragment = this.createFragmentForId(tabId);

            fragmentTransaction.add(R.id.activity_sc_main_fragment_container, fragment, tag);
            fragmentTransaction.hide(fragment);

            fragmentTags.add(tag);
            fragmentTransaction.disallowAddToBackStack();
        }

        // The bar's positions run opposite to the order of adding: for a volunteer the list [me,
        // message, planner, search, home] becomes [home, search, planner, message, me], so
        // position 0 maps to home.
        fragmentIdsReversed = new ArrayList<>(tabIds);
        Collections.reverse(fragmentIdsReversed);

        fragmentTransaction.commitAllowingStateLoss();
        // The adds run at once so selectTab below finds the fragments by tag.
        getSupportFragmentManager().executePendingTransactions();

        bottomNavigationView.setAccentColor(ScConstants.getAccentColor(this));
        bottomNavigationView.setInactiveColor(ContextCompat.getColor(this, R.color.sc_icon_color));
        bottomNavigationView.setBehaviorTranslationEnabled(false);
        bottomNavigationView.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Kept in step with the bar, which starts visible.
        this.isBottomBarShowing = true;

        AHBottomNavigationAdapter navigationAdapter;
        int currentTabId = localTabId;
        if (ScConstants.isNgoLoggedIn()) {
            navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_navigation_ngo);
            // A stored tab that the current role lacks, such as 0 on a fresh launch or a volunteer
            // tab after switching to an organisation, falls back to check-in for an organisation
            // and home for a volunteer.
            if (!tabIds.contains(currentTabId)) {
                currentTabId = R.id.action_checkin;
            }
        } else {
            navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_navigation_vol);
            if (!tabIds.contains(currentTabId)) {
                currentTabId = R.id.action_home;
            }
        }

        navigationAdapter.setupWithBottomNavigation(bottomNavigationView);
        bottomNavigationView.setOnTabSelectedListener((position, wasSelected) -> {
            // A negative position or a tap on the selected tab is not handled and returns false;
            // any other tap switches to the matching fragment.
            if (position >= 0 && !wasSelected) {
                goToFragment(fragmentIdsReversed.get(position));
                return true;
            }

            return false;
        });
        this.selectTab(currentTabId);
    }

    public void selectTab(int currentTabId) {
        // The bar is moved without notifying the listener, then goToFragment does the switch
        // itself.
        bottomNavigationView.setCurrentItem(fragmentIdsReversed.indexOf(currentTabId), false);
        this.goToFragment(currentTabId);
    }

    /**
     * Finds fragments by the tab id as tag: the fragment of localTabId is hidden and the new one
     * shown, or created and added if it is missing. Everything goes in one transaction committed
     * with state loss allowed, so it works after onSaveInstanceState.
     */
    private void goToFragment(int currentTabId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // localTabId still holds the previous tab here; it is only updated at the end of this
        // method.
        Fragment leftFragment = fragmentManager.findFragmentByTag(Integer.toString(localTabId));
        if (leftFragment != null) {
            transaction.hide(leftFragment);
        }

        Fragment fragment = fragmentManager.findFragmentByTag(Integer.toString(currentTabId));

        if (fragment == null) {
            fragment = this.createFragmentForId(currentTabId);
            transaction.add(R.id.activity_sc_main_fragment_container, fragment, Integer.toString(currentTabId));
            fragmentTags.add(Integer.toString(currentTabId));

            transaction.disallowAddToBackStack();
        } else {
            transaction.show(fragment);
        }

        transaction.commitAllowingStateLoss();

        // Entering the me tab refreshes both the profile and the user; the home fragment is told
        // when it is entered and when any other tab is chosen.
        switch (currentTabId) {
            case R.id.action_me:
                this.updateUserProfile();
                this.updateUser();
                break;
            case R.id.action_home:
                // The home hooks run only when that fragment is attached.
                if (homeFragment != null && homeFragment.isAdded()) {
                    homeFragment.onTabEnter();
                }
                break;
        }

        if (currentTabId != R.id.action_home) {
            if (homeFragment != null && homeFragment.isAdded()) {
                homeFragment.onTabLeave();
            }
        }

        Runtime.getRuntime().gc();
        // Both the shared and the local current tab id are updated last, so the next call hides
        // this fragment.
        ScConstants.currentTabId = currentTabId;
        localTabId = currentTabId;
    }

    /**
     * Home and message fragments are cached in fields and reused; every other tab gets a new
     * instance. An id that is not one of the eight tab ids throws IllegalArgumentException.
     */
    private Fragment createFragmentForId(int currentTabId) {
        switch (currentTabId) {
            case R.id.action_home:
                if (homeFragment == null) {
                    homeFragment = new ScHomeFragment();
                }
                return homeFragment;
            case R.id.action_planner:
                return new ScPlannerFragment();
            case R.id.action_search:
                return new ScSearchFragment();
            case R.id.action_message:
                if (messageFragment == null) {
                    messageFragment = new ScMessageFragment();
                }
                return messageFragment;
            case R.id.action_me:
                return new ScMeFragment();
            case R.id.action_hours:
                return new ScHoursFragment();
            case R.id.action_volunteers:
                return new ScVolunteersFragment();
            case R.id.action_checkin:
                return new ScCheckinFragment();
        }

        throw new IllegalArgumentException();
    }

    private void setUpAppData() {
        // Six shared settings requests run at startup, each retried with exponential backoff; with
        // no observeOn their callbacks run off the main thread and only write preferences and
        // ScConstants.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScSettingsAPI.class).scSettingsCustomFile("androidPackages")
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWhen
                        .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScFileReponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScFileReponseModel response) {
                        HashMap<String, String> androidDownloads = response.data;
                        ScDataUtils.getInstance().setAndroidPackages(androidDownloads);
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // When the package list cannot be loaded, a locally held list is used
                        // instead.
                        ScDataUtils.getInstance().setAndroidPackagesFromLocal();
                    }
                }));

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScSettingsAPI.class).scSettingsJobRoles()
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWhen
                        .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScSettingsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScSettingsResponseModel response) {
                        // The lists are keyed by language, so only the entries for the current
                        // user language are stored.
                        ScSettingsDataModel[] keyValues = response.jobRoles.get(ScConstants.getUserLanguage());
                        ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_ROLES_PREFERENCES", keyValues);

                        HashMap<String, String> rolesImages = new HashMap<>();
                        for (ScSettingsDataModel keyValue : keyValues) {
                            if (keyValue.media != null) {
                                // Only roles with media get an image entry, keyed by role key id.
                                rolesImages.put(keyValue.key_id, keyValue.media.uri);
                            }
                        }

                        ScConstants.setRolesImages(rolesImages);
                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                }));

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScSettingsAPI.class).scSettingsDistricts()
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWhen
                        .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScSettingsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScSettingsResponseModel response) {
                        ScDistrictAreaModel[] keyValues = response.districts.get(ScConstants.getUserLanguage());
                        ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_DISTRICTS_PREFERENCES", keyValues);
                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                }));

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScSettingsAPI.class).scSettingsRecipients()
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWhen
                        .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScSettingsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScSettingsResponseModel response) {
                        ScSettingsDataModel[] keyValues = response.recipients.get(ScConstants.getUserLanguage());
                        HashMap<String, String> recipientIcons = new HashMap<>();
                        for (ScSettingsDataModel keyValue : keyValues) {
                            if (keyValue.media != null) {
                                String uri = keyValue.media.uri;
                                // Icon URIs are stored with ".svg" replaced by ".png"; for
                                // example, a URI ending "icon.svg" is stored as ending "icon.png".
                                uri = uri.replace(".svg", ".png");

                                recipientIcons.put(keyValue.key_id, uri);
                            }
                        }

                        ScConstants.setRecipientIcons(recipientIcons);
                        ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_RECIPIENTS_PREFERENCES", keyValues);
                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                }));

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScSettingsAPI.class).scSettingsCauses()
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWhen
                        .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScSettingsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScSettingsResponseModel response) {
                        ScSettingsDataModel[] keyValues = response.causes.get(ScConstants.getUserLanguage());
                        ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_CAUSES_PREFERENCES", keyValues);
                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                }));

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScSettingsAPI.class).scSettingsSDGoals()
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWhen
                        .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScSettingsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScSettingsResponseModel response) {
                        ScSettingsDataModel[] keyValues = response.sdgoals.get(ScConstants.getUserLanguage());
                        HashMap<String, String> sdgoalsIcons = new HashMap<>();
                        HashMap<String, String> sdgoalsColors = new HashMap<>();

                        for (ScSettingsDataModel keyValue : keyValues) {
                            // Every goal gets a colour entry, but only goals with media get an
                            // icon, with the same ".svg" to ".png" change.
                            sdgoalsColors.put(keyValue.key_id, keyValue.color);

                            if (keyValue.media != null) {
                                String uri = keyValue.media.uri;
                                uri = uri.replace(".svg", ".png");

                                sdgoalsIcons.put(keyValue.key_id, uri);
                            }
                        }

                        ScConstants.setSdgoalsIcons(sdgoalsIcons);
                        ScConstants.setSdgoalsColors(sdgoalsColors);

                        ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_SD_GOALS_PREFERENCES", keyValues);
                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                }));
    }

    private void setUpUserLoggedInAppData() {
        FirebaseCrashlytics.getInstance().setUserId(Integer.toString(ScConstants.getLoggedInUserId()));

        // An organisation or user session that is not allowed is logged out instead of loading any
        // data.
        if ((ScConstants.isNgoLoggedIn() || ScConstants.isLoggedIn()) && !ScConstants.isAllowedUser()) {
            this.doLogout();
        } else {
            // Push registration, the profile refresh and the user refresh run for every allowed
            // role.
            this.setUpPushNotifications();
            this.updateUserProfile();
            this.updateUser();

            // Organisation accounts load three settings sets into preferences; volunteers instead
            // load pending ratings, pending feedback forms and bookmarks.
            if (ScConstants.isNgoLoggedIn()) {
                compositeDisposable.add(ScRetrofitClient.getClient().create(ScSettingsAPI.class).scSettingsCustomExtra("v", new Object())
                        .subscribeOn(Schedulers.io())
                        .retryWhen(RetryWhen
                                .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                                .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                                .build())
                        .subscribeWith(new ScDisposableSingleObserver<ScSettingsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                            @Override
                            public void scOnSuccess(ScSettingsResponseModel settingsResponseModel) {
                                ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_VOLUNTEER_SETTINGS_PREFERENCES", settingsResponseModel.data);
                            }

                            @Override
                            public void scOnError(Throwable e) {

                            }
                        }));

                compositeDisposable.add(ScRetrofitClient.getClient().create(ScSettingsAPI.class).scSettingsCustomExtra("CheckinoutSettings", new Object())
                        .subscribeOn(Schedulers.io())
                        .retryWhen(RetryWhen
                                .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                                .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                                .build())
                        .subscribeWith(new ScDisposableSingleObserver<ScSettingsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                            @Override
                            public void scOnSuccess(ScSettingsResponseModel settingsResponseModel) {
                                ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_CHECKINOUT_SETTINGS_PREFERENCES", settingsResponseModel.data);
                            }

                            @Override
                            public void scOnError(Throwable e) {

                            }
                        }));

                compositeDisposable.add(ScRetrofitClient.getClient().create(ScSettingsAPI.class).scSettingsDeclineReasons()
                        .subscribeOn(Schedulers.io())
                        .retryWhen(RetryWhen
                                .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                                .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                                .build())
                        .subscribeWith(new ScDisposableSingleObserver<ScSettingsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                            @Override
                            public void scOnSuccess(ScSettingsResponseModel settingsResponseModel) {
                                ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_DECLINE_REASONS_PREFERENCES", settingsResponseModel.declineReasons);
                            }

                            @Override
                            public void scOnError(Throwable e) {

                            }
                        }));
            } else {
                // Each of these chains shows screens one at a time through startActivityForResult.
                this.getPendingRatings();

                this.getFeedbacksPreForm();
                ScBookmarkUtils.getInstance().refreshBookmarksFromServer();
            }
        }
    }

    /***
     * HTTP METHODS
     */
    private void updateUserProfile() {
        // Only a signed-in volunteer has a private profile to load; the flag drops a call while a
        // load is in flight.
        if (ScConstants.isLoggedIn() && !ScConstants.isNgoLoggedIn() && !isLoadingProfile) {
            this.isLoadingProfile = true;

            compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class).scUsersGetPrivateProfile()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(RetryWhen
                            .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                            .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                            .build())
                    .subscribeWith(new ScDisposableSingleObserver<ScUsersProfileResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                        @Override
                        public void scOnSuccess(ScUsersProfileResponseModel getProfileResponseModel) {
                            ScConstants.setLoggedInUserProfile(getProfileResponseModel.profile);
                            // Posted without sticky, so only current subscribers hear of the new
                            // profile.
                            EventBus.getDefault().post(new ScUserEvent("TYPE_PROFILE_REFRESHED"));

                            isLoadingProfile = false;
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            isLoadingProfile = false;
                        }
                    }));
        }
    }

    private void updateUser() {
        if (ScConstants.isLoggedIn() && !isLoadingUser) {
            this.isLoadingUser = true;
            // An empty project user id is sent when the user has none.
            String projectUserId = ScStringUtils.isNotEmpty(ScConstants.getLoggedInUser().project_user_id) ? ScConstants.getLoggedInUser().project_user_id : "";

            // This refresh has no retry; a single failure goes straight to the error handling
            // below.
            compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class).scUsersRefreshProfile(projectUserId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                        @Override
                        public void scOnSuccess(ScUsersLoginResponseModel userLoginResponseModel) {
                            isLoadingUser = false;

                            // The refreshed user and the token returned with it replace the
                            // current ones and the user is persisted.
                            ScConstants.setLoggedInUser(userLoginResponseModel.user);
                            ScConstants.setUserToken(userLoginResponseModel.token);
                            ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_USER_PREFERENCES", userLoginResponseModel.user);

                            EventBus.getDefault().post(new ScUserEvent("TYPE_USER_REFRESHED"));
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            isLoadingUser = false;

                            ScErrorModel error = ScHttpUtils.getError(e);
                            if (error != null) {
                                // An expired password opens the change password screen in forced
                                // mode. Other statuses below STATUS_RANGE_LOG_OUT show the error
                                // and log out when OK is pressed; statuses at or above it, and
                                // errors that cannot be parsed, are ignored.
                                switch (error.status) {
                                    // password change required
                                    case ScHttpUtils.STATUS_PASSWORD_EXPIRED:
                                        ScDataHolder.getInstance().addData("DATA_FORCE_CHANGE", true);
                                        startActivity(new Intent(context, ScChangePasswordActivity.class));
                                        break;
                                    default:
                                        if (error.status < ScHttpUtils.STATUS_RANGE_LOG_OUT) {
                                            ScPromptUtils.showSimpleOkDialog(context, null, ScHttpUtils.getErrorMessage(error),
                                                    (dialogInterface, i) -> {
                                                        // Logout goes through the event bus, so onUserEvent
                                                        // runs doLogout.
                                                        EventBus.getDefault().post(new ScUserEvent("TYPE_LOGOUT"));
                                                    });
                                        }
                                        break;
                                }
                            }
                        }
                    }));
        }
    }

    private void setUpPushNotifications() {
        try {
            // Registration work is queued to ScRegistrationIntentService; any exception is printed
            // and sent to ACRA instead of ending onCreate.
            ScRegistrationIntentService.enqueueWork(this, new Intent(this, ScRegistrationIntentService.class));
        } catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleException(e);
        }
    }

    private void getPendingRatings() {
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScRatingsAPI.class).scRatingsGetPending()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(RetryWhen
                        .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScRatingsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScRatingsResponseModel ratingsResponseModel) {
                        // The response is kept so showUserRatingActivities can work through its
                        // jobs over several activity results.
                        ratingsResponse = ratingsResponseModel;
                        showUserRatingActivities();
                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                }));
    }

    private void showUserRatingActivities() {
        // Takes the first pending job, builds fresh copies of the rating templates and opens the
        // rating screen for it, then drops that job. onActivityResult calls back here, so three
        // pending jobs give three screens in a row and then stop. A null head is dropped without
        // starting a screen, so no result arrives to continue.
        if (ratingsResponse != null && ratingsResponse.jobs != null && ratingsResponse.jobs.size() > 0) {
            ScJobModel job = ratingsResponse.jobs.get(0);
            if (job != null) {
                ArrayList<ScUserRatingTemplateModel> ratings = new ArrayList<>();
                for (ScUserRatingTemplateModel rating : ratingsResponse.ngo_rating_template) {
                    // Each template is copied into a new object per job, so answers given on one
                    // rating screen are not carried over to the next.
                    ratings.add(new ScUserRatingTemplateModel(rating.key_id, rating.rating, rating.show_ratings_extras_at, rating.RATINGS_EXTRAS, rating.OTHERS_COMMENT,rating.share_option));
                }

                Intent ratingsIntent = new Intent(this, ScRatingsVolunteerAddActivity.class);
                ScDataHolder.getInstance().setHolderJob(job);
                ScDataHolder.getInstance().setHolderRatingTemplates(ratings);

                if (ratingsResponse.post_applications != null) {
                    // The job's post-application form settings are looked up by the job id as a
                    // string.
                    ScDataHolder.getInstance().setHolderApplicationFormSettings(ratingsResponse.post_applications.get(Integer.toString(job.id)));
                }

                startActivityForResult(ratingsIntent, SC_USER_RATING_NGO);
            }

            ratingsResponse.jobs.remove(0);
        }
    }

    private void getFeedbacksPreForm() {
        ScFeedbacksRequestModel feedbacksRequestModel = new ScFeedbacksRequestModel();
        // Only forms of type "pre" are requested; the same type is used when answers are sent.
        feedbacksRequestModel.setType("pre");

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScFeedbacksAPI.class).scFeedbacksGetForm(feedbacksRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(RetryWhen
                        .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScFeedbacksResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScFeedbacksResponseModel feedbacksResponseModel) {
                        feedbackApplications = feedbacksResponseModel.forms;
                        // Starts the chain that onActivityResult keeps going after each form.
                        showFeedbackFormActivities();
                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                }));
    }

    /**
     * Shows one waiting form at a time and then drops the head of the queue, as
     * showUserRatingActivities does. Its form_id is parked under "DATA_PASS" for onActivityResult.
     */
    private void showFeedbackFormActivities() {
        if (feedbackApplications != null && feedbackApplications.size() > 0) {
            ScApplicationFormSettingsModel form = feedbackApplications.remove(0);
            ScDataHolder.getInstance().setHolderFields(form.extraFields);
            ScDataHolder.getInstance().setHolderStatus(getString(R.string.RATING_AND_FEEDBACK));
            ScDataHolder.getInstance().addData("DATA_PASS", form.form_id);
            // SC_USER_FEEDBACK brings the result back to onActivityResult, which sends the answers
            // and calls this again.
            startActivityForResult(new Intent(this, ScDynamicFormActivity.class), SC_USER_FEEDBACK);
        }
    }

    private void addFeedbackPreForm(String formId, HashMap<String, Object> result) {
        ScFeedbacksRequestModel feedbacksRequestModel = new ScFeedbacksRequestModel();
        feedbacksRequestModel.setType("pre");
        // The answers are attached with the form id and the signed-in user id; the first argument
        // is passed as null.
        feedbacksRequestModel.setPostApplication(null, formId, ScConstants.getLoggedInUserId(), result);

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScFeedbacksAPI.class).scFeedbacksAdd(feedbacksRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScGenericResponseModel scGenericResponseModel) {

                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                }));
    }

    /***
     * UTILS
     */
    public boolean isBottomBarShowing() {
        return isBottomBarShowing;
    }

    public void showBottomBar() {
        isBottomBarShowing = true;
        // The flag and the bar are changed together; onResume reads the flag to show the bar
        // again.
        bottomNavigationView.restoreBottomNavigation();
    }

    public void hideBottomBar() {
        isBottomBarShowing = false;
        bottomNavigationView.hideBottomNavigation();
    }

    public void setNotification(int fragmentIdNotify, String counter) {
        // A badge with the given counter text on the warning colour.
        AHNotification notification = new AHNotification.Builder()
                .setText(counter)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.sc_warn_color))
                .setTextColor(ContextCompat.getColor(this, R.color.sc_txt_color_white))
                .build();
        // Set only when the bar holds more than four items, which both tab sets of five meet, and
        // when the tab's view and its badge view exist; the position again comes from
        // fragmentIdsReversed.
        if (bottomNavigationView != null && bottomNavigationView.getItemsCount() > 4) {
            View bottomNavigationItemView = bottomNavigationView.getViewAtPosition(fragmentIdsReversed.indexOf(fragmentIdNotify));
            if (bottomNavigationItemView != null) {
                View icon = bottomNavigationItemView.findViewById(R.id.bottom_navigation_notification);
                if (icon != null) {
                    bottomNavigationView.setNotification(notification, fragmentIdsReversed.indexOf(fragmentIdNotify));
                }
            }
        }
    }
}
