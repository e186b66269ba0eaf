/*
 * Handles an incoming push message: it reads the data payload, fetches the latest messages of the
 * dialog named by its "dialog_id" entry, then passes the whole payload to the notification code,
 * in that order.
 */
package org.ralretor.volngo.dev.Services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.ralretor.volngo.dev.Utils.ScMessagingMessageUtils;
import org.ralretor.volngo.dev.Utils.ScNotificationUtils;

public class ScFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        final Map<String, String> data = remoteMessage.getData();
        // Map.get gives null when the payload has no "dialog_id" key, and the value is passed on
        // unchecked.
        String dialogID = data.get("dialog_id");

        ScMessagingMessageUtils.getInstance().getLatestMessagesForDialogSync(dialogID);
        ScNotificationUtils.processNotification(ScFcmListenerService.this, data);

    }
}
