// Stand-in for Firebase Crashlytics (FirebaseCrashlytics), written for this project from the app's
// calls.
package com.google.firebase.crashlytics;

/**
 * Crash reporting without the reporting: the app's calls (log lines, exceptions, the user id, the
 * collection switch) are taken, and nothing is sent.
 */
public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }

    public void setUserId(String identifier) {
    }
}
