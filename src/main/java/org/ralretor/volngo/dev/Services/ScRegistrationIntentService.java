/*
 * Background job that registers the device for push messages. It reads the current instance token
 * and, when a user is logged in, sends that token with device and screen details to the
 * push-register endpoint. It then subscribes to the topic list and broadcasts a local completion
 * signal. Work enters through enqueueWork and runs in onHandleWork. The network call runs on the
 * io scheduler with backoff retries, so the broadcast can go out before the server replies.
 */
package org.ralretor.volngo.dev.Services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.davidmoten.rx2.RetryWhen;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScSettingsAPI;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScPushRequestModel;
import org.ralretor.volngo.dev.Models.ScQBPushModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;

public class ScRegistrationIntentService extends JobIntentService {

    /**
     * Every enqueue uses this same id to identify the work to JobIntentService.
     */
    private static final int JOB_ID = 1000;

    private static final String TAG = "RegIntentService";
    /**
     * Each name here is subscribed on every run of the job.
     */
    private static final String[] TOPICS = {"global"};
    /**
     * Action string of the local broadcast sent at the end of each run; receivers register for
     * this value.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static void enqueueWork(Context context, @NonNull Intent work) {
        enqueueWork(context, ScRegistrationIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            final String token = FirebaseInstanceId.getInstance().getToken();

            // The request carries the logged-in user's id, so the token is sent only with a user;
            // topic subscription happens either way.
            if (ScConstants.isLoggedIn()) {
                sendRegistrationToServer(token);
            }

            subscribeTopics();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent after the try block, so it still goes out when reading the token or registering
        // throws an Exception.
        final Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) {

        // Two small maps, one with the environment and token and one with platform and device id,
        // wrapped together into the push model.
        HashMap<String, String> qbEnvMap = new HashMap<>();
        qbEnvMap.put("environment", getString(R.string.qb_environment).toLowerCase());
        qbEnvMap.put("client_identification_sequence", token);

        HashMap<String, String> intentButtonMap = new HashMap<>();
        intentButtonMap.put("platform", "android");
        intentButtonMap.put("udid", ScConstants.getDeviceUniqueId());

        final ScQBPushModel scQBPushModel = new ScQBPushModel(qbEnvMap, intentButtonMap);

        // Screen size in pixels from the default display, sent as decimal strings, for example
        // 1080 becomes "1080".
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        HashMap<String, String> screenMap = new HashMap<>();
        screenMap.put("screen_width", Integer.toString(display.getWidth()));
        screenMap.put("screen_height", Integer.toString(display.getHeight()));

        final ScPushRequestModel scPushRequestModel = new ScPushRequestModel(getString(R.string.package_name),
                screenMap,
                ScConstants.getLoggedInUser().user_id,
                scQBPushModel);
        
        // Failed attempts are retried with exponential backoff, first waiting BACKOFF_FIRST_DELAY
        // milliseconds, up to BACKOFF_MAX_TRIES retries; an error after that reaches scOnError,
        // which does nothing. The returned disposable is not kept.
        ScRetrofitClient.getClient().create(ScSettingsAPI.class).scPushRegister(scPushRequestModel)
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWhen.exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(null, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScGenericResponseModel model) {
                        Log.d(TAG, "onResponse: token success");
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                });
    }

    /**
     * subscribeToTopic returns without its result being awaited, so the loop ends before the
     * subscriptions are confirmed.
     */
    private void subscribeTopics() {

        final FirebaseMessaging pubSub = FirebaseMessaging.getInstance();

        for (String topic : TOPICS) {
            pubSub.subscribeToTopic(topic);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
