// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBSystemMessageListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of system messages. The app sends none, so the stand-in has none to deliver.
 */
public class QBSystemMessagesManager {

    private final CopyOnWriteArrayList<QBSystemMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addSystemMessageListener(QBSystemMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSystemMessageListener(QBSystemMessageListener listener) {
        listeners.remove(listener);
    }
}
