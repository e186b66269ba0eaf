/*
 * Reacts to a refreshed push token by queuing the registration job, which reads the new token and
 * sends it on. A failure to queue is printed and reported to the crash reporter.
 */
package org.ralretor.volngo.dev.Services;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

import org.acra.ACRA;

public class ScInstanceIDListenerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        try {
            final Intent intent = new Intent(this, ScRegistrationIntentService.class);
            ScRegistrationIntentService.enqueueWork(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleException(e);
        }
    }
}
