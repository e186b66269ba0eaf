// Stand-in for Firebase Crashlytics (FirebaseCrashlytics), written for this project from the app's
// calls.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Crash reporting without the reporting: what the app hands over (log lines, exceptions, the user
 * id) is kept in memory, and nothing is sent.
 */
public class FirebaseCrashlytics {
    private static final int MAX_KEPT = 200;
    private static FirebaseCrashlytics instance;

    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private boolean collectionEnabled;
    private String userId = "";

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void log(String message) {
        keep(logs, message);
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable != null) {
            keep(exceptions, throwable);
        }
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(exceptions);
    }

    public synchronized String getUserId() {
        return userId;
    }

    private static <T> void keep(List<T> list, T item) {
        if (list.size() >= MAX_KEPT) {
            list.remove(0);
        }
        list.add(item);
    }
}
