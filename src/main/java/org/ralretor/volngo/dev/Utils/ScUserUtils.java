/*
 * Manages signed-in accounts and the login flows around them. The account list is stored as one
 * whole list in a Paper book; each change reads it with getAccounts, edits it and writes it all
 * back. Server calls run on the IO scheduler and deliver on the main thread, and their
 * subscriptions join the activity's compositeDisposable. Their results go to the rest of the app
 * as ScUserEvent posts on EventBus, or as OTP and change-password screens whose inputs are left in
 * ScDataHolder. The account-switch dialog saves the current user, then routes each pick to an
 * event, doProjectLogin or the add-account screen.
 */
package org.ralretor.volngo.dev.Utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import io.paperdb.Paper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Activities.ScChangePasswordActivity;
import org.ralretor.volngo.dev.Activities.ScLoginOtpActivity;
import org.ralretor.volngo.dev.Activities.ScLoginSignupActivity;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Fragments.ScAccountSwitchDialogFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Interfaces.ScSimpleCallback;
import org.ralretor.volngo.dev.Models.ScAccountModel;
import org.ralretor.volngo.dev.Models.ScAssocsModel;
import org.ralretor.volngo.dev.Models.ScErrorModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.R;

public class ScUserUtils {

    public static final String FIELD_SUBSCRIBE_EDM = "subscribe_edm";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_FIRST_NAME = "first_name";
    public static final String FIELD_LAST_NAME = "last_name";
    public static final String FIELD_PHONE = "phone";
    public static final String FIELD_GENDER = "gender";
    public static final String FIELD_DOB = "dob";
    public static final String FIELD_UTM = "utm";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_IS_TNC_AGREED = "is_tnc_agreed";
    public static final String FIELD_PASSWORD = "password";
    public static final String FIELD_EXTRA_DETAIL = "extra_detail";

    public static final String ASSOC_TYPE_CORPORATE = "C";
    public static final String ASSOC_TYPE_GROUP = "G";
    public static final String ASSOC_TYPE_NGO = "N";
    public static final String ASSOC_TYPE_PROJECT = "P";
    public static final String ASSOC_TYPE_SOCIAL = "S";

    public static final String BLACKLIST_TYPE_RED_FLAG = "R";

    /**
     * The Paper book name and key under which the whole account list is stored.
     */
    private static final String LOGGED_IN_ACCOUNTS = "LOGGED_IN_ACCOUNTS";
    private static final String USERS_DATABASE = "USERS_DATABASE";

    /**
     * Role string that getVolunteerUsers uses to exclude accounts.
     */
    private static final String USER_TYPE_NGO = "NGO";

    /**
     * Used both for the sign-in intent and for resolving a failed Google connection, so both
     * results come back under this code.
     */
    public static final int INTENT_GOOGLE_SIGN_IN = 11;
    /**
     * Request code for the login/signup screen opened by the dialog's add action.
     */
    public static final int REQUEST_ADD_ACCOUNT = 100;

    private static GoogleApiClient mGoogleApiClient;
    /**
     * Held weakly so that this static field alone does not keep the activity reachable.
     */
    private static WeakReference<FragmentActivity> mGoogleApiActivity;

    /**
     * Never returns null: when nothing is stored, it returns a new empty list. Edits to the list
     * persist only when it is written back with setAccounts.
     */
    public static ArrayList<ScAccountModel> getAccounts() {
        ArrayList<ScAccountModel> accounts = Paper.book(USERS_DATABASE).read(LOGGED_IN_ACCOUNTS);
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        return accounts;
    }

    /**
     * Overwrites the stored list as a whole.
     */
    private static void setAccounts(ArrayList<ScAccountModel> accounts) {
        Paper.book(USERS_DATABASE).write(LOGGED_IN_ACCOUNTS, accounts);
    }

    /**
     * Walks the accounts in stored order with three outcomes. If an account has the same id, it is
     * replaced in place with the fresh token, user and endpoint. If an account's assoc carries
     * this user_id, nothing is stored. Otherwise the user is appended. An assoc match in an
     * earlier account ends the search before an id match in a later one.
     */
    public static void addUser(ScUserModel user, String token, String apiEndpoint) {
        ArrayList<ScAccountModel> accounts = getAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            ScAccountModel account = accounts.get(i);
            if (user.id == account.id) {
                accounts.set(i, new ScAccountModel(user.id, token, user, apiEndpoint));
                setAccounts(accounts);
                return;
            }
            if (account.user.assocs != null) {
                for (int j = 0; j < account.user.assocs.size(); j++) {
                    ScAssocsModel assoc = account.user.assocs.get(j);
                    if (assoc.extra_detail != null) {
                        // user_id is read as a Double and compared by its int value, so 42.0
                        // matches id 42.
                        Double userId = (Double) assoc.extra_detail.get("user_id");
                        if (userId != null && user.id == userId.intValue()) {
                            return;
                        }
                    }
                }
            }
        }
        //user does not exist
        accounts.add(new ScAccountModel(user.id, token, user, apiEndpoint));
        setAccounts(accounts);
    }

    /**
     * Drops entries whose id matches and writes the list back, even when nothing matched.
     */
    public static void removeUser(ScUserModel user) {
        ArrayList<ScAccountModel> accounts = getAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            ScAccountModel account = accounts.get(i);
            if (user.id == account.id) {
                accounts.remove(i);
            }
        }
        setAccounts(accounts);
    }

    /**
     * Matches on account id only; unlike addUser, it does not look at assocs.
     */
    public static boolean doesUserExist(ScUserModel user) {
        ArrayList<ScAccountModel> accounts = getAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            ScAccountModel account = accounts.get(i);
            if (user.id == account.id) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasLoggedInUsers() {
        ArrayList<ScAccountModel> accounts = getAccounts();
        return accounts.size() > 0;
    }

    /**
     * Each stored user's roles must be non-null; any account whose roles include the NGO role is
     * left out.
     */
    public static ArrayList<ScAccountModel> getVolunteerUsers() {
        ArrayList<ScAccountModel> accounts = getAccounts();
        ArrayList<ScAccountModel> volunteers = new ArrayList<>();
        for (ScAccountModel account : accounts) {
            if (!account.user.roles.contains(USER_TYPE_NGO)) {
                volunteers.add(account);
            }
        }
        return volunteers;
    }

    /**
     * Registers callback on the shared LoginManager before starting login with the email and
     * public_profile read permissions. The callback fires only once the activity's result reaches
     * callbackManager.
     */
    public static void doFacebookLogin(Activity activity, CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager manager = LoginManager.getInstance();
        manager.registerCallback(callbackManager, callback);
        manager.logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
    }

    /**
     * The Google client is static and bound by enableAutoManage to the activity passed in. Calls
     * from the same activity reuse it and reconnect it if it is not connected; another activity
     * gets a new client.
     */
    public static void doGoogleLogin(final FragmentActivity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        FragmentActivity managedActivity = mGoogleApiActivity != null ? mGoogleApiActivity.get() : null;
        // A different activity (or a collected one) tears down the old client. stopAutoManage is
        // called only on a live earlier activity.
        if (mGoogleApiClient != null && managedActivity != activity) {
            if (managedActivity != null && !managedActivity.isDestroyed()) {
                mGoogleApiClient.stopAutoManage(managedActivity);
            }
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }

        if (mGoogleApiClient == null) {
            final WeakReference<FragmentActivity> activityRef = new WeakReference<>(activity);
            mGoogleApiActivity = activityRef;
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, result -> {
                        // The failure listener resolves through the weak reference, so a gone or
                        // destroyed activity simply skips resolution. If the resolution intent
                        // can't be sent, a plain reconnect is tried instead.
                        FragmentActivity current = activityRef.get();
                        if (result.hasResolution() && current != null && !current.isDestroyed()) {
                            try {
                                result.startResolutionForResult(current, INTENT_GOOGLE_SIGN_IN);
                            } catch (IntentSender.SendIntentException e) {
                                mGoogleApiClient.connect();
                            }
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } else if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }

        // The sign-in intent is requested right after build or connect, without waiting for the
        // client to finish connecting.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, INTENT_GOOGLE_SIGN_IN);
    }

    /**
     * Picks the first non-empty value in the order email, phone, username; a user with none of
     * them gives null.
     */
    public static String getUserInformationSubhead(ScUserModel user) {
        if (ScStringUtils.isNotEmpty(user.email)) {
            return user.email;
        } else if (ScStringUtils.isNotEmpty(user.phone)) {
            return user.phone;
        } else if (ScStringUtils.isNotEmpty(user.username)) {
            return user.username;
        } else {
            return null;
        }
    }

    /**
     * LinkedHashMap keeps the keys in the order they are put. Gender goes through trimToNull, so a
     * blank gender is stored as null, while the other fields are stored as they are.
     */
    public static LinkedHashMap<String, Object> getUserInformationMap(ScUserModel user) {
        LinkedHashMap<String, Object> hashMap = new LinkedHashMap<String, Object>();
        hashMap.put(ScUserUtils.FIELD_LAST_NAME, user.last_name);
        hashMap.put(ScUserUtils.FIELD_FIRST_NAME, user.first_name);
        hashMap.put(ScUserUtils.FIELD_EMAIL, user.email);
        hashMap.put(ScUserUtils.FIELD_PHONE, user.phone);
        hashMap.put(ScUserUtils.FIELD_GENDER, ScStringUtils.trimToNull(user.gender));
        hashMap.put(ScUserUtils.FIELD_DOB, user.dob);
        ScLogUtils.d(hashMap);
        return hashMap;
    }

    /**
     * True as soon as one assoc has status ACTIVE (compared case-insensitively) and npc set. No
     * assocs, or none matching, gives false.
     */
    public static boolean needsParentalConsent(ScUserModel user) {
        if (user.assocs == null) {
            return false;
        }
        for (ScAssocsModel assoc : user.assocs) {
            if (ScStringUtils.equalsIgnoreCase(assoc.status, "ACTIVE") && assoc.npc) {
                return true;
            }
        }
        return false;
    }

    public static void showAccountSwitchDialog(ScBaseActivity activity, FragmentManager fragmentManager,
                                               String title, ArrayList<ScAccountModel> list,
                                               boolean showProjects, boolean allowCurrent,
                                               boolean allowAdd, boolean cancelable,
                                               ScSimpleCallback callback,
                                               DialogInterface.OnClickListener cancelAction) {
        ScAccountSwitchDialogFragment dialogFragment = new ScAccountSwitchDialogFragment();

        // An endpoint equal to the default is saved as null, so accounts on the default server
        // carry no endpoint.
        String endPointApi = ScConstants.getScEndPointApi();
        if (ScStringUtils.equalsIgnoreCase(ScConstants.getDefaultScEndPointApi(), endPointApi)) {
            endPointApi = null;
        }

        // Store the current user so it is part of the saved accounts
        ScUserUtils.addUser(ScConstants.getLoggedInUser(), ScConstants.getUserToken(), endPointApi);

        // The dialog shows the list passed in, not the one just written by addUser.
        dialogFragment.addData(title, list);
        dialogFragment.showProjectAccounts(showProjects);
        dialogFragment.allowSelectCurrentUser(allowCurrent);
        dialogFragment.allowAddUser(allowAdd);
        // Each listener dismisses the dialog first and reports its action to callback. Picking an
        // account posts a switch event only when it differs from the logged-in user, yet "USER" is
        // reported either way.
        dialogFragment.setListeners(v -> {
            dialogFragment.dismiss();
            ScAccountModel account = (ScAccountModel) v.getTag(R.id.tag_account);
            if (account.id != ScConstants.getLoggedInUserId()) {
                ScUserEvent userEvent = new ScUserEvent("TYPE_SWITCH_ACCOUNT", account.user, account.token);
                userEvent.setApiEndpoint(account.apiEndpoint);
                EventBus.getDefault().post(userEvent);
            }
            callback.result("USER");
        }, v -> {
            dialogFragment.dismiss();
            ScAssocsModel assoc = (ScAssocsModel) v.getTag(R.id.tag_assoc);
            String apiEndpoint = (String) v.getTag(R.id.tag_api_endpoint);
            String token = (String) v.getTag(R.id.tag_token);
            ScUserUtils.doProjectLogin(activity, assoc, apiEndpoint, token);
            callback.result("PROJECT");
        }, v -> {
            dialogFragment.dismiss();
            Intent intent = new Intent(activity, ScLoginSignupActivity.class);
            // The "AA" holder status is set before the login/signup screen starts, so that screen
            // can find it in ScDataHolder.
            ScDataHolder.getInstance().setHolderStatus("AA");
            activity.startActivityForResult(intent, ScUserUtils.REQUEST_ADD_ACCOUNT);
            callback.result("ADD");
        }, cancelAction);
        dialogFragment.setCancelable(cancelable);
        dialogFragment.show(fragmentManager, "");
    }

    /**
     * Does nothing if the activity is no longer running. The assoc's extra_detail must hold a
     * numeric project_id, which is sent as an int with provider_uid. The call uses the project's
     * own endpoint and token rather than the default client. On success it posts a switch event
     * carrying the endpoint from the response.
     */
    public static void doProjectLogin(ScBaseActivity activity, ScAssocsModel selectedAssoc, String selectedApiEndpoint, String selectedToken) {
        if (!activity.isRunning) {
            return;
        }
        AlertDialog progressDialog = ScPromptUtils.getProgressDialog(activity);
        progressDialog.show();

        Double extraDetail = (Double) selectedAssoc.extra_detail.get("project_id");
        ScUsersLoginRequestModel requestModel = new ScUsersLoginRequestModel(selectedAssoc.provider_uid, extraDetail.intValue());
        activity.compositeDisposable.add(ScRetrofitClient
                .getClientUsingEndpointAndToken(selectedApiEndpoint, selectedToken)
                .create(ScUsersAPI.class)
                .scUsersPLogin(requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(activity, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScUsersLoginResponseModel model) {
                        progressDialog.dismiss();
                        ScUserEvent userEvent = new ScUserEvent("TYPE_SWITCH_ACCOUNT", model.user, model.token);
                        userEvent.setApiEndpoint(model.api_endpoint);
                        EventBus.getDefault().post(userEvent);
                    }

                    @Override
                    public void scOnError(Throwable throwable) {
                        progressDialog.dismiss();
                    }
                }));
    }

    /**
     * Returns early if the activity is not running. It sends the user id, OTP, provider and the
     * "json" format to the activation call. On success, a non-empty message is treated as a
     * string-resource key and shown in a dialog; no user event is posted.
     */
    public static void activate(ScBaseActivity activity, String user_id, String otp, String provider) {
        if (!activity.isRunning) {
            return;
        }
        AlertDialog progressDialog = ScPromptUtils.getProgressDialog(activity);
        progressDialog.show();

        activity.compositeDisposable.add(ScRetrofitClient
                .getClient()
                .create(ScUsersAPI.class)
                .scUsersActivate(user_id, otp, "json", provider)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(activity, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScUsersLoginResponseModel model) {
                        progressDialog.dismiss();
                        if (ScStringUtils.isNotEmpty(model.message)) {
                            String stringResourceByKey = ScStringManager.getStringResourceByKey(activity, model.message);
                            ScPromptUtils.showSimpleOkDialog(activity, null, stringResourceByKey, null);
                        }
                    }

                    @Override
                    public void scOnError(Throwable throwable) {
                        progressDialog.dismiss();
                    }
                }));
    }

    /**
     * Uses the NOTHING feedback mode, so scOnError below handles every error itself.
     */
    public static void emailLogin(ScBaseActivity activity, ScUsersRequestModel requestObj) {
        activity.compositeDisposable.add(ScRetrofitClient
                .getDefaultClient()
                .create(ScUsersAPI.class)
                .scUsersLogin(requestObj)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(activity, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScUsersLoginResponseModel model) {
                        ScAnalyticsUtils.track("userLogin", "email", "success");
                        ScUserEvent userEvent = new ScUserEvent("TYPE_LOGIN", model.user, model.token);
                        userEvent.setApiEndpoint(model.api_endpoint);
                        EventBus.getDefault().post(userEvent);
                    }

                    @Override
                    public void scOnError(Throwable throwable) {
                        // The fail event is posted before the error is inspected, so listeners see
                        // it even when an OTP or password screen follows.
                        EventBus.getDefault().post(new ScUserEvent("TYPE_LOGIN_FAIL"));
                        ScErrorModel error = ScHttpUtils.getError(throwable);
                        if (error != null) {
                            // Status -112 opens the OTP screen with the request object left under
                            // DATA_REQUEST_OBJECT. An expired password opens the change-password
                            // screen with the error's token, user and endpoint. Both return before
                            // the generic dialog and the fail tracking.
                            if (error.status == -112) {
                                ScDataHolder.getInstance().addData("DATA_REQUEST_OBJECT", requestObj);
                                activity.startActivity(new Intent(activity, ScLoginOtpActivity.class));
                                return;
                            } else if (error.status == ScHttpUtils.STATUS_PASSWORD_EXPIRED) {
                                ScDataHolder.getInstance().addData("DATA_TOKEN", error.token);
                                ScDataHolder.getInstance().addData("DATA_USER", error.user);
                                ScDataHolder.getInstance().addData("DATA_API_ENDPOINT", error.api_endpoint);
                                activity.startActivity(new Intent(activity, ScChangePasswordActivity.class));
                                return;
                            }
                        }
                        // Reached for other statuses and when no error model can be read, in which
                        // case error is null.
                        ScPromptUtils.showSimpleOkDialog(activity, null, ScHttpUtils.getErrorMessage(error), null);
                        ScAnalyticsUtils.track("userLogin", "email", "fail");
                    }
                }));
    }

    /**
     * Sends the request to the provider's OAuth call with an empty second argument. isTncAgreed
     * decides whether analytics count the attempt as signup or as login, on both success and
     * failure.
     */
    public static void providerLogin(ScBaseActivity activity, String provider, ScUsersRequestModel requestObj) {
        activity.compositeDisposable.add(ScRetrofitClient
                .getDefaultClient()
                .create(ScUsersAPI.class)
                .scUsersOauth(provider, "", requestObj)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(activity, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScUsersLoginResponseModel model) {
                        if (ScBooleanUtils.isTrue(requestObj.getIsTncAgreed())) {
                            ScAnalyticsUtils.track("userSignup", provider, "success");
                        } else {
                            ScAnalyticsUtils.track("userLogin", provider, "success");
                        }
                        ScUserEvent userEvent = new ScUserEvent("TYPE_LOGIN", model.user, model.token);
                        userEvent.setApiEndpoint(model.api_endpoint);
                        EventBus.getDefault().post(userEvent);
                    }

                    @Override
                    public void scOnError(Throwable throwable) {
                        EventBus.getDefault().post(new ScUserEvent("TYPE_LOGIN_FAIL"));
                        ScErrorModel error = ScHttpUtils.getError(throwable);
                        if (error != null) {
                            if (error.status == -112) {
                                // The provider name is stored as well, which emailLogin does not
                                // store for the OTP screen.
                                ScDataHolder.getInstance().addData("DATA_PROVIDER", provider);
                                ScDataHolder.getInstance().addData("DATA_REQUEST_OBJECT", requestObj);
                                activity.startActivity(new Intent(activity, ScLoginOtpActivity.class));
                                return;
                            } else if (error.status == ScHttpUtils.STATUS_PASSWORD_EXPIRED) {
                                ScDataHolder.getInstance().addData("DATA_TOKEN", error.token);
                                ScDataHolder.getInstance().addData("DATA_USER", error.user);
                                ScDataHolder.getInstance().addData("DATA_API_ENDPOINT", error.api_endpoint);
                                activity.startActivity(new Intent(activity, ScChangePasswordActivity.class));
                                return;
                            }
                        }
                        ScPromptUtils.showSimpleOkDialog(activity, null, ScHttpUtils.getErrorMessage(error), null);
                        if (ScBooleanUtils.isTrue(requestObj.getIsTncAgreed())) {
                            ScAnalyticsUtils.track("userSignup", provider, "fail");
                        } else {
                            ScAnalyticsUtils.track("userLogin", provider, "fail");
                        }
                    }
                }));
    }

    /**
     * Uses the DIALOG feedback mode, so scOnError only tracks the failure and posts the fail
     * event.
     */
    public static void emailSignup(ScBaseActivity activity, HashMap<String, Object> map) {
        activity.compositeDisposable.add(ScRetrofitClient
                .getDefaultClient()
                .create(ScUsersAPI.class)
                .scUsersRegister(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(activity, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScUsersLoginResponseModel model) {
                        ScAnalyticsUtils.track("userSignup", "email", "success");
                        ScUserEvent userEvent = new ScUserEvent("TYPE_LOGIN", model.user, model.token);
                        userEvent.setApiEndpoint(model.api_endpoint);
                        EventBus.getDefault().post(userEvent);
                    }

                    @Override
                    public void scOnError(Throwable throwable) {
                        ScAnalyticsUtils.track("userSignup", "email", "fail");
                        EventBus.getDefault().post(new ScUserEvent("TYPE_LOGIN_FAIL"));
                    }
                }));
    }
}
