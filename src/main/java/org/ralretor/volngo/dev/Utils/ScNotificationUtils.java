/*
 * Turns push payloads into Android notifications that open ScMainActivity, with an intent action
 * and extras telling it what to show. processNotification chooses the kind. A non-empty dialog id
 * means a chat message; otherwise a known action value means a QR, NGO search or job search
 * notice; otherwise the notice is generic. Every kind ends in showNotification, which builds and
 * posts the notification on one shared channel. buildNotificationMessageFromQBChatMessage
 * separately formats chat text with the sender's cached name.
 */
package org.ralretor.volngo.dev.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.quickblox.chat.model.QBChatMessage;

import java.util.Map;

import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;

public class ScNotificationUtils {

    /**
     * Keys read from the push data map; the INTENT_ constants below are what ScMainActivity
     * receives.
     */
    public static final String DATA_KEY_DIALOG_ID = "dialog_id";
    public static final String DATA_KEY_ACTION = "action";
    public static final String DATA_KEY_DATA_ID = "dataId";
    public static final String DATA_KEY_MESSAGE = "message";

    public static final String INTENT_ACTION_OPEN_DIALOG = "OPEN_DIALOG";
    public static final String INTENT_ACTION_OPEN_QR_CODE = "OPEN_QR_CODE";
    public static final String INTENT_ACTION_OPEN_SEARCH_NGO = "OPEN_SEARCH_NGO";
    public static final String INTENT_ACTION_OPEN_SEARCH_JOB = "OPEN_SEARCH_JOB";

    public static final String INTENT_EXTRA_DIALOG_ID = "DIALOG_ID";
    public static final String INTENT_EXTRA_DATA_ID = "DATA_ID";

    /**
     * Action values accepted in the payload.
     */
    private static final String DATA_ACTION_QR_CODE = "qrcode";
    private static final String DATA_ACTION_SEARCH_NGO = "searchNgo";
    private static final String DATA_ACTION_SEARCH_JOB = "searchJob";

    /**
     * Prefixes the body with the sender's cached full name when there is one: a body "hi" from a
     * cached user named X gives "X: hi", while an unknown sender gives just "hi".
     */
    public static String buildNotificationMessageFromQBChatMessage(QBChatMessage qbMessage) {

        String userFullName = "";
        ScUserModel userModel = ScMessagingUserUtils.getInstance().getUserById(qbMessage.getSenderId());
        if ((userModel != null) && !TextUtils.isEmpty(userModel.full_name)) {
            userFullName = userModel.full_name;
        }

        String messageText = qbMessage.getBody();
        if (!TextUtils.isEmpty(userFullName)) {
            messageText = userFullName + ": " + messageText;
        }

        return messageText;
    }

    public static void processNotification(Context context, Map<String, String> data) {

        String dialogId = data.get(DATA_KEY_DIALOG_ID);
        String action = data.get(DATA_KEY_ACTION);
        String message = data.get(DATA_KEY_MESSAGE);
        String dataId = data.get(DATA_KEY_DATA_ID);

        // A dialog id takes priority, so a payload carrying both dialog_id and action is shown as
        // a chat message.
        if (!TextUtils.isEmpty(dialogId)) {
            //Messaging Notification

            ScNotificationUtils.showMessagingNotification(context, dialogId, message);

        } else if (!TextUtils.isEmpty(action)) {
            //Actions Notification
            switch (action) {
                // An action outside these three matches no case, so nothing is posted for it; only
                // an absent or empty action reaches the generic branch.
                case DATA_ACTION_QR_CODE:
                    ScNotificationUtils.showQRNotification(context, message);
                    break;
                case DATA_ACTION_SEARCH_NGO:
                    ScNotificationUtils.showSearchNgoNotification(context, message, dataId);
                    break;
                case DATA_ACTION_SEARCH_JOB:
                    ScNotificationUtils.showSearchJobNotification(context, message, dataId);
                    break;
            }
        } else {
            //Generic Notification
            ScNotificationUtils.showGenericNotification(context, message);
        }
    }

    public static void showGenericNotification(Context context, String message) {

        showNotification(context,
                new Intent(context, ScMainActivity.class),
                context.getString(R.string.HOME_SOCIAL_CAREER),
                message);
    }

    /**
     * Does nothing when no user is logged in. The title is the dialog's name when the dialog is
     * known locally or is the support dialog, and otherwise the app name.
     */
    public static void showMessagingNotification(Context context, String dialogId, String message) {

        if (!ScConstants.isLoggedIn()) {
            return;
        }

        Intent openDialogIntent = new Intent(context, ScMainActivity.class);
        openDialogIntent.setAction(INTENT_ACTION_OPEN_DIALOG);
        openDialogIntent.putExtra(INTENT_EXTRA_DIALOG_ID, dialogId);

        String dialogName = "";
        if (ScMessagingDialogUtils.getInstance().hasDialogWithId(dialogId)
        || ScMessagingDialogUtils.getInstance().isCSDialogId(dialogId)) {
            //Known dialog or CS dialog
            dialogName = ScMessagingDialogUtils.getInstance().getDialogName(dialogId);
        }

        if (TextUtils.isEmpty(dialogName)) {
            //Fall back to the app name
            dialogName = context.getString(R.string.HOME_SOCIAL_CAREER);
        }

        showNotification(context, openDialogIntent, dialogName, message);
    }

    /**
     * Also requires a logged-in user, while the two search notifications below do not check login.
     */
    public static void showQRNotification(Context context, String message) {


        if (!ScConstants.isLoggedIn()) {
            return;
        }

        Intent openQRCodeIntent = new Intent(context, ScMainActivity.class);
        openQRCodeIntent.setAction(INTENT_ACTION_OPEN_QR_CODE);

        showNotification(context,
                openQRCodeIntent,
                context.getString(R.string.HOME_SOCIAL_CAREER),
                message);
    }

    /**
     * The data id is passed as an extra as given, so a payload without dataId yields a null extra.
     */
    public static void showSearchNgoNotification(Context context, String message, String dataId) {

        Intent openSearchNgoIntent = new Intent(context, ScMainActivity.class);
        openSearchNgoIntent.setAction(INTENT_ACTION_OPEN_SEARCH_NGO);
        openSearchNgoIntent.putExtra(INTENT_EXTRA_DATA_ID, dataId);

        showNotification(context,
                openSearchNgoIntent,
                context.getString(R.string.HOME_SOCIAL_CAREER),
                message);
    }

    public static void showSearchJobNotification(Context context, String message, String dataId) {

        Intent openSearchJobIntent = new Intent(context, ScMainActivity.class);
        openSearchJobIntent.setAction(INTENT_ACTION_OPEN_SEARCH_JOB);
        openSearchJobIntent.putExtra(INTENT_EXTRA_DATA_ID, dataId);

        showNotification(context,
                openSearchJobIntent,
                context.getString(R.string.HOME_SOCIAL_CAREER),
                message);
    }

    /**
     * Posts one notification. The current time in milliseconds, cast to int, serves as both the
     * notification id and the PendingIntent request code. Each notification therefore gets its own
     * PendingIntent, and FLAG_UPDATE_CURRENT does not overwrite the extras of earlier ones. Two
     * posts in the same millisecond share an id, and the later one replaces the earlier.
     */
    private static void showNotification(Context context, Intent pendingIntent, String title, String message) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without the notification service nothing is posted.
        if (notificationManager == null) {
            return;
        }

        int notificationId = (int) System.currentTimeMillis();
        String channelId = "channel-01";

        // Channels are required from Android 8.0 (API 26); the same channel id is registered on
        // every call, and Android keeps one channel per id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Main Channel",
                    NotificationManager.IMPORTANCE_HIGH
            );

            notificationManager.createNotificationChannel(channel);
        }

        // CLEAR_TOP clears any activities above an existing ScMainActivity in its task when the
        // notification is tapped.
        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, notificationId,
                pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Maximum priority applies on versions without channels, where the channel importance has
        // no effect. BigTextStyle lets long messages expand, and auto-cancel dismisses the
        // notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(R.drawable.sc_notification_icon_v2)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.launcher_icon))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(intent);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
