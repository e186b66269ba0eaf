/*
 * Records which app a job is shared to. sendChooserIntent registers a fresh receiver, builds a
 * broadcast PendingIntent carrying the job's id, its tags and a token, and opens the system
 * chooser with it. When the user picks a target, the chooser fires that broadcast with the chosen
 * component, and onReceive reports it to analytics. LOCK and the static lastRegisteredReceiver
 * keep at most one receiver registered across calls.
 */
package org.ralretor.volngo.dev.Receivers;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Build;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScAnalyticsUtils;
import org.ralretor.volngo.dev.Utils.ScDataUtils;

public class ScShareReceiver extends BroadcastReceiver {
    private static final Object LOCK = new Object();
    private static final String EXTRA_RECEIVER_TOKEN = "EXTRA_RECEIVER_TOKEN";
    private static final String EXTRA_RECEIVER_JOB_ID = "EXTRA_RECEIVER_JOB_ID";
    private static final String EXTRA_RECEIVER_JOB_CAUSES = "EXTRA_RECEIVER_JOB_CAUSES";
    private static final String EXTRA_RECEIVER_JOB_ROLES = "EXTRA_RECEIVER_JOB_ROLES";
    private static final String EXTRA_RECEIVER_JOB_RECIPIENTS = "EXTRA_RECEIVER_JOB_RECIPIENTS";
    private static String shareReceiveAction;
    private static ScShareReceiver lastRegisteredReceiver;

    /**
     * The form of Intent.createChooser that takes a callback exists only from API 22, and this
     * reports whether the device has it.
     */
    @TargetApi(22)
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 22;
    }

    @TargetApi(22)
    public static void sendChooserIntent(Context context, Intent shareIntent, ScJobModel activeJob) {
        synchronized (LOCK) {
            if (shareReceiveAction == null) {
                // Built once per process from the package name, a slash, the fully qualified class
                // name and "_ACTION", so the action belongs to this app and class.
                shareReceiveAction = context.getPackageName() + "/" + ScShareReceiver.class.getName() + "_ACTION";
            }
            Context applicationContext = context.getApplicationContext();
            // Unregisters the receiver of an earlier share whose callback never arrived, so only
            // the newest instance stays registered.
            if (lastRegisteredReceiver != null) {
                applicationContext.unregisterReceiver(lastRegisteredReceiver);
            }
            lastRegisteredReceiver = new ScShareReceiver();
            // Registered on the application context so that it outlives the activity that opened
            // the chooser.
            applicationContext.registerReceiver(lastRegisteredReceiver, new IntentFilter(shareReceiveAction));
        }
        Intent receiverIntent = new Intent(shareReceiveAction);
        receiverIntent.setPackage(context.getPackageName());
        // The new instance's hashCode serves as a token, and onReceive compares it with its own.
        receiverIntent.putExtra(EXTRA_RECEIVER_TOKEN, lastRegisteredReceiver.hashCode());
        receiverIntent.putExtra(EXTRA_RECEIVER_JOB_ID, activeJob.id);
        receiverIntent.putExtra(EXTRA_RECEIVER_JOB_CAUSES, activeJob.tags_causes);
        receiverIntent.putExtra(EXTRA_RECEIVER_JOB_ROLES, activeJob.tags_roles);
        receiverIntent.putExtra(EXTRA_RECEIVER_JOB_RECIPIENTS, activeJob.tags_recipients);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the broadcast carries the latest job and token.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        IntentSender intentSender = pendingIntent != null ? pendingIntent.getIntentSender() : null;
        if (intentSender != null) {
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.COMMON_SHARE), intentSender));
        } else {
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.COMMON_SHARE)));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (LOCK) {
            // Drops callbacks that reach any instance but the newest, and the newest unregisters
            // itself, so it handles at most one callback.
            if (lastRegisteredReceiver != this) return;
            context.getApplicationContext().unregisterReceiver(lastRegisteredReceiver);
            lastRegisteredReceiver = null;
        }
        if (intent.hasExtra(EXTRA_RECEIVER_TOKEN) && intent.getIntExtra(EXTRA_RECEIVER_TOKEN, 0) == hashCode()) {
            // Falls back to 0 when the job id extra is absent.
            int job_id = intent.getIntExtra(EXTRA_RECEIVER_JOB_ID, 0);
            ArrayList<String> job_causes = intent.getStringArrayListExtra(EXTRA_RECEIVER_JOB_CAUSES);
            ArrayList<String> job_roles = intent.getStringArrayListExtra(EXTRA_RECEIVER_JOB_ROLES);
            ArrayList<String> job_recipients = intent.getStringArrayListExtra(EXTRA_RECEIVER_JOB_RECIPIENTS);
            ComponentName component_name = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            // A missing chosen component is tracked as "na". Otherwise ScDataUtils turns its
            // package name into a label.
            ScAnalyticsUtils.track("shareJob", "job", (component_name != null) ? ScDataUtils.getInstance().getPropLabelFromPackageName(component_name.getPackageName()) : "na", job_id, job_causes, job_roles, job_recipients);
        }
    }
}
