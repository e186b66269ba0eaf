/*
 * Tracks whether any activity of the app is on screen by counting start and stop callbacks across
 * all activities. The app is visible while starts outnumber stops, and a static flag turns changes
 * in that count into single foreground and background transitions. On foreground it posts a sticky
 * lifecycle event and starts the "AppRun" analytics timer. On background it tracks "AppRun",
 * clears the new-download flag and sets wasInBackground.
 */
package org.ralretor.volngo.dev.Utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Enums.ScLifecycleEventEnum;
import org.ralretor.volngo.dev.Events.ScLifecycleEvent;

public class ScLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Set on the first move to the background; nothing in this class clears it again.
     */
    public static boolean wasInBackground;

    /**
     * The counters and flag are static, so every registered instance shares one count.
     */
    private static int started;
    private static int stopped;
    private static boolean isRalreTorVisible;

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    public void onActivityStarted(Activity activity) {
        // When switching screens, the new activity starts before the old one stops, so starts stay
        // ahead of stops. For example, 2 started against 1 stopped is still visible, and no
        // background/foreground pair fires.
        started++;

        if (isFromBackgroundToForeground()) {
            isRalreTorVisible = true;
            onApplicationForegrounded();
        }
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {
        stopped++;

        if (isFromForegroundToBackground()) {
            isRalreTorVisible = false;
            onApplicationBackgrounded();
            wasInBackground = true;
        }
    }

    private void onApplicationForegrounded() {
        // Sticky, so a subscriber that registers later still receives the latest foreground event.
        EventBus.getDefault().postSticky(new ScLifecycleEvent(ScLifecycleEventEnum.FOREGROUNDED, "MAIN_ACTIVITY"));
        ScAnalyticsUtils.timeEvent("AppRun");
    }

    private void onApplicationBackgrounded() {
        // Records the "AppRun" event whose timer began when the app came to the foreground.
        ScAnalyticsUtils.track("AppRun");
        setNotNewDownload();
    }

    private void setNotNewDownload() {
        String isNewDownload = ScConstants.getNewDownload();
        // Changes only a stored "Y", in any case, to "N"; a null or other value is left as it is.
        if (isNewDownload != null && isNewDownload.equalsIgnoreCase("Y")) {
            ScConstants.setNewDownload("N");
        }
    }

    /**
     * The flag check means the foreground transition runs once per visible spell, not once per
     * started activity.
     */
    private static boolean isFromBackgroundToForeground() {
        return !isRalreTorVisible && isApplicationVisible();
    }

    private static boolean isFromForegroundToBackground() {
        return isRalreTorVisible && !isApplicationVisible();
    }

    public static boolean isApplicationVisible() {
        return started > stopped;
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onActivityDestroyed(Activity activity) {

    }
}
