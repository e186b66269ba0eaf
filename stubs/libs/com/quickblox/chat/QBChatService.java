// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quickblox.auth.session.QBSession;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBMessageStatusListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBCall;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBHttp;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat connection. There is no XMPP server: login opens a session on the chat server
 * (POST /session with the user's id and password), and while logged in a background thread asks
 * the server for the user's new events (GET /chat/events?after=N) every second and hands them to
 * the listeners on the main thread: messages to the incoming-messages listeners and to the
 * listeners of their dialog, read marks to the message-status listeners. The poll interval can be
 * set with the system property "quickblox.chat.poll.ms".
 */
public class QBChatService {

    /** Options of the chat connection; the stand-in keeps them but has no socket to apply them to. */
    public static class ConfigurationBuilder {
        /**
         * This stub stores these options but never reads them, unlike the SDK, which applies them
         * to its XMPP connection.
         */
        private int socketTimeout;
        private boolean useTls;
        private boolean keepAlive;
        private boolean autojoinEnabled;
        private boolean autoMarkDelivered;
        private boolean reconnectionAllowed;
        private boolean allowListenNetwork;

        public ConfigurationBuilder setSocketTimeout(int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        public ConfigurationBuilder setUseTls(boolean useTls) {
            this.useTls = useTls;
            return this;
        }

        public ConfigurationBuilder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public ConfigurationBuilder setAutojoinEnabled(boolean autojoinEnabled) {
            this.autojoinEnabled = autojoinEnabled;
            return this;
        }

        public ConfigurationBuilder setAutoMarkDelivered(boolean autoMarkDelivered) {
            this.autoMarkDelivered = autoMarkDelivered;
            return this;
        }

        public ConfigurationBuilder setReconnectionAllowed(boolean reconnectionAllowed) {
            this.reconnectionAllowed = reconnectionAllowed;
            return this;
        }

        public ConfigurationBuilder setAllowListenNetwork(boolean allowListenNetwork) {
            this.allowListenNetwork = allowListenNetwork;
            return this;
        }
    }

    private static QBChatService instance;
    private static ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
    /**
     * Kept but never read in this stub. The SDK uses these two settings for its debug logging and
     * as the reply timeout of its XMPP packets.
     */
    private static boolean debugEnabled;
    private static int defaultPacketReplyTimeout = 15000;

    private final QBIncomingMessagesManager incomingMessagesManager = new QBIncomingMessagesManager();
    private final QBSystemMessagesManager systemMessagesManager = new QBSystemMessagesManager();
    private final QBMessageStatusesManager messageStatusesManager = new QBMessageStatusesManager();
    /**
     * This stub only adds and removes these listeners and never calls any of them. The SDK, by
     * contrast, reports its XMPP connection's connects, reconnects and closures to them.
     */
    private final CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final Map<String, CopyOnWriteArrayList<QBChatDialogMessageListener>> dialogListeners = new ConcurrentHashMap<>();
    private final Object pollLock = new Object();

    /**
     * Kept but never read in this stub. The SDK turns on XMPP stream management with it.
     */
    private boolean useStreamManagement;
    private volatile QBUser user;
    private volatile String token;
    private volatile Thread poller;
    private long lastEvent;

    public static synchronized QBChatService getInstance() {
        if (instance == null) {
            instance = new QBChatService();
        }
        return instance;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setConfigurationBuilder(ConfigurationBuilder builder) {
        configurationBuilder = builder;
    }

    public static void setDefaultPacketReplyTimeout(int timeout) {
        defaultPacketReplyTimeout = timeout;
    }

    public void setUseStreamManagement(boolean useStreamManagement) {
        this.useStreamManagement = useStreamManagement;
    }

    public QBIncomingMessagesManager getIncomingMessagesManager() {
        return incomingMessagesManager;
    }

    public QBSystemMessagesManager getSystemMessagesManager() {
        return systemMessagesManager;
    }

    public QBMessageStatusesManager getMessageStatusesManager() {
        return messageStatusesManager;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * True from a successful login until logout, even while every poll fails to reach the server.
     * In the SDK it follows the state of the XMPP connection instead.
     */
    public boolean isLoggedIn() {
        return token != null;
    }

    /** The token of the chat session, or null when logged out. */
    public String getToken() {
        return token;
    }

    public QBUser getUser() {
        return user;
    }

    /**
     * Logs the user (its id and password) into the chat. A second login while logged in fails
     * with "You have already logged in chat".
     */
    public void login(final QBUser user, QBEntityCallback<Void> callback) {
        new QBCall<Void>(() -> {
            if (isLoggedIn()) {
                throw new QBResponseException("You have already logged in chat");
            }
            JsonObject body = new JsonObject();
            body.addProperty("user_id", user.getId());
            body.addProperty("password", user.getPassword());
            JsonObject answer = QBHttp.request("POST", "/session", null, body, null).getAsJsonObject();

            String newToken = answer.get("token").getAsString();
            synchronized (pollLock) {
                lastEvent = answer.get("last_event").getAsLong();
            }
            this.user = user;
            this.token = newToken;
            if (!QBSessionManager.getInstance().isValidActiveSession()) {
                QBSessionManager.getInstance().setActiveSession(new QBSession(newToken, user.getId()));
            }
            startPolling();
            return null;
        }).performAsync(callback);
    }

    public void logout() {
        token = null;
        user = null;
        stopPolling();
    }

    /** Logs out and drops this instance, so the next getInstance() starts afresh. */
    public void destroy() {
        logout();
        synchronized (QBChatService.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    // Dialog listeners (QBChatDialog.addMessageListener) _________________________

    public void addDialogMessageListener(String dialogId, QBChatDialogMessageListener listener) {
        CopyOnWriteArrayList<QBChatDialogMessageListener> listeners =
                dialogListeners.computeIfAbsent(dialogId, id -> new CopyOnWriteArrayList<>());
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDialogMessageListener(String dialogId, QBChatDialogMessageListener listener) {
        List<QBChatDialogMessageListener> listeners = dialogListeners.get(dialogId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    // Events _________________________________________________________________

    /** Asks the poller to fetch the events now, e.g. after a message has been sent. */
    public void pollSoon() {
        synchronized (pollLock) {
            pollLock.notifyAll();
        }
    }

    private synchronized void startPolling() {
        if (poller != null) {
            return;
        }
        final long interval = Long.getLong("quickblox.chat.poll.ms", 1000L);
        Thread thread = new Thread(() -> {
            while (poller == Thread.currentThread() && isLoggedIn()) {
                fetchEvents();
                synchronized (pollLock) {
                    try {
                        pollLock.wait(interval);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "qb-chat-events");
        thread.setDaemon(true);
        poller = thread;
        thread.start();
    }

    private synchronized void stopPolling() {
        Thread thread = poller;
        poller = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void fetchEvents() {
        String currentToken = token;
        if (currentToken == null) {
            return;
        }
        JsonObject answer;
        long after;
        synchronized (pollLock) {
            after = lastEvent;
        }
        try {
            answer = QBHttp.request("GET", "/chat/events", Collections.singletonMap("after", Long.toString(after)),
                                    null, currentToken).getAsJsonObject();
        } catch (QBResponseException e) {
            // The server is out of reach for now; the next poll asks again.
            return;
        }
        synchronized (pollLock) {
            if (lastEvent != after) {
                return;
            }
            lastEvent = answer.get("last_event").getAsLong();
        }
        for (JsonElement item : answer.getAsJsonArray("items")) {
            final JsonObject event = item.getAsJsonObject();
            QBCall.runOnMain(() -> deliver(event));
        }
    }

    private void deliver(JsonObject event) {
        if (!isLoggedIn()) {
            return;
        }
        String dialogId = event.get("chat_dialog_id").getAsString();
        switch (event.get("kind").getAsString()) {
            case "message": {
                JsonObject message = event.getAsJsonObject("message");
                Integer senderId = message.get("sender_id").getAsInt();
                for (QBChatDialogMessageListener listener : incomingMessagesManager.getListeners()) {
                    listener.processMessage(dialogId, QBHttp.GSON.fromJson(message, QBChatMessage.class), senderId);
                }
                List<QBChatDialogMessageListener> listeners = dialogListeners.get(dialogId);
                if (listeners != null) {
                    for (QBChatDialogMessageListener listener : listeners) {
                        listener.processMessage(dialogId, QBHttp.GSON.fromJson(message, QBChatMessage.class), senderId);
                    }
                }
                break;
            }
            case "read": {
                String messageId = event.get("message_id").getAsString();
                Integer userId = event.get("user_id").getAsInt();
                for (QBMessageStatusListener listener : messageStatusesManager.getListeners()) {
                    listener.processMessageRead(messageId, dialogId, userId);
                }
                break;
            }
            default:
                break;
        }
    }
}
