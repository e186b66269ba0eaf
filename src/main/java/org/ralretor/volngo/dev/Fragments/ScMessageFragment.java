/*
 * Shows the logged-in user's chat dialogs, keeps a messaging session alive, and turns incoming
 * messages, pushes and EventBus events into list, badge and notification updates. setUpLayout
 * (from onCreateView) builds the list and search box, then calls setUpMessaging, which fetches a
 * session token from the server, signs in through QuickBlox REST and then logs into the chat
 * service. A successful login posts a LOGIN event back to this fragment, which registers the chat
 * listeners and loads the dialogs and the CS dialog. The chats map, the dialogItems snapshot and
 * the isCleared and isSettingUpMessaging flags tie the search, reload and login paths together.
 */
package org.ralretor.volngo.dev.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.quickblox.auth.session.QBSession;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.auth.session.QBSessionParameters;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Activities.ScLoginSignupActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.AdapterItems.ScHeaderItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingDialogActionItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingDialogItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingUserItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScLifecycleEvent;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.External.Messaging.QbEntityCallbackImpl;
import org.ralretor.volngo.dev.Http.ScChatsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Interfaces.ScOneVariableCallback;
import org.ralretor.volngo.dev.Models.ScAuthModel;
import org.ralretor.volngo.dev.Models.ScChatModel;
import org.ralretor.volngo.dev.Models.ScChatsRequestAltModel;
import org.ralretor.volngo.dev.Models.ScChatsRequestModel;
import org.ralretor.volngo.dev.Models.ScChatsInvitesResponseModel;
import org.ralretor.volngo.dev.Models.ScChatsFilesOrSearchResponseModel;
import org.ralretor.volngo.dev.Models.ScChatsResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScInviteModel;
import org.ralretor.volngo.dev.Models.ScMessagingSessionModel;
import org.ralretor.volngo.dev.Models.ScQbSettingsModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScLifecycleHandler;
import org.ralretor.volngo.dev.Utils.ScMessagingDialogUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingMessageUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUserUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUtils;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScNotificationUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

/**
 * Expects to live in ScMainActivity: onCreate casts getActivity() to it, and later code calls its
 * setNotification, selectTab and dismissKeyboard. compositeDisposable and isRunning are not
 * declared here and come from ScBaseFragment; every network request below is added to
 * compositeDisposable, and most asynchronous callbacks check isRunning before touching views.
 */
public class ScMessageFragment extends ScBaseFragment {

    /**
     * Sticky ScLifecycleEvent objects carry a screen name, and onLifecycleEvent acts only on
     * events whose name equals this value.
     */
    public static final String CLASS_NAME = "MESSAGE_FRAGMENT";
    private Unbinder unbinder;
    private ScMainActivity parentActivity;
    /**
     * Chat records from the server, keyed by qb_chat_id, as createDialog shows. loadDialogsFromQb,
     * updateChatAndDialog, createDialog and the unknown-dialog branch of the message listener
     * merge into it with putAll or put. No code here removes entries. loadUpdatedDialog reads it
     * to tell a listed chat from the CS dialog.
     */
    private LinkedHashMap<String, ScChatModel> chats = new LinkedHashMap<>();
    /**
     * Counts consecutive QuickBlox failures of loadDialogsFromQb under the key
     * "loadDialogsFromQb". A successful load resets the count to 0.
     */
    private HashMap<String, Integer> tagRetryMap = new HashMap<>();
    /**
     * True while the search box is empty. When it is true, updateDialogsAdapter writes straight to
     * the adapter. When it is false, a search is on screen: the new list goes into dialogItems,
     * and late search responses are ignored. RxTextView.textChanges emits the current text on
     * subscribe, so an empty box sets this to true during setUpLayout.
     */
    private boolean isCleared;
    /**
     * Badge text inside the CS menu action view. It stays null when setUpLayout does not inflate
     * the menu, which is why setUpBadge checks it first.
     */
    private TextView csMenuItemTextView;
    private BroadcastReceiver pushBroadcastReceiver;
    /**
     * Re-entrancy guard for setUpMessaging. It is set before the session request and cleared in
     * the login success and error callbacks, so that repeated triggers (network back, LOGOUT,
     * retries) do not start a second login while one is in flight.
     */
    private boolean isSettingUpMessaging;
    /**
     * The dialog list held aside while search results fill the adapter. It is restored when the
     * box is emptied, and performChatSearch looks through it to find dialog items that match
     * returned chats.
     */
    private ArrayList<AbstractFlexibleItem> dialogItems;
    /**
     * Text seen on the previous change. It is compared with the new text to catch the step from an
     * empty box to a typed one, which is the only time the list is snapshotted.
     */
    private String searchQuery;
    /**
     * Limits invite checks to one request per resumed period. onPause sets it back to false, so
     * the next onCreateView or FOREGROUNDED event can check again.
     */
    private boolean hasCheckedForInvites;
    /**
     * Defaults to true. It becomes false only when the user's auth explicitly sets can_use_chat to
     * false; a null auth or a null flag leaves chat enabled.
     */
    private boolean isChatEnabled = true;

    /**
     * Registered in onCreate for the local broadcast action "new-push-event". Each broadcast
     * reloads the whole dialog list, and loadDialogsFromQb returns early when chat is disabled.
     */
    private class PushBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Load dialogs
            loadDialogsFromQb();
        }
    }

    /**
     * Created only in setUpLayout, and only for a logged-in user with a positive qb_id. It stays
     * null otherwise, so the search code checks it before use.
     */
    private ScFlexibleAdapter adapter;

    // Views
    @BindView(R.id.fragment_sc_message_root)
    View rootView;
    @BindView(R.id.fragment_sc_message_toolbar)
    Toolbar toolbar;
    @BindView(R.id.widget_sc_search_et)
    TextInputEditText searchEditText;
    @BindView(R.id.widget_sc_search_iv_clear)
    ImageView searchClearImageView;
    @BindView(R.id.widget_sc_search_pb)
    ProgressBar searchProgressBar;
    @BindView(R.id.widget_sc_search_ll)
    LinearLayout searchLinearLayout;
    @BindView(R.id.widget_sc_search_fl)
    FrameLayout searchFrameLayout;
    @BindView(R.id.fragment_sc_message_rv)
    RecyclerView dialogsRecyclerView;
    @BindView(R.id.fragment_sc_message_srl)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shown instead of the list when the user is logged out, chat is disabled or no dialogs are
     * shown. It gets the same refresh listener as swipeRefreshLayout, so pulling either one
     * reloads the dialogs.
     */
    @BindView(R.id.fragment_sc_message_srl_placeholder)
    SwipeRefreshLayout placeholderSwipeRefreshLayout;
    @BindView(R.id.fragment_sc_message_tv_placeholder)
    TextView placeholderTextView;
    @BindView(R.id.fragment_sc_message_btn_login)
    Button placeholderButton;
    @BindView(R.id.fragment_sc_message_v_status)
    View statusBarView;
    /**
     * Loading indicator for the first dialog load. onLoginError treats it being visible as the
     * sign that no list has been shown yet.
     */
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    // Delegates
    private View.OnClickListener contactOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the user stored on the clicked row under R.id.tag_user.
            ScUserModel user = (ScUserModel) v.getTag(R.id.tag_user);
            // A contact on the device starts a chat: the posted TYPE_CREATE_START_DIALOG event
            // comes back to onMessagingEvent, which switches to the messages tab and calls
            // createDialog with this user id and the GROUP type. Other contacts go to the
            // private-chat invite flow.
            if (user.is_on_device) {
                EventBus.getDefault().post(new ScMessagingEvent("TYPE_CREATE_START_DIALOG", user.id, QBDialogType.GROUP));
            } else {
                ScMessagingDialogUtils.inviteUserToPrivateChat(parentActivity, user);
            }
        }
    };

    private View.OnClickListener contactOtherOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ScUserModel user = (ScUserModel) v.getTag(R.id.tag_user);
            // Used for rows in the "others" search section. performChatSearch attaches it only to
            // users whose is_invited is false, so invited users' rows have no click handler.
            ScMessagingDialogUtils.inviteUserToPrivateChat(parentActivity, user);
        }
    };

    private View.OnClickListener invitationOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Attached to the CHAT_INVITATION action item that setUpLayout and
            // updateDialogsAdapter place at index 0 of the list.
            ScMessagingDialogUtils.showEnterInvitationCodeDialog(parentActivity);
        }
    };

    /**
     * Both callbacks have empty bodies. The listener is still added and removed together with the
     * other three in registerMessagingListeners and unregisterMessagingListeners.
     */
    QBSystemMessageListener systemMessagesListener = new QBSystemMessageListener() {
        @Override
        public void processMessage(QBChatMessage qbChatMessage) {

        }

        @Override
        public void processError(QBChatException e, QBChatMessage qbChatMessage) {

        }
    };

    QBChatDialogMessageListener dialogsMessageListener = new QBChatDialogMessageListener() {
        @Override
        public void processMessage(@NonNull final String dialogId, @NonNull final QBChatMessage qbChatMessage, final Integer senderId) {
            // The sender is counted as having read their own message. A null read list is replaced
            // first so that add cannot fail. Example: readIds [5] and sender 7 become [5, 7]; a
            // sender already in the list leaves it unchanged.
            Collection<Integer> readIds = qbChatMessage.getReadIds();
            if (readIds == null) {
                readIds = new ArrayList<>();
            }

            if (!readIds.contains(qbChatMessage.getSenderId())) {
                readIds.add(qbChatMessage.getSenderId());
            }

            qbChatMessage.setReadIds(readIds);

            // The dialog currently open decides two things: whether a notification is skipped, and
            // the third argument passed to updateDialogInfoWithMessage. That argument is true only
            // when the message belongs to a dialog other than the one on screen.
            final String newActiveDialogId = ScMessagingDialogUtils.getInstance().getCurrentlyOpenDialogId();
            final boolean isMessageFromNewActiveDialog = dialogId.equals(newActiveDialogId);

            // Known dialogs and the CS dialog are updated in memory right away. Any other dialog
            // id means a chat this device has not loaded yet, so it is fetched first.
            if (ScMessagingDialogUtils.getInstance().hasDialogWithId(dialogId) || ScMessagingDialogUtils.getInstance().isCSDialogId(dialogId)) {

                // Set notification
                showNotification(senderId, dialogId, newActiveDialogId, qbChatMessage);

                // Add message to in-memory chat messages store
                ScMessagingMessageUtils.getInstance().addMessageToDialog(dialogId, qbChatMessage);

                // Update dialog with qb message, it'll update last message date in the dialog
                ScMessagingDialogUtils.getInstance().updateDialogInfoWithMessage(dialogId, qbChatMessage, !isMessageFromNewActiveDialog);

                // The CS dialog is not one of the list items, so for it only the menu badge and
                // the bottom navigation count are refreshed. Regular dialogs rebuild the whole
                // list.
                if (!ScMessagingDialogUtils.getInstance().isCSDialogId(dialogId)) {
                    updateDialogsAdapter();
                } else {
                    // Update CS dialog badge count and bottom notification
                    setUpBadge();
                    updateBottomNavigationNotification();
                }

            } else {
                // Load dialog from QB
                ScMessagingDialogUtils.getInstance().loadDialog(dialogId, new ScOneVariableCallback<HashMap<String, ScChatModel>>() {
                    @Override
                    public void onSuccess(HashMap<String, ScChatModel> scChats) {
                        // Fetches the unseen dialog and merges its chat records before rebuilding
                        // the list. The notification is shown in both callbacks, so the user is
                        // alerted even when loading the dialog fails.
                        chats.putAll(scChats);

                        // Set notification
                        showNotification(senderId, dialogId, newActiveDialogId, qbChatMessage);

                        updateDialogsAdapter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Set notification
                        showNotification(senderId, dialogId, newActiveDialogId, qbChatMessage);
                    }
                });
            }
        }

        @Override
        public void processError(String dialogId, QBChatException e, QBChatMessage qbChatMessage, Integer senderId) {

        }
    };

    /**
     * A closed connection, a connection closed on error and a failed reconnection each post
     * LOGOUT. onMessagingEvent answers LOGOUT by calling setUpMessaging, which logs in again
     * unless a setup is already running. The other callbacks have empty bodies.
     */
    ConnectionListener chatConnectionListener = new ConnectionListener() {

        @Override
        public void connected(XMPPConnection xmppConnection) {

        }

        @Override
        public void authenticated(XMPPConnection xmppConnection, boolean b) {

        }

        @Override
        public void connectionClosed() {
            EventBus.getDefault().post(new ScMessagingEvent("LOGOUT"));
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            EventBus.getDefault().post(new ScMessagingEvent("LOGOUT"));
        }

        @Override
        public void reconnectingIn(int i) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {
            EventBus.getDefault().post(new ScMessagingEvent("LOGOUT"));
        }
    };

    /**
     * Every callback has an empty body. The listener is only added and removed as part of the
     * listener set.
     */
    QBSessionManager.QBSessionListener sessionListener = new QBSessionManager.QBSessionListener() {
        @Override
        public void onSessionCreated(QBSession session) {

        }

        @Override
        public void onSessionUpdated(QBSessionParameters sessionParameters) {

        }

        @Override
        public void onSessionRestored(QBSession session) {

        }

        @Override
        public void onSessionExpired() {

        }

        @Override
        public void onProviderSessionExpired(String s) {

        }

        @Override
        public void onSessionDeleted() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment subscribes to EventBus here and unsubscribes in onDestroy, not with the
        // view. Events can therefore arrive while the view is destroyed and the ButterKnife fields
        // are unbound, which onUserEvent guards against.
        super.onCreate(savedInstanceState);

        // Get parent activity
        parentActivity = (ScMainActivity) getActivity();

        // Set up notifications
        pushBroadcastReceiver = new PushBroadcastReceiver();
        // Registered with the activity as context. onDestroy unregisters the same receiver
        // instance.
        LocalBroadcastManager.getInstance(parentActivity).registerReceiver(pushBroadcastReceiver,
                new IntentFilter("new-push-event"));

        // Register event bus
        EventBus.getDefault().register(this);

        if (ScConstants.isLoggedIn()) {
            ScAuthModel auth = ScConstants.getLoggedInUser().auth;
            // Examples: auth null gives true, can_use_chat null gives true, can_use_chat false
            // gives false. The same rule is repeated in onUserEvent.
            isChatEnabled = auth == null || auth.can_use_chat == null || auth.can_use_chat;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. Views are bound before setUpLayout uses them, and setUpLayout may
        // already start the messaging login. The network check then disables both refresh layouts
        // when there is no connection.
        View view = inflater.inflate(R.layout.fragment_sc_message, container, false);

        // Bind views
        unbinder = ButterKnife.bind(this, view);

        // Toolbar
        toolbar.setTitle(getString(R.string.CHAT_CHATS));

        // Set up layout
        setUpLayout();

        // Check network connectivity
        if (!ScNetworkUtils.getInstance().isConnected()) {
            onNetworkDisconnected();
        }

        // Update statusbar height
        if (statusBarView != null) {
            // Sizes the spacer view to the status bar height so the toolbar sits below it.
            ScViewUtils.setHeight(statusBarView, ScViewUtils.getStatusBarHeight());
        }

        if (ScConstants.isLoggedIn()) {
            // Update views
            placeholderButton.setVisibility(View.GONE);
            placeholderTextView.setText(getString(R.string.MESSAGE_EMPTY_TITLE));

            // Runs at most once until the next onPause, because checkForInvites sets
            // hasCheckedForInvites.
            checkForInvites();
        } else {
            // Update views
            placeholderButton.setVisibility(View.VISIBLE);
            placeholderTextView.setText(getString(R.string.MESSAGE_NOT_LOGGED_IN));
            // Logged-out users get a button that opens the login and signup screen. No messaging
            // setup happens for them: setUpLayout and setUpMessaging both check the login state.
            placeholderButton.setOnClickListener(v -> startActivity(new Intent(parentActivity, ScLoginSignupActivity.class)));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // After unbind the @BindView fields no longer point at live views, so late callbacks rely
        // on the isRunning and getView checks.
        super.onDestroyView();

        // Unbinds views
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Static flag on ScLifecycleHandler. Clearing it here makes the re-login check run once
        // per return from the background. The QuickBlox login is redone only for a logged-in app
        // user whose chat session was lost.
        if (ScLifecycleHandler.wasInBackground) {
            // Check if logged into Quickblox
            if (!ScMessagingUtils.getInstance().isQuickbloxLoggedIn() && ScConstants.isLoggedIn()) {
                // Set up messaging
                setUpMessaging();
            }

            ScLifecycleHandler.wasInBackground = false;
        }

        // Update bottom navigation notification
        updateBottomNavigationNotification();

        // Update badge for support chat
        setUpBadge();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the unread count on the messages tab while the screen is paused. onResume
        // recomputes it through updateBottomNavigationNotification.
        parentActivity.setNotification(R.id.action_message, "");

        hasCheckedForInvites = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister listeners
        if (ScConstants.isLoggedIn() && ScConstants.getLoggedInUser().qb_id > 0 && ScMessagingUtils.getInstance().isQuickbloxLoggedIn()) {
            unregisterMessagingListeners();
        }

        // Unregister receiver
        LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(pushBroadcastReceiver);

        // Unregister event bus
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNetworkConnected() {
        // Turns the refresh gestures back on and restarts the messaging setup. The
        // isSettingUpMessaging guard makes a second call during a running login return early.
        swipeRefreshLayout.setEnabled(true);
        placeholderSwipeRefreshLayout.setEnabled(true);

        // Set up messaging
        setUpMessaging();
    }

    @Override
    protected void onNetworkDisconnected() {
        swipeRefreshLayout.setEnabled(false);
        placeholderSwipeRefreshLayout.setEnabled(false);
    }

    /**
     * Event bus
     */

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLifecycleEvent(ScLifecycleEvent event) {
        // Receive event data only if event was intended for this screen
        if (event.getName().equals(CLASS_NAME)) {
            // Sticky events are delivered on registration even when they were posted earlier.
            // Events meant for other screens are left alone and stay sticky for them.
            switch (event.getType()) {
                case FOREGROUNDED:
                    if (ScConstants.isLoggedIn()) {
                        checkForInvites();
                    }
                    // After the FOREGROUNDED case, removing the sticky event below stops it from
                    // being handled again the next time the fragment registers.
                    break;
                default:
                    break;
            }

            // Stop receiving more events
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagingEvent(ScMessagingEvent event) {
        // Event types are plain strings, so a sender's type must match these literals exactly.
        // Unknown types fall through without effect.
        switch (event.getType()) {
            case "TYPE_CONNECTED":

                break;
            case "TYPE_DISCONNECTED":

                break;
            // Posted by loginToChat once both sign-in steps succeed. Listeners are added first,
            // and then the dialog list and the CS dialog are fetched.
            case "LOGIN":
                // Register listeners
                registerMessagingListeners();

                // Load dialogs
                loadDialogsFromQb();

                // Load customer support dialog
                loadCSDialog();
                break;
            // Posted by chatConnectionListener when the chat connection closes or reconnection
            // fails.
            case "LOGOUT":
                // Set up messaging
                setUpMessaging();
                break;
            case "TYPE_UPDATE_ALL_DIALOGS":
                // Load dialogs
                if (ScMessagingUtils.getInstance().isQuickbloxLoggedIn()) {
                    loadDialogsFromQb();
                }
                break;
            case "TYPE_UPDATE_DIALOG":
                // Update specific dialog
                if (ScMessagingUtils.getInstance().isQuickbloxLoggedIn()) {
                    loadUpdatedDialog(event.getId());
                }
                break;
            // Posted by contactOnClick. The messages tab is selected before the dialog is created
            // and opened.
            case "TYPE_CREATE_START_DIALOG":
                // Switch to messaging tab
                parentActivity.selectTab(R.id.action_message);

                // Create dialog
                createDialog(event.getUserId(), event.getDialogType());
                break;
            case "TYPE_UPDATE_START_DIALOG":
                // Update all chats and dialogs, and start dialog
                if (ScMessagingUtils.getInstance().isQuickbloxLoggedIn()) {
                    // The second argument true opens the dialog once it has been reloaded;
                    // TYPE_UPDATE_CHAT_DIALOG passes false and only refreshes.
                    updateChatAndDialog(event.getId(), true);
                }
                break;
            case "TYPE_UPDATE_CHAT_DIALOG":
                // Update all chats and dialogs
                if (ScMessagingUtils.getInstance().isQuickbloxLoggedIn()) {
                    updateChatAndDialog(event.getId(), false);
                }
                break;
            case "TYPE_MESSAGE_SENT":
                QBChatDialog dialog = ScMessagingDialogUtils.getInstance().getDialogById(event.getId());
                QBChatMessage message = event.getMessage();

                // Messages sent from this device are stored only for PRIVATE dialogs that are
                // either known or the CS dialog. A null dialog lookup skips the whole block.
                if (dialog != null && dialog.getType().equals(QBDialogType.PRIVATE) && (ScMessagingDialogUtils.getInstance().hasDialogWithId(event.getId()) || ScMessagingDialogUtils.getInstance().isCSDialogId(event.getId()))) {

                    // Add message to in-memory chat messages store
                    ScMessagingMessageUtils.getInstance().addMessageToDialog(event.getId(), message);

                    // Update dialog with qb message, it'll update last message date in the dialog
                    final String newActiveDialogId = ScMessagingDialogUtils.getInstance().getCurrentlyOpenDialogId();
                    final boolean isMessageFromNewActiveDialog = event.getId().equals(newActiveDialogId);

                    // CS dialog messages are stored above, but the CS dialog gets no info update
                    // and no list rebuild here, because it is not a list item.
                    if (!ScMessagingDialogUtils.getInstance().isCSDialogId(event.getId())) {
                        ScMessagingDialogUtils.getInstance().updateDialogInfoWithMessage(event.getId(), message, !isMessageFromNewActiveDialog);
                        // Update dialogs adapter
                        updateDialogsAdapter();
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ScUserEvent event) {
        // TYPE_USER_REFRESHED is posted by onCheckForInvites in this fragment, as well as by any
        // other sender of the same event.
        switch (event.getType()) {
            case "TYPE_USER_REFRESHED":
                // Update chat enable flag
                ScAuthModel auth = ScConstants.getLoggedInUser().auth;
                // The flag is recomputed before the view check, so it stays current even while no
                // view exists.
                isChatEnabled = auth == null || auth.can_use_chat == null || auth.can_use_chat;
                // The fragment stays subscribed from onCreate to onDestroy, so this event can
                // arrive between onDestroyView and onDestroy, when the bound views are gone.
                if (getView() == null) {
                    break;
                }
                
                // Update chat and dialogs
                if (ScConstants.isLoggedIn() && ScConstants.getLoggedInUser().qb_id > 0 && isChatEnabled) {

                    // Turn on views
                    searchFrameLayout.setVisibility(View.VISIBLE);
                    searchLinearLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setEnabled(true);
                    placeholderSwipeRefreshLayout.setVisibility(View.GONE);
                    placeholderSwipeRefreshLayout.setEnabled(false);
                } else {
                    // Show placeholder
                    showPlaceholder();

                    // Turn off views
                    searchFrameLayout.setVisibility(View.GONE);
                    searchLinearLayout.setVisibility(View.GONE);
                    placeholderSwipeRefreshLayout.setEnabled(false);
                }
                
                break;
        }
    }

    public void checkForInvites() {
        // TODO: We need to find a better optimisation solution than this!
        if (hasCheckedForInvites) {
            return;
        }

        // The flag is set before the request is sent. Calls from onCreateView and from the
        // FOREGROUNDED event in the same resumed period therefore send one request.
        hasCheckedForInvites = true;

        ScChatsRequestModel request = new ScChatsRequestModel();

        // Unlike the other requests there is no observeOn here. onCheckForInvites does its UI work
        // inside its own request, which observes on the main thread.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsListInvites(request)
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsInvitesResponseModel>(parentActivity, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(final ScChatsInvitesResponseModel response) {
                        // A null or empty invite list ends the flow silently, and errors are
                        // ignored because of ScErrorFeedbackEnum.NOTHING and the empty scOnError.
                        if (response.data != null && response.data.size() > 0) {
                            // Has invites
                            onCheckForInvites(response.data);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                }));
    }

    private void onCheckForInvites(final ArrayList<ScInviteModel> invites) {
        // Refresh user profile
        String userId = !TextUtils.isEmpty(ScConstants.getLoggedInUser().project_user_id) ? ScConstants.getLoggedInUser().project_user_id : "";

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class).scUsersRefreshProfile(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(parentActivity, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(final ScUsersLoginResponseModel response) {
                        // The user may have logged out while the refresh request ran, so the
                        // response is dropped in that case.
                        if (ScConstants.isLoggedIn()) {

                            // Update logged in user
                            ScConstants.setLoggedInUser(response.user);

                            // The refreshed user replaces the in-memory user, is saved under
                            // "SC_USER_PREFERENCES", and is announced with TYPE_USER_REFRESHED.
                            // onUserEvent in this fragment then recomputes isChatEnabled and the
                            // visible views.
                            ScSharedPreferencesManager.saveToSharedPreferences(parentActivity.getApplicationContext(), "SC_USER_PREFERENCES", response.user);

                            EventBus.getDefault().post(new ScUserEvent("TYPE_USER_REFRESHED"));

                            // Invites can only be opened by an activated user or an NGO login.
                            // Anyone else gets a plain notice instead.
                            if (ScConstants.getLoggedInUser().is_activated || ScConstants.isNgoLoggedIn()) {
                                // The caller only passes a non-empty list, so get(0) is valid.
                                // Example: 3 invites give CHAT_INVITES_MULTIPLE with
                                // {{inviteCount}} replaced by "3"; 1 invite gives
                                // CHAT_INVITES_SINGLE with {{inviterName}} replaced by the
                                // inviter's display_name.
                                String inviteText = invites.size() > 1 ? getString(R.string.CHAT_INVITES_MULTIPLE).replace("{{inviteCount}}", Integer.toString(invites.size())) : getString(R.string.CHAT_INVITES_SINGLE).replace("{{inviterName}}", invites.get(0).inviter.display_name);

                                // Both buttons confirm the invites on the server. Only "view chat"
                                // passes true, which opens the first invited chat afterwards.
                                ScPromptUtils.showCustomTwoButtonDialog(parentActivity, getString(R.string.CHAT_INVITES_TITLE), inviteText, getString(R.string.CHAT_VIEW_CHAT), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        confirmInvites(invites, true);
                                    }
                                }, getString(R.string.COMMON_VIEW_LATER), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        confirmInvites(invites, false);
                                    }
                                }, false);
                            } else {
                                ScPromptUtils.showSimpleOkDialog(parentActivity, getString(R.string.CHAT_INVITES_TITLE), getString(R.string.CHAT_INVITES_NOT_ACTIVATED), null);
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                }));
    }

    private void confirmInvites(final ArrayList<ScInviteModel> invites, final boolean updateChat) {
        ScChatsRequestModel request = new ScChatsRequestModel();

        // After the server confirms, the first invite's dialog is reloaded, and opened when
        // updateChat is true. With more than one invite the whole list is also reloaded so the
        // rest appear. Example: 2 invites and "view chat" open the first chat and refresh every
        // dialog.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsConfirmInvites("", request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(parentActivity, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(final ScGenericResponseModel response) {
                        // Nothing is reloaded when QuickBlox is not logged in. The invites then
                        // appear with the next LOGIN-driven load.
                        if (ScMessagingUtils.getInstance().isQuickbloxLoggedIn()) {
                            updateChatAndDialog(invites.get(0).qb_chat_id, updateChat);

                            if (invites.size() > 1) {
                                loadDialogsFromQb();
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                }));
    }

    private void setUpBadge() {
        if (csMenuItemTextView != null) {
            if (ScConstants.isLoggedIn() && ScConstants.getLoggedInUser().qb_id > 0) {
                QBChatDialog dialog = ScMessagingDialogUtils.getInstance().getCSDialog();
                // A missing CS dialog or a null count counts as 0. Example: 4 unread messages show
                // the badge "4"; 0 hides it.
                int unreadMessageCount = dialog != null && dialog.getUnreadMessageCount() != null ? dialog.getUnreadMessageCount() : 0;
                if (unreadMessageCount > 0) {
                    csMenuItemTextView.setVisibility(View.VISIBLE);
                    String unreadMessageText = Integer.toString(unreadMessageCount);
                    csMenuItemTextView.setText(unreadMessageText);
                } else {
                    csMenuItemTextView.setVisibility(View.GONE);
                }
            } else {
                csMenuItemTextView.setVisibility(View.GONE);
            }
        }
    }

    private void setUpLayout() {
        // Setup menu
        if (!ScConstants.isLoggedIn() || (ScConstants.getLoggedInUser().qb_id > 0 && ScConstants.getLoggedInUser().id != ScMessagingUserUtils.CS_SUPPORT_USER_ID)) {
            toolbar.inflateMenu(R.menu.menu_sc_message);

            MenuItem csMenuItem = toolbar.getMenu().findItem(R.id.menu_sc_message_btn_cs);
            View actionView = MenuItemCompat.getActionView(csMenuItem);
            // This badge view becomes csMenuItemTextView, which setUpBadge fills in.
            csMenuItemTextView = actionView.findViewById(R.id.cart_badge);
            actionView.setOnClickListener(view -> {
                // A user with a qb_id opens the CS dialog once loadCSDialog has stored it; before
                // that the tap does nothing. Logged-out users are asked to log in. Logged-in users
                // without a qb_id get no response.
                if (ScConstants.isLoggedIn()) {
                    if (ScConstants.getLoggedInUser().qb_id > 0) {
                        QBChatDialog csDialog = ScMessagingDialogUtils.getInstance().getCSDialog();
                        if (csDialog != null) {
                            // Start new chat activity
                            ScMessagingDialogUtils.getInstance().startDialogActivity(parentActivity, csDialog.getDialogId());
                        }
                    }
                } else {
                    ScPromptUtils.showCustomTwoButtonDialog(parentActivity,
                            getString(R.string.IM_CS_ENQUIRY),
                            getString(R.string.IM_CS_ENQUIRY_SIGNUP_FIRST),
                            getString(R.string.HOME_LOGIN),
                            (dialog, which) -> startActivity(new Intent(parentActivity, ScLoginSignupActivity.class)),
                            getString(R.string.APP_UPDATE_LATER),
                            null,
                            true);
                }
            });
        }

        // The full list, refresh and search setup runs only for a logged-in user with a positive
        // qb_id. Everyone else sees the placeholder with refreshing disabled.
        if (ScConstants.isLoggedIn() && ScConstants.getLoggedInUser().qb_id > 0) {
            // Set up placeholder refresh listener
            placeholderSwipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(parentActivity));
            placeholderSwipeRefreshLayout.setOnRefreshListener(this::loadDialogsFromQb);

            // Set up refresh listener
            swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(parentActivity));
            swipeRefreshLayout.setOnRefreshListener(this::loadDialogsFromQb);

            // Set up adapter
            ArrayList<AbstractFlexibleItem> items = ScMessagingDialogUtils.getInstance().getSortedDialogItems();
            if (items.size() > 0) {
                if (isChatEnabled) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    placeholderSwipeRefreshLayout.setVisibility(View.GONE);
                    progressLinearLayout.setVisibility(View.GONE);
                } else {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    placeholderSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    progressLinearLayout.setVisibility(View.GONE);
                }
            }

            // The invitation action item always sits at index 0. updateDialogsAdapter adds it
            // again each time it rebuilds the list.
            items.add(0, new ScMessagingDialogActionItem(ScMessagingDialogActionItem.ScDialogActionEnum.CHAT_INVITATION, invitationOnClick));

            LinearLayoutManager layoutManager = new LinearLayoutManager(parentActivity);
            dialogsRecyclerView.setLayoutManager(layoutManager);
            adapter = new ScFlexibleAdapter(items);
            dialogsRecyclerView.setAdapter(adapter);

            // Messaging starts only once the adapter and layout manager are attached.
            setUpMessaging();

            if (isChatEnabled) {
                searchLinearLayout.setVisibility(View.VISIBLE);
                searchFrameLayout.setVisibility(View.VISIBLE);
            } else {
                searchLinearLayout.setVisibility(View.GONE);
                searchFrameLayout.setVisibility(View.GONE);
            }

            // Every change first runs the map below right away on the main thread, to switch the
            // progress bar, clear icon and refresh, and to swap the list. Only the last text
            // within SC_SEARCH_DEBOUNCE milliseconds reaches the server search. Example: typing
            // "ab" quickly runs the map twice but searches once, for "ab".
            compositeDisposable.add(RxTextView.textChanges(searchEditText)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(charSequence -> {
                        Editable editable = searchEditText.getText();

                        String newQuery;

                        // Get search query
                        if (editable != null) {
                            newQuery = editable.toString();
                        } else {
                            newQuery = "";
                        }

                        if (newQuery.length() > 0) { // Check if search term has been entered
                            isCleared = false;
                            searchProgressBar.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setEnabled(false); // Disable refresh
                            // The list is snapshotted and cleared only on the step from an empty
                            // box to a typed one, so later keystrokes keep the original snapshot
                            // instead of saving search results.
                            if (searchQuery != null && searchQuery.length() == 0) {
                                searchClearImageView.setVisibility(View.VISIBLE);
                                if (adapter != null) { // Reset items in adapter
                                    dialogItems = new ArrayList<>(adapter.getCurrentItems());
                                    adapter.clear();
                                }
                            }
                        } else { // Search term is empty
                            isCleared = true;
                            searchProgressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setEnabled(true);
                            searchClearImageView.setVisibility(View.GONE);
                            // Emptying the box puts the saved dialog list back and turns
                            // refreshing on again. From then on isCleared routes
                            // updateDialogsAdapter straight to the adapter.
                            if (adapter != null && dialogItems != null) { // Reset items in adapter to last saved items
                                adapter.clear();
                                adapter.updateDataSet(dialogItems);
                                dialogItems.clear();
                            }
                        }

                        // Save the latest search
                        searchQuery = newQuery;

                        // The Editable is passed on so the debounced value is turned into a String
                        // only after the pause.
                        return editable;
                    })
                    .debounce(ScConstants.SC_SEARCH_DEBOUNCE, TimeUnit.MILLISECONDS)
                    .map(CharSequence::toString)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(newQuery -> {
                        // An empty query after the pause needs no request, because the first map
                        // has already restored the list.
                        if (newQuery.length() > 0) {
                            // Perform search
                            performChatSearch(newQuery);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                    }));

            // Setting empty text emits a change, which runs the restore branch above. Dismissing
            // the keyboard ends the search interaction.
            searchClearImageView.setOnClickListener(v -> {
                searchEditText.setText("");
                searchEditText.clearFocus();
                parentActivity.dismissKeyboard();
            });
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            progressLinearLayout.setVisibility(View.GONE);
            placeholderSwipeRefreshLayout.setVisibility(View.VISIBLE);
            placeholderSwipeRefreshLayout.setEnabled(false);
        }
    }

    private void performChatSearch(String newQuery) {
        // Create request search
        ScChatsRequestAltModel requestModel = new ScChatsRequestAltModel();
        // Only the search term is set on the request.
        requestModel.setTerm(newQuery);

        // Send request
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsSearch("", requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsFilesOrSearchResponseModel>(parentActivity, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScChatsFilesOrSearchResponseModel response) {
                        // A response that arrives after the box was emptied is dropped, so it
                        // cannot overwrite the restored dialog list.
                        if (isCleared) {
                            return;
                        }

                        // Hide progress bar
                        searchProgressBar.setVisibility(View.GONE);

                        // Create new array list
                        ArrayList<AbstractFlexibleItem> data = new ArrayList<>();

                        // Results are built in a fixed order: contacts, chats, jobs, then others.
                        // Each section header is added only when that section has entries.
                        if (response.contacts != null && response.contacts.size() > 0) {
                            // Add contacts header
                            data.add(new ScHeaderItem(getString(R.string.COMMON_CONTACTS)));

                            // Add items
                            for (ScUserModel user : response.contacts) {
                                ScMessagingUserItem item = new ScMessagingUserItem(user, ScMessagingUserItem.ScMessagingUserItemEnum.CONTACT);
                                item.setClick(contactOnClick);

                                // Contacts on the device get the message icon, matching
                                // contactOnClick, which starts a chat for them and sends an invite
                                // for the rest.
                                if (user.is_on_device) {
                                    item.setHelperIcon(R.drawable.ic_message_black_24dp);
                                }

                                data.add(item);
                            }
                        }

                        if (response.chats != null && response.chats.size() > 0) {
                            // Add chats header
                            data.add(new ScHeaderItem(getString(R.string.COMMON_CHATS)));

                            // Find matching chat items
                            for (ScChatModel chat : response.chats) {
                                // Returned chats are matched to existing dialog items in the saved
                                // list by comparing qb_chat_id with the dialog id. A chat without
                                // a loaded dialog item adds nothing but the header. Example: a
                                // chat whose id matches one saved dialog item adds that same item
                                // object.
                                for (AbstractFlexibleItem item : dialogItems) {
                                    if (item instanceof ScMessagingDialogItem && StringUtils.nullSafeCharSequenceEquals(((ScMessagingDialogItem) item).getDialog().getDialogId(), chat.qb_chat_id)) {
                                        data.add(item);
                                    }
                                }
                            }
                        }

                        if (response.jobs != null && response.jobs.size() > 0) {
                            // Add jobs header
                            data.add(new ScHeaderItem("Jobs"));
                        }

                        if (response.others != null && response.others.size() > 0) {
                            // Add others header
                            data.add(new ScHeaderItem(getString(R.string.COMMON_OTHERS)));

                            // Add items
                            for (ScUserModel user : response.others) {
                                ScMessagingUserItem item = new ScMessagingUserItem(user, ScMessagingUserItem.ScMessagingUserItemEnum.CONTACT_OTHER);
                                // Only users not yet invited get the invite click handler.
                                if (!user.is_invited) {
                                    item.setClick(contactOtherOnClick);
                                }

                                data.add(item);
                            }
                        }

                        // Update adapter
                        if (adapter != null) {
                            // The result list replaces the adapter contents; the dialog list stays
                            // in dialogItems until the search is cleared.
                            adapter.updateDataSet(data);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // Same late-response guard as in scOnSuccess.
                        if (isCleared) {
                            return;
                        }

                        // Hide progress bar
                        searchProgressBar.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * Runs the login chain: check the app user and qb_id, initialise QuickBlox, optionally set
     * custom endpoints, initialise the chat service, request a session token for the user, store
     * it, then call loginToChat. It is triggered from setUpLayout, onResume, network reconnects,
     * LOGOUT events and retries.
     */
    public void setUpMessaging() {
        if (!ScConstants.isLoggedIn()) {
            return;
        }

        if (ScConstants.getLoggedInUser().qb_id <= 0) {
            return;
        }

        // A setup already in flight makes this call a no-op.
        if (isSettingUpMessaging) {
            return;
        }

        isSettingUpMessaging = true;

        // Initialise Quickblox
        ScMessagingUtils.getInstance().initializeQuickblox();

        // Set endpoints if available
        ScQbSettingsModel settings = ScConstants.getLoggedInUser().qb_settings;
        // Custom endpoints are applied only when both the API and chat endpoints are non-empty.
        // Otherwise QuickBlox keeps its defaults.
        if (settings != null && !TextUtils.isEmpty(settings.qb_api_endpoint) && !TextUtils.isEmpty(settings.qb_chat_endpoint)) {
            ScMessagingUtils.getInstance().setEndpoints(settings.qb_api_endpoint, settings.qb_chat_endpoint);
        }

        // Initialise chat service
        ScMessagingUtils.getInstance().initializeChatService();

        // Create user
        ScUserModel user = new ScUserModel();
        user.id = ScConstants.getLoggedInUser().id;

        // Create request
        ScChatsRequestModel requestModel = new ScChatsRequestModel();
        requestModel.setUser(user);
        // The request carries only the user id and asks for a token only. The password returned in
        // the session is what getUserFromSession uses.
        requestModel.setTokenOnly(true);

        // Get session from API
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsLoginUser(requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(parentActivity, ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScChatsResponseModel response) {
                        // Save session
                        ScConstants.setMessagingSession(response.session);

                        // Login to chat
                        loginToChat(getUserFromSession());
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // The guard is cleared so a later trigger can retry, and the placeholder
                        // replaces the progress view if no list has been shown yet.
                        isSettingUpMessaging = false;

                        // Update views
                        onLoginError();
                    }

                    @Override
                    public void scOnCustomError(String errorMessage) {
                        // An empty server message falls back to ERROR_LOGIN_CHAT. The retry action
                        // restarts the whole chain through setUpMessaging.
                        errorMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.ERROR_LOGIN_CHAT) : errorMessage;

                        // Show error message
                        ScSnackbarUtils.getInstance()
                                .showNonNetworkSnackbarIndefinite(rootView, errorMessage,
                                        getString(R.string.ACTION_TRY_AGAIN), view -> setUpMessaging(), true);
                    }
                }));
    }

    private QBUser getUserFromSession() {
        ScMessagingSessionModel session = ScConstants.getMessagingSession();

        if (!TextUtils.isEmpty(ScConstants.getLoggedInUser().project_user_id)) {
            // The login is project_user_id when it is non-empty, otherwise the numeric user_id as
            // text. The password comes from the stored messaging session. Example: an empty
            // project_user_id and user_id 42 give the login "42".
            return new QBUser(ScConstants.getLoggedInUser().project_user_id, session.password);
        } else {
            return new QBUser(Integer.toString(ScConstants.getLoggedInUser().user_id), session.password);
        }
    }

    private void loginToChat(QBUser user) {
        // A two-step login: REST sign-in first, then the chat login. When the chat service already
        // reports being logged in, the second step is skipped.
        QBUsers.signIn(user).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                if (QBChatService.getInstance().isLoggedIn()) {
                    isSettingUpMessaging = false;

                    if (isRunning) {
                        // LOGIN makes onMessagingEvent register the listeners and load the
                        // dialogs. It is posted only while the fragment is running.
                        EventBus.getDefault().post(new ScMessagingEvent("LOGIN"));
                    }
                } else {
                    // The user may have logged out or lost the qb_id while the sign-in ran. The
                    // chat login then stops without posting LOGIN.
                    if (!ScConstants.isLoggedIn()) {
                        return;
                    }

                    if (ScConstants.getLoggedInUser().qb_id <= 0) {
                        return;
                    }

                    // Set QB ID
                    user.setId(ScConstants.getLoggedInUser().qb_id);

                    // Login
                    QBChatService.getInstance().login(user, new QBEntityCallback() {
                        @Override
                        public void onSuccess(Object o, Bundle bundle) {
                            isSettingUpMessaging = false;

                            if (isRunning) {
                                EventBus.getDefault().post(new ScMessagingEvent("LOGIN"));
                            }
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            e.printStackTrace();

                            isSettingUpMessaging = false;
                            // An "already logged in" error counts as success. The guard is cleared
                            // and nothing is shown, but no LOGIN is posted either.
                            if (e.getErrors().contains("You have already logged in chat")) {
                                // User is already logged into chat
                            } else {
                                // Show error message
                                if (isRunning) {
                                    progressLinearLayout.setVisibility(View.GONE);

                                    ScSnackbarUtils.getInstance()
                                            .showNonNetworkSnackbarIndefinite(rootView, getString(R.string.ERROR_LOGIN_CHAT),
                                                    getString(R.string.ACTION_TRY_AGAIN), view -> loginToChat(user), true);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(QBResponseException e) {
                e.printStackTrace();

                isSettingUpMessaging = false;

                // Show error message
                if (isRunning) {
                    progressLinearLayout.setVisibility(View.GONE);

                    // A failed REST sign-in hides the progress view and offers the same retry as a
                    // failed chat login.
                    ScSnackbarUtils.getInstance()
                            .showNonNetworkSnackbarIndefinite(rootView, getString(R.string.ERROR_LOGIN_CHAT),
                                    getString(R.string.ACTION_TRY_AGAIN), view -> loginToChat(user), true);
                }
            }
        });
    }

    public void showPlaceholder() {
        // Stops both refresh spinners and shows the placeholder in place of the list and the
        // progress view.
        swipeRefreshLayout.setRefreshing(false);
        placeholderSwipeRefreshLayout.setRefreshing(false);

        swipeRefreshLayout.setVisibility(View.GONE);
        placeholderSwipeRefreshLayout.setVisibility(View.VISIBLE);
        progressLinearLayout.setVisibility(View.GONE);
    }

    public void onLoginError() {
        // The placeholder is shown only while the first-load progress view is still visible, so a
        // list already on screen stays put. The null check covers calls made after the views are
        // unbound.
        if (progressLinearLayout != null && progressLinearLayout.getVisibility() == View.VISIBLE) {
            // Show placeholder
            showPlaceholder();
        }
    }

    private void loadUpdatedDialog(final String dialogId) {
        // Fetches one dialog by id. A dialog with a record in chats gets that info merged, is
        // stored, and replaces its list item. Otherwise, if it is the CS dialog, it replaces the
        // stored CS dialog and refreshes the badge. Any other dialog is ignored.
        QBRestChatService.getChatDialogById(dialogId).performAsync(new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog dialog, Bundle bundle) {
                if (isRunning) {
                    // Update dialog info and chat record
                    ScChatModel chat = chats.get(dialog.getDialogId());
                    if (chat != null) {
                        dialog = ScMessagingDialogUtils.getInstance().setUpQBDialogWithScChatInfo(dialog, chat);

                        // Add dialog to dialog utils
                        ScMessagingDialogUtils.getInstance().addDialog(dialog);

                        // Update item in adapter
                        ScMessagingDialogItem newItem = new ScMessagingDialogItem(dialog);
                        adapter.updateItem(newItem);

                        // Update bottom navigation notification
                        updateBottomNavigationNotification();
                    } else {
                        // Is customer support dialog
                        if (ScMessagingDialogUtils.getInstance().isCSDialogId(dialogId)) {
                            ScMessagingDialogUtils.getInstance().setCSDialog(dialog);

                            // Update CS dialog badge count and bottom notification
                            setUpBadge();
                            updateBottomNavigationNotification();
                        }
                    }
                }
            }

            @Override
            public void onError(QBResponseException e) {
                e.printStackTrace();
            }
        });
    }

    private void createDialog(Integer userId, final QBDialogType type) {
        // The progress dialog stays up during both the server request and the QuickBlox fetch.
        final AlertDialog progressDialog = ScPromptUtils.getProgressDialog(parentActivity);
        progressDialog.show();

        String volunteerId = Integer.toString(userId);
        String currentUserId = Integer.toString(ScConstants.getLoggedInUserId());
        // The user ids and the dialog type code are passed as strings, with the type taken from
        // type.getCode().
        String dialogType = Integer.toString(type.getCode());

        ScChatsRequestModel chatRequest = new ScChatsRequestModel();

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsGetPrivateChat(volunteerId, currentUserId, dialogType, chatRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(parentActivity, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(final ScChatsResponseModel response) {
                        // Check if error has occurred
                        if ((response.errors != null && response.errors.size() > 0) || response.chat == null) {
                            progressDialog.dismiss();

                            ScSnackbarUtils.getInstance()
                                    .showNonNetworkSnackbarIndefinite(rootView, getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR),
                                            getString(R.string.ACTION_TRY_AGAIN), view -> createDialog(userId, type), true);
                        } else {
                            ScChatModel chat = response.chat;

                            // Store the created chat
                            chats.put(chat.qb_chat_id, chat);

                            // An existing dialog opens at once. Otherwise the new dialog is
                            // fetched from QuickBlox, merged with the chat info, stored, opened,
                            // and the list is rebuilt.
                            if (ScMessagingDialogUtils.getInstance().hasDialogWithId(chat.qb_chat_id)) {
                                progressDialog.dismiss();
                                QBChatDialog dialog = ScMessagingDialogUtils.getInstance().getDialogById(chat.qb_chat_id);
                                ScMessagingDialogUtils.getInstance().startDialogActivity(parentActivity, dialog.getDialogId());
                            } else {
                                // Load newly created chat
                                QBRestChatService.getChatDialogById(chat.qb_chat_id)
                                        .performAsync(new QbEntityCallbackImpl<QBChatDialog>() {
                                            @Override
                                            public void onSuccess(QBChatDialog dialog, Bundle bundle) {
                                                if (isRunning) {
                                                    progressDialog.dismiss();

                                                    // Create dialog
                                                    dialog = ScMessagingDialogUtils.getInstance().setUpQBDialogWithScChatInfo(dialog, chat);

                                                    // Add dialog to dialog utils
                                                    ScMessagingDialogUtils.getInstance().addDialog(dialog);

                                                    // Start new chat activity with newly created dialog
                                                    ScMessagingDialogUtils.getInstance().startDialogActivity(parentActivity, dialog.getDialogId());

                                                    // Update dialogs
                                                    updateDialogsAdapter();
                                                }
                                            }

                                            @Override
                                            public void onError(QBResponseException e) {
                                                if (isRunning) {
                                                    progressDialog.dismiss();
                                                }

                                                // Show error
                                                e.printStackTrace();
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        if (isRunning) {
                            progressDialog.dismiss();
                        }
                    }
                }));
    }

    private void loadDialogsFromQb() {
        // With chat disabled, a refresh gesture just stops its spinners and nothing is loaded.
        if (!isChatEnabled) {
            swipeRefreshLayout.setRefreshing(false);
            placeholderSwipeRefreshLayout.setRefreshing(false);

            return;
        }

        ScMessagingDialogUtils.getInstance().loadDialogs(new ScOneVariableCallback<HashMap<String, ScChatModel>>() {
            @Override
            public void onSuccess(HashMap<String, ScChatModel> scChats) {
                // A successful load resets the failure count, so the retry budget starts over
                // after each success.
                tagRetryMap.put("loadDialogsFromQb", 0);

                if (isRunning) {
                    swipeRefreshLayout.setRefreshing(false);
                    placeholderSwipeRefreshLayout.setRefreshing(false);
                    progressLinearLayout.setVisibility(View.GONE);

                    // New chat records are merged before the list is rebuilt from the dialogs that
                    // ScMessagingDialogUtils now holds.
                    chats.putAll(scChats);
                    updateDialogsAdapter();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                if (isRunning) {
                    swipeRefreshLayout.setRefreshing(false);
                    placeholderSwipeRefreshLayout.setRefreshing(false);
                    progressLinearLayout.setVisibility(View.GONE);

                    // Check if QB exception
                    if (e instanceof QBResponseException) {
                        // Check if retry logic has been performed
                        int retryAmount = tagRetryMap.get("loadDialogsFromQb") != null ? tagRetryMap.get("loadDialogsFromQb") : 0;

                        // Example with BACKOFF_MAX_TRIES of 3: failures one to four raise the
                        // count from 0 to 4, and each calls setUpMessaging. The fifth failure sees
                        // 4 and shows the snackbar instead. A reconnect reloads the dialogs
                        // through the LOGIN event, not directly.
                        if (retryAmount <= ScNetworkUtils.BACKOFF_MAX_TRIES) {
                            // Try to reconnect
                            tagRetryMap.put("loadDialogsFromQb", ++retryAmount);

                            // Set up messaging
                            setUpMessaging();
                        } else {
                            // Show error message
                            ScSnackbarUtils.getInstance()
                                    .showNonNetworkSnackbarIndefinite(rootView, getString(R.string.ERROR_LOGIN_CHAT),
                                            getString(R.string.ACTION_TRY_AGAIN), view -> setUpMessaging(), true);
                        }
                    } else {
                        // Errors that are not QuickBlox exceptions skip the automatic retries and
                        // go straight to the snackbar.
                        ScSnackbarUtils.getInstance()
                                .showNonNetworkSnackbarIndefinite(rootView, getString(R.string.ERROR_LOGIN_CHAT),
                                        getString(R.string.ACTION_TRY_AGAIN), view -> setUpMessaging(), true);
                    }
                }
            }
        });
    }

    private void loadCSDialog() {
        ArrayList<Integer> occupantIdsList = new ArrayList<>();
        // The dialog is requested as PRIVATE, with the CS support id as the only listed occupant.
        occupantIdsList.add(ScConstants.getQbScCsSupportId());

        QBChatDialog dialog = new QBChatDialog();
        dialog.setType(QBDialogType.PRIVATE);
        dialog.setOccupantsIds(occupantIdsList);

        QBRestChatService.createChatDialog(dialog).performAsync(new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog qbChatDialog, Bundle bundle) {
                ArrayList<QBChatDialog> dialogsList = new ArrayList<>();
                dialogsList.add(qbChatDialog);

                // The occupants are resolved before the dialog is stored. The first entry of the
                // returned list becomes the CS dialog, and the badge and the bottom count are then
                // refreshed.
                ScMessagingUserUtils.getInstance().getUsersFromDialogs(dialogsList, new QBEntityCallback<ArrayList<QBChatDialog>>() {
                    @Override
                    public void onSuccess(ArrayList<QBChatDialog> dialogs, Bundle bundle) {
                        // Store CS dialog in dialog utils
                        ScMessagingDialogUtils.getInstance().setCSDialog(dialogs.get(0));

                        // Update CS dialog badge count and bottom notification
                        setUpBadge();
                        updateBottomNavigationNotification();
                    }

                    @Override
                    public void onError(QBResponseException errors) {
                        errors.printStackTrace();
                    }
                });
            }

            @Override
            public void onError(QBResponseException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The bottom count is updated first, from the dialogs already held, whether or not the view is
     * running.
     */
    private void updateDialogsAdapter() {
        updateBottomNavigationNotification();

        ArrayList<AbstractFlexibleItem> items = ScMessagingDialogUtils.getInstance().getSortedDialogItems();
        // The invitation action item is put back at index 0, as in setUpLayout.
        items.add(0, new ScMessagingDialogActionItem(ScMessagingDialogActionItem.ScDialogActionEnum.CHAT_INVITATION, invitationOnClick));

        if (isRunning) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            placeholderSwipeRefreshLayout.setVisibility(View.GONE);
        }

        // With the search box empty, the rebuilt list goes straight into the adapter. During a
        // search it replaces the saved dialogItems, so clearing the search shows the latest
        // dialogs and not the snapshot taken when typing began.
        if (isCleared && adapter != null) {
            adapter.updateDataSet(items);
        } else {
            dialogItems = items;
        }
    }

    private void updateBottomNavigationNotification() {
        int unreadMessageCount = 0;

        // Sums the unread counts of every held dialog and the CS dialog, skipping null counts.
        // Example: counts 2, null and 3 plus a CS count of 1 give "6".
        ArrayList<QBChatDialog> dialogs = ScMessagingDialogUtils.getInstance().getDialogs();
        if (dialogs != null) {
            for (QBChatDialog dialog : dialogs) {
                Integer updatedUnreadMessageCount = dialog.getUnreadMessageCount();
                if (updatedUnreadMessageCount != null) {
                    unreadMessageCount += updatedUnreadMessageCount;
                }
            }
        }

        // Get CS dialog
        QBChatDialog csDialog = ScMessagingDialogUtils.getInstance().getCSDialog();
        if (csDialog != null) {
            Integer updatedUnreadMessageCount = csDialog.getUnreadMessageCount();
            if (updatedUnreadMessageCount != null) {
                unreadMessageCount += updatedUnreadMessageCount;
            }
        }

        String unreadMessageCountText = "";

        // A total of 0, or a logged-out user, leaves the text empty, which clears the number on
        // the messages tab.
        if (ScConstants.isLoggedIn() && unreadMessageCount != 0) {
            unreadMessageCountText = Integer.toString(unreadMessageCount);
        }

        // Show notification count above navigation button
        parentActivity.setNotification(R.id.action_message, unreadMessageCountText);
    }

    private void showNotification(Integer senderId, String dialogId, String newActiveDialogId, QBChatMessage qbChatMessage) {
        // Create and show notification if message was received from another person and if dialog isn't currently active
        if (senderId != null && ScConstants.isLoggedIn() && !senderId.equals(ScConstants.getLoggedInUser().qb_id)) {
            // The notification is skipped only when the message is for the open dialog and the app
            // is visible. With no open dialog, equalsIgnoreCase against null is false, so it is
            // shown. Example: a message in the open chat while the app is in the background still
            // notifies.
            if (!dialogId.equalsIgnoreCase(newActiveDialogId) || !ScLifecycleHandler.isApplicationVisible()) {
                ScNotificationUtils.showMessagingNotification(parentActivity, dialogId, ScNotificationUtils.buildNotificationMessageFromQBChatMessage(qbChatMessage));
            }
        }
    }

    private void updateChatAndDialog(final String dialogId, final boolean openDialog) {
        final AlertDialog progressDialog = ScPromptUtils.getProgressDialog(parentActivity);
        progressDialog.show();

        ScMessagingDialogUtils.getInstance().loadDialog(dialogId, new ScOneVariableCallback<HashMap<String, ScChatModel>>() {
            @Override
            public void onSuccess(HashMap<String, ScChatModel> scChats) {
                // The progress dialog is closed whatever loadDialog returns. An empty result
                // changes nothing else.
                progressDialog.dismiss();

                if (scChats.size() > 0) {
                    // Update in-memory chats
                    chats.putAll(scChats);

                    // Dispatch dialog updated event
                    EventBus.getDefault().post(new ScMessagingEvent("TYPE_DIALOG_UPDATED", dialogId));

                    // Update dialog adapter
                    updateDialogsAdapter();

                    // Update bottom navigation
                    updateBottomNavigationNotification();

                    // Open dialog if required
                    if (openDialog) {
                        ScMessagingDialogUtils.getInstance().startDialogActivity(parentActivity, dialogId);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isRunning) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void registerMessagingListeners() {
        // Called on each LOGIN event. Adds the connection, incoming message, system message and
        // session listeners to ScMessagingUtils as a set.
        ScMessagingUtils.getInstance().addConnectionListener(chatConnectionListener);
        ScMessagingUtils.getInstance().addIncomingMessageListener(dialogsMessageListener);
        ScMessagingUtils.getInstance().addSystemMessageListener(systemMessagesListener);
        ScMessagingUtils.getInstance().addSessionListener(sessionListener);
    }

    private void unregisterMessagingListeners() {
        // Removes the same four listener instances that registerMessagingListeners added. Only
        // onDestroy calls it.
        ScMessagingUtils.getInstance().removeConnectionListener(chatConnectionListener);
        ScMessagingUtils.getInstance().removeIncomingMessageListener(dialogsMessageListener);
        ScMessagingUtils.getInstance().removeSystemMessageListener(systemMessagesListener);
        ScMessagingUtils.getInstance().removeSessionListener(sessionListener);
    }
}
