/*
 * Follows connectivity changes. On each connectivity broadcast it updates the shared connected
 * flag in ScNetworkUtils and posts a matching ScNetworkEvent on the default EventBus.
 */
package org.ralretor.volngo.dev.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Events.ScNetworkEvent;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;

public class ScNetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) return;
        // Skips the sticky broadcast replayed at registration, so events come only from changes
        // after the receiver is set up.
        if (isInitialStickyBroadcast()) return;
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // Only a fully CONNECTED or DISCONNECTED state changes the flag. Intermediate states such
        // as CONNECTING, or a missing NetworkInfo, leave the flag as it is and post nothing.
        if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            ScNetworkUtils.getInstance().setConnected(true);
            EventBus.getDefault().post(new ScNetworkEvent("NETWORK_CONNECTED"));
        } else if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
            ScNetworkUtils.getInstance().setConnected(false);
            EventBus.getDefault().post(new ScNetworkEvent("NETWORK_DISCONNECTED"));
        }
    }
}
