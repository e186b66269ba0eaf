// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.auth.session;

import com.quickblox.core.QBCall;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the active session (kept in memory) and tells its listeners, on the main thread, when one
 * is created or deleted.
 */
public class QBSessionManager {

    public interface QBSessionListener {
        void onSessionCreated(QBSession session);

        void onSessionUpdated(QBSessionParameters sessionParameters);

        void onSessionRestored(QBSession session);

        void onSessionExpired();

        void onProviderSessionExpired(String provider);

        void onSessionDeleted();
    }

    private static QBSessionManager instance;

    private final CopyOnWriteArrayList<QBSessionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile QBSession activeSession;

    public static synchronized QBSessionManager getInstance() {
        if (instance == null) {
            instance = new QBSessionManager();
        }
        return instance;
    }

    public QBSession getActiveSession() {
        return activeSession;
    }

    public boolean isValidActiveSession() {
        QBSession session = activeSession;
        return session != null && session.getToken() != null;
    }

    /** Called by the sign-in requests; null deletes the session. */
    public void setActiveSession(final QBSession session) {
        this.activeSession = session;
        for (final QBSessionListener listener : listeners) {
            QBCall.runOnMain(() -> {
                if (session != null) {
                    listener.onSessionCreated(session);
                } else {
                    listener.onSessionDeleted();
                }
            });
        }
    }

    public void addListener(QBSessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(QBSessionListener listener) {
        listeners.remove(listener);
    }
}
