/*
 * Broadcast receiver whose onReceive takes no action on any intent it gets.
 */
package org.ralretor.volngo.dev.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScSystemBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
