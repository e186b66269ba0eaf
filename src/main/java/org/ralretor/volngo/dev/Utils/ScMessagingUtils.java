/*
 * Configures the QuickBlox SDK and its chat service, and keeps its own record of each listener it
 * registers with the SDK so they can be removed in one call. initializeQuickblox must run before
 * isQuickbloxLoggedIn can return true, since only it sets the initialized flag. Each add method
 * removes the listener first and then registers it, so adding the same listener twice leaves one
 * registration. removeAllListeners and destroy walk only the recorded lists, so listeners attached
 * to the SDK by other code are left in place.
 */
package org.ralretor.volngo.dev.Utils;

import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBIncomingMessagesManager;
import com.quickblox.chat.QBMessageStatusesManager;
import com.quickblox.chat.QBSystemMessagesManager;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBMessageStatusListener;
import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.core.LogLevel;
import com.quickblox.core.ServiceZone;
import com.quickblox.core.StoringMechanism;

import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionListener;
import org.ralretor.volngo.dev.ScApplication;

public class ScMessagingUtils {

  /**
   * Lazily created singleton; getInstance is synchronized so that concurrent first calls share one
   * instance.
   */
  private static ScMessagingUtils instance;

  public static synchronized ScMessagingUtils getInstance() {

    if (instance == null) {
      instance = new ScMessagingUtils();
    }

    return instance;
  }

  /**
   * Set only by initializeQuickblox and never cleared, including by destroy.
   */
  private boolean isInitialized;
  /**
   * These lists mirror what this class has registered with the SDK. Each add or remove changes the
   * list and the SDK together, and removeAllListeners walks these lists.
   */
  private ArrayList<ConnectionListener> connectionListeners = new ArrayList<>();
  private ArrayList<QBChatDialogMessageListener> incomingMessagesListeners = new ArrayList<>();
  private ArrayList<QBSystemMessageListener> systemMessagesListeners = new ArrayList<>();
  private ArrayList<QBMessageStatusListener> messagesStatusesListeners = new ArrayList<>();
  private ArrayList<QBSessionManager.QBSessionListener> sessionListeners = new ArrayList<>();

  /**
   * Applies settings in this order: secured storing mechanism, the app credentials from
   * ScConstants, the account key, automatic session creation, push notifications and silent
   * logging.
   */
  public void initializeQuickblox() {

    // Security and data persistence
    QBSettings.getInstance()
              .setStoringMehanism(StoringMechanism.SECURED);

    //Credentials
    QBSettings.getInstance()
              .init(ScApplication.getInstance(),
                    ScConstants.getQbAppId(),
                    ScConstants.getQbAuthKey(),
                    ScConstants.getQbAuthSecret());
    QBSettings.getInstance()
              .setAccountKey(ScConstants.getQbAccountKey());

    // Lets the SDK create sessions by itself rather than needing an explicit session call.
    QBSettings.getInstance()
              .setAutoCreateSession(true);
    QBSettings.getInstance()
              .setEnablePushNotification(true);

    QBSettings.getInstance()
              .setLogLevel(LogLevel.NOTHING);

    this.isInitialized = true;
  }

  /**
   * Points both the REST and the chat hosts at the given endpoints, always under the production
   * zone.
   */
  public void setEndpoints(String apiEndpoint, String chatEndpoint) {

    QBSettings.getInstance().setEndpoints(apiEndpoint, chatEndpoint, ServiceZone.PRODUCTION);
    QBSettings.getInstance().setZone(ServiceZone.PRODUCTION);
  }

  /**
   * Applies process-wide chat service settings: debug off, the connection configuration from
   * buildChatConfigs, stream management on, and a packet reply timeout of 30 * 1000 = 30000 ms,
   * that is 30 seconds.
   */
  public void initializeChatService() {

    // Disabling Debug mode
    QBChatService.setDebugEnabled(false);

    // QBChatService configuration
    QBChatService.setConfigurationBuilder(buildChatConfigs());

    QBChatService.getInstance().setUseStreamManagement(true);
    QBChatService.setDefaultPacketReplyTimeout(30 * 1000);
  }

  /**
   * True only when this class has initialized the SDK, the chat service reports a logged-in user
   * and the session manager holds a valid active session. The flag is tested first, so the SDK
   * singletons are not queried before initialization.
   */
  public boolean isQuickbloxLoggedIn() {

    return this.isInitialized
                   && QBChatService.getInstance().isLoggedIn()
                   && QBSessionManager.getInstance().isValidActiveSession();
  }

  /**
   * Connection settings: TLS, keep-alive, reconnection and network listening on, automatic room
   * joining off, incoming messages marked delivered automatically, and socket timeout set to 0.
   */
  private QBChatService.ConfigurationBuilder buildChatConfigs() {

    QBChatService.ConfigurationBuilder configsChatService = new QBChatService.ConfigurationBuilder();
    configsChatService.setSocketTimeout(0);
    configsChatService.setUseTls(true);
    configsChatService.setKeepAlive(true);
    configsChatService.setAutojoinEnabled(false);
    configsChatService.setAutoMarkDelivered(true);
    configsChatService.setReconnectionAllowed(true);
    configsChatService.setAllowListenNetwork(true);

    return configsChatService;
  }

  /**
   * Removing first makes a repeated add leave one entry: the listener is unregistered and then
   * registered again.
   */
  public void addConnectionListener(ConnectionListener listener) {

    this.removeConnectionListener(listener);

    this.connectionListeners.add(listener);
    QBChatService.getInstance().addConnectionListener(listener);
  }

  /**
   * Only listeners recorded by this class are removed from the SDK; an unknown listener is
   * ignored.
   */
  public void removeConnectionListener(ConnectionListener listener) {

    if (this.connectionListeners.contains(listener)) {

      this.connectionListeners.remove(listener);
      QBChatService.getInstance().removeConnectionListener(listener);
    }
  }

  /**
   * When the chat service has no incoming messages manager, the listener is neither recorded nor
   * registered, so it has to be added again once a manager exists.
   */
  public void addIncomingMessageListener(QBChatDialogMessageListener listener) {

    QBIncomingMessagesManager incomingMessagesManager =  QBChatService.getInstance().getIncomingMessagesManager();

    this.removeIncomingMessageListener(listener);
    if (!this.incomingMessagesListeners.contains(listener)
        && (incomingMessagesManager != null)) {

      this.incomingMessagesListeners.add(listener);
      incomingMessagesManager.addDialogMessageListener(listener);
    }
  }

  /**
   * Mirrors the add: with no manager nothing is removed, and a recorded listener stays recorded.
   */
  public void removeIncomingMessageListener(QBChatDialogMessageListener listener) {

    QBIncomingMessagesManager incomingMessagesManager =  QBChatService.getInstance().getIncomingMessagesManager();

    if (this.incomingMessagesListeners.contains(listener)
        && (incomingMessagesManager != null)) {

      this.incomingMessagesListeners.remove(listener);
      incomingMessagesManager.removeDialogMessageListrener(listener);
    }
  }

  /**
   * Same pattern as addIncomingMessageListener, applied to system messages.
   */
  public void addSystemMessageListener(QBSystemMessageListener listener) {

    QBSystemMessagesManager systemMessagesManager =  QBChatService.getInstance().getSystemMessagesManager();

    this.removeSystemMessageListener(listener);
    if (!this.systemMessagesListeners.contains(listener)
        && (systemMessagesManager != null)) {

      this.systemMessagesListeners.add(listener);
      systemMessagesManager.addSystemMessageListener(listener);
    }
  }

  public void removeSystemMessageListener(QBSystemMessageListener listener) {

    QBSystemMessagesManager systemMessagesManager =  QBChatService.getInstance().getSystemMessagesManager();

    if (this.systemMessagesListeners.contains(listener)
        && (systemMessagesManager != null)) {

      this.systemMessagesListeners.remove(listener);
      systemMessagesManager.removeSystemMessageListener(listener);
    }
  }

  /**
   * Same pattern, applied to message status events.
   */
  public void addMessageStatusesListener(QBMessageStatusListener listener) {

    QBMessageStatusesManager messageStatusesManager =  QBChatService.getInstance().getMessageStatusesManager();

    this.removeMessageStatusesListener(listener);
    if (!this.messagesStatusesListeners.contains(listener)
        && (messageStatusesManager != null)) {

      this.messagesStatusesListeners.add(listener);
      messageStatusesManager.addMessageStatusListener(listener);
    }
  }

  public void removeMessageStatusesListener(QBMessageStatusListener listener) {

    QBMessageStatusesManager messageStatusesManager =  QBChatService.getInstance().getMessageStatusesManager();

    if (this.messagesStatusesListeners.contains(listener)
        && (messageStatusesManager != null)) {

      this.messagesStatusesListeners.remove(listener);
      messageStatusesManager.removeMessageStatusListener(listener);
    }
  }

  /**
   * Same pattern, applied to session events through the session manager singleton.
   */
  public void addSessionListener(QBSessionManager.QBSessionListener listener) {

    QBSessionManager sessionManager =  QBSessionManager.getInstance();

    this.removeSessionListener(listener);
    if (!this.sessionListeners.contains(listener)
        && (sessionManager != null)) {

      this.sessionListeners.add(listener);
      sessionManager.addListener(listener);
    }
  }

  public void removeSessionListener(QBSessionManager.QBSessionListener listener) {

    QBSessionManager sessionManager =  QBSessionManager.getInstance();

    if (this.sessionListeners.contains(listener)
        && (sessionManager != null)) {

      this.sessionListeners.remove(listener);
      sessionManager.removeListener(listener);
    }
  }

  public void removeAllListeners() {

    // Iterate over copies, since each removal shrinks the list
    for (ConnectionListener listener : new ArrayList<>(this.connectionListeners)) {
      this.removeConnectionListener(listener);
    }

    for (QBChatDialogMessageListener listener : new ArrayList<>(this.incomingMessagesListeners)) {
      this.removeIncomingMessageListener(listener);
    }

    for (QBSystemMessageListener listener : new ArrayList<>(this.systemMessagesListeners)) {
      this.removeSystemMessageListener(listener);
    }

    for (QBMessageStatusListener listener : new ArrayList<>(this.messagesStatusesListeners)) {
      this.removeMessageStatusesListener(listener);
    }

    for (QBSessionManager.QBSessionListener listener : new ArrayList<>(this.sessionListeners)) {
      this.removeSessionListener(listener);
    }
  }

  /**
   * Unregisters every recorded listener before destroying the chat service, so none of them stays
   * attached; the initialized flag keeps its value.
   */
  public void destroy() {

    this.removeAllListeners();

    QBChatService.getInstance().destroy();
  }
}
