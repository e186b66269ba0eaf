/*
 * Holds app-wide constants and a process-wide cache of session and configuration values backed by
 * shared preferences and app resources. Most getters follow one pattern: return the static field
 * if it is set; otherwise load it from ScSharedPreferencesManager under a fixed key or from
 * ScResourceUtils, store it, and return it. Setters for the endpoint, token and messaging session
 * write through to preferences and clear the key on null, while others such as setLoggedInUser
 * only replace the in-memory copy. Login checks all go through getLoggedInUser, so the first check
 * after process start reads the stored user. Preference reads go through
 * ScApplication.getInstance(), so the application instance must exist before these getters run.
 */
package org.ralretor.volngo.dev.Utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Locale;

import org.ralretor.volngo.dev.Models.ScMessagingSessionModel;
import org.ralretor.volngo.dev.Models.ScSettingsDataModel;
import org.ralretor.volngo.dev.Models.ScSettingsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUserProfileModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;

public final class ScConstants {
    /**
     * The two prefixes have the same values as the literals that isAllowedUser compares against,
     * so changing a constant here does not change that check.
     */
    public static final String ALLOWED_USER_ID_PREFIX_1 = "41";
    public static final String ALLOWED_USER_ID_PREFIX_2 = "42";
    public static final String BEACONS_DATABASE = "BEACONS_DATABASE";
    /**
     * Request codes are plain ints and must stay distinct from each other, because a caller can
     * only tell results apart by the code. REQUEST_SELF_CHECKIN and REQUEST_IMAGE_GALLERY are both
     * small values close to the media codes, so check for clashes before adding new ones.
     */
    public static final int REQUEST_LINK_ACCOUNT = 2341;
    public static final int REQUEST_SELF_CHECKIN = 3;
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final int REQUEST_VIDEO_CAPTURE = 4;
    public static final int REQUEST_IMAGE_GALLERY = 2;
    public static final int REQUEST_VIDEO_GALLERY = 5;
    public static final int REQUEST_DOCUMENT = 6;
    public static final int REQUEST_LOCATION = 7;
    /**
     * The preference keys below are used as storage names. Several getters and setters pass the
     * same text as a literal rather than through the constant, so renaming a value here does not
     * move the data those methods read and write.
     */
    public static final String SETTINGS_DATABASE = "SETTINGS_DATABASE";
    public static final String SC_ABOUT_US_SUFFIX = "/aboutus?lang=";
    public static final String SC_CAUSES_PREFERENCES = "SC_CAUSES_PREFERENCES";
    public static final String SC_CHECKIN_LIST = "SC_CHECKIN_LIST";
    public static final String SC_DECLINE_REASONS_PREFERENCES = "SC_DECLINE_REASONS_PREFERENCES";
    public static final String SC_DATA_FRAGMENT_TAG = "SC_DATA_FRAGMENT_TAG";
    public static final String SC_CHECKINOUT_SETTINGS_PREFERENCES = "SC_CHECKINOUT_SETTINGS_PREFERENCES";
    public static final String SC_CHECKIN = "SC_CHECKIN";
    public static final String SC_DISTRICTS_PREFERENCES = "SC_DISTRICTS_PREFERENCES";
    /**
     * Lazily filled by getScEndPointApi and overwritten by setScEndPointApi. Null means "not
     * loaded yet", not "no endpoint".
     */
    private static String SC_END_POINT_API;
    public static final String SC_END_POINT_PREFERENCES = "SC_END_POINT_PREFERENCES";
    private static String SC_END_POINT_VERSION;
    public static final String SC_INCENTIVE_DONT_SHOW_INTRO_PREFERENCES = "SC_INCENTIVE_DONT_SHOW_INTRO_PREFERENCES";
    public static final String SC_LANGUAGE_PREFERENCES = "SC_LANGUAGE_PREFERENCES";
    public static final String SC_LOGBOOK = "SC_LOGBOOK";
    public static final String SC_MESSAGING = "SC_MESSAGING";
    public static final String SC_SCHEDULES = "SC_SCHEDULES";
    public static final String SC_LOGBOOK_LIST = "SC_LOGBOOK_LIST";
    public static final int SC_LOGIN_SIGNUP = 3453;
    public static final String SC_MESSAGING_SESSION_PREFERENCES = "SC_MESSAGING_SESSION_PREFERENCES";
    public static final String SC_NEW_DOWNLOAD_PREFERENCES = "SC_NEW_DOWNLOAD_PREFERENCES";
    public static final String SC_PRIVACY_SUFFIX = "/privacy-";
    public static final String SC_QB_SESSION_PREFERENCES_NEW = "SC_QB_SESSION_PREFERENCES_NEW";
    public static final String SC_RECIPIENTS_PREFERENCES = "SC_RECIPIENTS_PREFERENCES";
    public static final String SC_ROLES_PREFERENCES = "SC_ROLES_PREFERENCES";
    public static final String SC_SD_GOALS_PREFERENCES = "SC_SD_GOALS_PREFERENCES";
    public static final String SC_SEARCH_TERMS_PREFERENCES = "SC_SEARCH_TERMS_PREFERENCES";
    public static final int SC_SEARCH_DEBOUNCE = 800;
    public static final String SC_SOCIAL_CV_PREFERENCES = "SC_SOCIAL_CV_PREFERENCES";
    public static final String SC_TERMS_SUFFIX = "/toc-";
    public static final String SC_TOB_NGO_SUFFIX = "/tob-ngo-";
    public static final String SC_TOKEN_PREFERENCES = "SC_TOKEN_PREFERENCES";
    public static final String SC_USER_PREFERENCES = "SC_USER_PREFERENCES";
    public static final int SC_VALID_PASSWORD_LENGTH = 8;
    public static final String SC_VOLUNTEER_SETTINGS_PREFERENCES = "SC_VOLUNTEER_SETTINGS_PREFERENCES";
    public static final String SC_SAAS_CONFIG = "SC_SAAS_CONFIG";
    /**
     * Public mutable tab state shared across the app; the static block resets it to 0 once per
     * process.
     */
    public static int currentTabId;
    public static final int SC_ALLOW_CHECKIN_HOURS = 12;

    /**
     * Null until getNewDownload loads it or setNewDownload assigns it.
     */
    private static String newDownload;
    private static boolean hasNewRewards;
    /**
     * Starts true in the static block and changes only through setIsForceLogin.
     */
    private static boolean isForceLogin;
    private static String QB_ACCOUNT_KEY;
    private static String QB_APP_ID;
    private static String QB_AUTH_KEY;
    private static String QB_AUTH_SECRET;
    /**
     * Zero is the "not loaded" marker used by getQbScCsSupportId, so a resource value of 0 is read
     * again on every call.
     */
    private static int QB_SC_CS_SUPPORT_ID;
    public static final String newAppUrl = "https://play.google.com/store/apps/details?id=org.ralretor.salut";
    private static String ESTIMOTE_APP_ID;
    private static String ESTIMOTE_APP_TOKEN;
    private static String FILE_STORAGE_AUTHORITY;
    private static int SC_ACCENT_COLOR;
    /**
     * These maps start empty and are rebuilt from stored settings by their getters whenever they
     * are null or empty.
     */
    private static HashMap<String, String> rolesImages;
    private static HashMap<String, String> recipientIcons;
    private static HashMap<String, String> sdgoalIcons;
    private static HashMap<String, String> sdgoalColors;

    static {
        // The fields assigned here that are declared further down have no initializers, so the
        // values set in this block are the ones that remain after class initialization.
        isForceLogin = true;
        ScConstants.rolesImages = new HashMap<String, String>();
        ScConstants.recipientIcons = new HashMap<String, String>();
        ScConstants.sdgoalIcons = new HashMap<String, String>();
        ScConstants.sdgoalColors = new HashMap<String, String>();
        ScConstants.messagingSession = null;
        ScConstants.currentTabId = 0;
        ScConstants.specialTabString = null;
        ScConstants.isSpecialSelectTab = false;
        ScConstants.isTimesheetBased = false;
        ScConstants.newDownload = null;
    }

    public static String specialTabString;
    public static boolean isSpecialSelectTab;
    public static boolean isTimesheetBased;
    public static final String newPortalUrl = "https://portal.example";
    private static String userLanguage;
    private static Locale userLocale;
    private static String userToken;
    private static ScUserModel loggedInUser;
    private static ScSettingsResponseModel saasConfig;
    private static ScUserProfileModel loggedInUserProfile;
    private static ScMessagingSessionModel messagingSession;

    /**
     * True when the environment string resource equals "dev", ignoring case, so "DEV" also counts
     * as sandbox.
     */
    public static boolean isSandbox() {
        return ScResourceUtils.getString(R.string.sc_environment).equalsIgnoreCase("dev");
    }

    /**
     * Always the value from resources, ignoring any endpoint saved through setScEndPointApi.
     */
    public static String getDefaultScEndPointApi() {
        return ScResourceUtils.getString(R.string.sc_end_point_api);
    }

    /**
     * Falls through in order: cached field, then the saved preference, then the resource default.
     * For example, after setScEndPointApi(null) the preference is cleared, so the next call finds
     * nothing stored and caches the resource value.
     */
    public static String getScEndPointApi() {
        if (ScConstants.SC_END_POINT_API == null) {
            ScConstants.SC_END_POINT_API = (String) ScSharedPreferencesManager.getFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_END_POINT_PREFERENCES", String.class);
        }
        if (ScConstants.SC_END_POINT_API == null) {
            ScConstants.SC_END_POINT_API = ScResourceUtils.getString(R.string.sc_end_point_api);
        }
        return ScConstants.SC_END_POINT_API;
    }

    /**
     * Read from resources once and then served from the field for the rest of the process.
     */
    public static String getScEndPointVersion() {
        if (ScConstants.SC_END_POINT_VERSION == null) {
            ScConstants.SC_END_POINT_VERSION = ScResourceUtils.getString(R.string.sc_end_point_version);
        }
        return ScConstants.SC_END_POINT_VERSION;
    }

    /**
     * Built from the default web URL, not the per-user one, by appending "/amphtml".
     */
    public static String getDefaultScAmpUrl() {
        return getDefaultScWebUrl() + "/amphtml";
    }

    public static String getDefaultScWebUrl() {
        return ScResourceUtils.getString(R.string.sc_web_url);
    }

    /**
     * A logged-in SaaS user with a non-empty source gets an https address whose subdomain is that
     * source string; every other case, including logged out, uses the web URL resource.
     */
    public static String getScWebUrl() {
        if (isLoggedIn()) {
            ScUserModel loggedUser = getLoggedInUser();
            if ((loggedUser.is_saas && !TextUtils.isEmpty(loggedUser.source))) {
                return "https://" + loggedUser.source + ".c.example";
            }
        }
        return ScResourceUtils.getString(R.string.sc_web_url);
    }

    /**
     * Each of these keys is read from string resources on first use and cached, so resource
     * changes take effect only in a new process.
     */
    public static String getQbAccountKey() {
        if (ScConstants.QB_ACCOUNT_KEY == null) {
            ScConstants.QB_ACCOUNT_KEY = ScResourceUtils.getString(R.string.qb_account_key);
        }
        return ScConstants.QB_ACCOUNT_KEY;
    }

    public static String getQbAppId() {
        if (ScConstants.QB_APP_ID == null) {
            ScConstants.QB_APP_ID = ScResourceUtils.getString(R.string.qb_app_id);
        }
        return ScConstants.QB_APP_ID;
    }

    public static String getQbAuthKey() {
        if (ScConstants.QB_AUTH_KEY == null) {
            ScConstants.QB_AUTH_KEY = ScResourceUtils.getString(R.string.qb_auth_key);
        }
        return ScConstants.QB_AUTH_KEY;
    }

    public static String getQbAuthSecret() {
        if (ScConstants.QB_AUTH_SECRET == null) {
            ScConstants.QB_AUTH_SECRET = ScResourceUtils.getString(R.string.qb_auth_secret);
        }
        return ScConstants.QB_AUTH_SECRET;
    }

    /**
     * Uses 0 rather than null as the unset marker, because the field is a primitive int.
     */
    public static int getQbScCsSupportId() {
        if (ScConstants.QB_SC_CS_SUPPORT_ID == 0) {
            ScConstants.QB_SC_CS_SUPPORT_ID = ScResourceUtils.getInteger(R.integer.qb_sc_cs_support_id);
        }
        return ScConstants.QB_SC_CS_SUPPORT_ID;
    }

    public static String getEstimoteAppId() {
        if (ScConstants.ESTIMOTE_APP_ID == null) {
            ScConstants.ESTIMOTE_APP_ID = ScResourceUtils.getString(R.string.estimote_app_id);
        }
        return ScConstants.ESTIMOTE_APP_ID;
    }

    public static String getEstimoteAppToken() {
        if (ScConstants.ESTIMOTE_APP_TOKEN == null) {
            ScConstants.ESTIMOTE_APP_TOKEN = ScResourceUtils.getString(R.string.estimote_app_token);
        }
        return ScConstants.ESTIMOTE_APP_TOKEN;
    }

    /**
     * Cached after the first lookup, like the other resource-backed values.
     */
    public static String getFileStorageAuthority() {
        if (ScConstants.FILE_STORAGE_AUTHORITY == null) {
            ScConstants.FILE_STORAGE_AUTHORITY = ScResourceUtils.getString(R.string.file_storage_authority);
        }
        return ScConstants.FILE_STORAGE_AUTHORITY;
    }

    /**
     * Resolves the theme's colorAccent attribute once and caches the raw color data. Only a value
     * greater than zero counts as cached; any other value is resolved again on the next call.
     */
    public static int getAccentColor(final Context context) {
        if (ScConstants.SC_ACCENT_COLOR <= 0) {
            final TypedValue color = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorAccent, color, true);
            ScConstants.SC_ACCENT_COLOR = color.data;
        }
        return ScConstants.SC_ACCENT_COLOR;
    }

    /**
     * Returns null if no language has been saved. setUserLanguage changes only the cached value,
     * not the stored preference.
     */
    public static String getUserLanguage() {
        if (ScConstants.userLanguage == null) {
            ScConstants.userLanguage = (String) ScSharedPreferencesManager.getFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_LANGUAGE_PREFERENCES", String.class);
        }
        return ScConstants.userLanguage;
    }

    public static void setUserLanguage(final String userLanguage) {
        ScConstants.userLanguage = userLanguage;
    }

    /**
     * Loaded from the token preference on first use; a null result means no token is stored.
     */
    public static String getUserToken() {
        if (ScConstants.userToken == null) {
            ScConstants.userToken = (String) ScSharedPreferencesManager.getFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_TOKEN_PREFERENCES", String.class);
        }
        return ScConstants.userToken;
    }

    public static boolean getHasNewRewards() {
        return ScConstants.hasNewRewards;
    }

    /**
     * Updates the cache and the preference together. Null removes the stored key, so later reads
     * fall back to the resource default.
     */
    public static void setScEndPointApi(final String sc_END_POINT_API) {
        ScConstants.SC_END_POINT_API = sc_END_POINT_API;
        if (sc_END_POINT_API == null) {
            ScSharedPreferencesManager.clearFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_END_POINT_PREFERENCES");
        } else {
            ScSharedPreferencesManager.saveToSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_END_POINT_PREFERENCES", sc_END_POINT_API);
        }
    }

    /**
     * Same write-through rule as the endpoint: null clears both the field and the stored token, so
     * getUserToken then returns null.
     */
    public static void setUserToken(final String userToken) {
        ScConstants.userToken = userToken;
        if (userToken == null) {
            ScSharedPreferencesManager.clearFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_TOKEN_PREFERENCES");
        } else {
            ScSharedPreferencesManager.saveToSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_TOKEN_PREFERENCES", userToken);
        }
    }

    /**
     * Built from getUserLanguage on first use and then cached independently. A later
     * setUserLanguage leaves this locale as it is until setUserLocale replaces it.
     */
    public static Locale getUserLocale() {
        if (ScConstants.userLocale == null) {
            ScConstants.userLocale = ScLocaleUtils.makeLocaleFromLanguage(getUserLanguage());
        }
        return ScConstants.userLocale;
    }

    public static void setUserLocale(final Locale userLocale) {
        ScConstants.userLocale = userLocale;
    }

    /**
     * The stored user is loaded lazily; setLoggedInUser(null) empties only the cache, so the next
     * call reads the preference again.
     */
    public static ScUserModel getLoggedInUser() {
        if (ScConstants.loggedInUser == null) {
            ScConstants.loggedInUser = (ScUserModel) ScSharedPreferencesManager.getFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_USER_PREFERENCES", ScUserModel.class);
        }
        return ScConstants.loggedInUser;
    }

    /**
     * Returns 0 when nobody is logged in, so callers cannot tell that case apart from a user whose
     * id is 0.
     */
    public static int getLoggedInUserId() {
        if (isLoggedIn()) {
            return getLoggedInUser().id;
        }
        return 0;
    }
    /**
     * Lazily loaded from the SaaS config preference. setSaasUserConfig updates only the in-memory
     * copy.
     */
    public static ScSettingsResponseModel getSaasUserConfig() {
        if (saasConfig == null)
            saasConfig = (ScSettingsResponseModel) ScSharedPreferencesManager.getFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_SAAS_CONFIG", ScSettingsResponseModel.class);
        return saasConfig;
    }
    public static void setSaasUserConfig(final ScSettingsResponseModel config) {
        ScConstants.saasConfig = config;
    }

    /**
     * Reads the stored marker once; a null field causes a new preference read on each call.
     */
    public static String getNewDownload() {
        if (ScConstants.newDownload == null) {
            ScConstants.newDownload = (String) ScSharedPreferencesManager.getFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_NEW_DOWNLOAD_PREFERENCES", String.class);
        }
        return ScConstants.newDownload;
    }
    /**
     * Returns the platform's per-device ANDROID_ID secure setting string, read through the
     * application's base context.
     */
    public static String getDeviceUniqueId() {
        return Settings.Secure.getString(ScApplication.getInstance().getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    /**
     * Only non-null values are saved. Passing null clears the field but leaves the stored value,
     * which getNewDownload then reloads.
     */
    public static void setNewDownload(final String new_download) {
        if (new_download != null) {
            ScSharedPreferencesManager.saveToSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_NEW_DOWNLOAD_PREFERENCES", new_download);
        }
        ScConstants.newDownload = new_download;
    }
    /**
     * Does not touch preferences, so whatever was stored under the user key is what isLoggedIn
     * sees after the process restarts.
     */
    public static void setLoggedInUser(final ScUserModel userModel) {
        ScConstants.loggedInUser = userModel;
    }

    /**
     * Loaded from the social CV preference on first use.
     */
    public static ScUserProfileModel getLoggedInUserProfile() {
        if (ScConstants.loggedInUserProfile == null) {
            ScConstants.loggedInUserProfile = (ScUserProfileModel) ScSharedPreferencesManager.getFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_SOCIAL_CV_PREFERENCES", ScUserProfileModel.class);
        }
        return ScConstants.loggedInUserProfile;
    }
    /**
     * Like setNewDownload, a null argument clears only the cache, so the stored profile returns on
     * the next get.
     */
    public static void setLoggedInUserProfile(final ScUserProfileModel userProfile) {
        if (userProfile != null) {
            ScSharedPreferencesManager.saveToSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_SOCIAL_CV_PREFERENCES", userProfile);
        }
        ScConstants.loggedInUserProfile = userProfile;
    }
    /**
     * Calling this may trigger the first preference read of the stored user.
     */
    public static boolean isLoggedIn() {
        return getLoggedInUser() != null;
    }

    public static boolean getIsForceLogin() {
        return ScConstants.isForceLogin;
    }

    public static void setIsForceLogin(final boolean isForceLogin) {
        ScConstants.isForceLogin = isForceLogin;
    }


    /**
     * Converts the id to decimal text and checks its leading digits. For example, id 4213 gives
     * "4213", which starts with "42", so the result is true; id 1420 gives false.
     */
    public static boolean isAllowedUser() {
        if (isLoggedIn()) {
            final ScUserModel loggedInUser = getLoggedInUser();
            if ((Integer.toString(loggedInUser.id).startsWith("41") || Integer.toString(loggedInUser.id).startsWith("42"))) {
                return true;
            }
        }
        return false;
    }
    /**
     * Expects a logged-in user's roles to be non-null; the result is whatever roles.contains
     * reports for "NGO".
     */
    public static boolean isNgoLoggedIn() {
        ScUserModel user = getLoggedInUser();
        if ((user != null) && user.roles.contains("NGO")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Same check as isNgoLoggedIn, but with the role "PROJ".
     */
    public static boolean isProjectLoggedIn() {
        ScUserModel user = getLoggedInUser();
        if ((user != null) && user.roles.contains("PROJ")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the map from the stored settings array whenever it is null or empty. An empty store
     * therefore causes a new read on every call.
     */
    public static HashMap<String, String> getRolesImages() {
        if ((ScConstants.rolesImages == null) || (ScConstants.rolesImages.size() <= 0)) {
            ScConstants.rolesImages = new HashMap<String, String>();
            final ScSettingsDataModel[] settings = (ScSettingsDataModel[]) ScSharedPreferencesManager.getFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_ROLES_PREFERENCES", ScSettingsDataModel[].class);
            if (settings != null) {
                for (final ScSettingsDataModel setting : settings) {
                    // Settings without media are skipped. If two settings share a key_id, the
                    // later one overwrites the earlier. For example, [{a, media "x"}, {b, no
                    // media}] produces {a=x}.
                    if (setting.media != null) {
                        ScConstants.rolesImages.put(setting.key_id, setting.media.uri);
                    }
                }
            }
        }
        return ScConstants.rolesImages;
    }

    public static void setRolesImages(final HashMap<String, String> rolesImages) {
        ScConstants.rolesImages = rolesImages;
    }

    /**
     * Same build rule as getRolesImages, reading the recipients preference.
     */
    public static HashMap<String, String> getRecipientsIcons() {
        if ((ScConstants.recipientIcons == null) || (ScConstants.recipientIcons.size() <= 0)) {
            ScConstants.recipientIcons = new HashMap<String, String>();
            final ScSettingsDataModel[] settings = (ScSettingsDataModel[]) ScSharedPreferencesManager.getFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_RECIPIENTS_PREFERENCES", ScSettingsDataModel[].class);
            if (settings != null) {
                for (final ScSettingsDataModel setting : settings) {
                    if (setting.media != null) {
                        ScConstants.recipientIcons.put(setting.key_id, setting.media.uri);
                    }
                }
            }
        }
        return ScConstants.recipientIcons;
    }

    public static void setRecipientIcons(final HashMap<String, String> recipientIcons) {
        ScConstants.recipientIcons = recipientIcons;
    }

    /**
     * Reads the same SD goals preference as getSdgoalsColors but keeps only the entries that have
     * media.
     */
    public static HashMap<String, String> getSdgoalsIcons() {
        if ((ScConstants.sdgoalIcons == null) || (ScConstants.sdgoalIcons.size() <= 0)) {
            ScConstants.sdgoalIcons = new HashMap<String, String>();
            final ScSettingsDataModel[] settings = (ScSettingsDataModel[]) ScSharedPreferencesManager.getFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_SD_GOALS_PREFERENCES", ScSettingsDataModel[].class);
            if (settings != null) {
                for (final ScSettingsDataModel setting : settings) {
                    if (setting.media != null) {
                        ScConstants.sdgoalIcons.put(setting.key_id, setting.media.uri);
                    }
                }
            }
        }
        return ScConstants.sdgoalIcons;
    }

    public static void setSdgoalsIcons(final HashMap<String, String> getSdgoalsIcons) {
        ScConstants.sdgoalIcons = getSdgoalsIcons;
    }

    /**
     * Unlike the icon maps, every setting is added, so a goal without media still gets an entry
     * mapping its key_id to its color.
     */
    public static HashMap<String, String> getSdgoalsColors() {
        if ((ScConstants.sdgoalColors == null) || (ScConstants.sdgoalColors.size() <= 0)) {
            ScConstants.sdgoalColors = new HashMap<String, String>();
            final ScSettingsDataModel[] settings = (ScSettingsDataModel[]) ScSharedPreferencesManager.getFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_SD_GOALS_PREFERENCES", ScSettingsDataModel[].class);
            if (settings != null) {
                for (final ScSettingsDataModel setting : settings) {
                    ScConstants.sdgoalColors.put(setting.key_id, setting.color);
                }
            }
        }
        return ScConstants.sdgoalColors;
    }

    public static void setSdgoalsColors(final HashMap<String, String> sdgoalColors) {
        ScConstants.sdgoalColors = sdgoalColors;
    }

    /**
     * A null result means no session is stored or the stored JSON failed to parse; either way the
     * field stays null and the next call tries again.
     */
    public static ScMessagingSessionModel getMessagingSession() {
        if (ScConstants.messagingSession == null) {
            try {
                ScConstants.messagingSession = (ScMessagingSessionModel) ScSharedPreferencesManager.getFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_MESSAGING_SESSION_PREFERENCES", ScMessagingSessionModel.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return ScConstants.messagingSession;
    }

    /**
     * Writes through to preferences before updating the cache; null removes the stored session
     * entirely.
     */
    public static void setMessagingSession(final ScMessagingSessionModel session) {
        if (session == null) {
            ScSharedPreferencesManager.clearFromSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_MESSAGING_SESSION_PREFERENCES");
        } else {
            ScSharedPreferencesManager.saveToSharedPreferences(ScApplication.getInstance().getApplicationContext(), "SC_MESSAGING_SESSION_PREFERENCES", session);
        }
        ScConstants.messagingSession = session;
    }

    /**
     * Kept only in memory, so the flag resets to false when the process restarts.
     */
    public static void setHasNewRewards(final boolean hasNewRewards) {
        ScConstants.hasNewRewards = hasNewRewards;
    }
}
