// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.chat.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.core.QBCall;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBHttp;
import com.quickblox.core.exception.QBResponseException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A chat dialog: its id, type, name, photo, creator, occupants and custom data, and for the user
 * who fetched it, its last message and unread count. Once bound to the chat service
 * (initForChat), it sends messages and read marks and takes message listeners. The binding is not
 * kept when the dialog is stored.
 */
public class QBChatDialog implements Serializable {

    @SerializedName("id")
    private String dialogId;
    @SerializedName("type")
    private int type;
    @SerializedName("name")
    private String name;
    @SerializedName("photo")
    private String photo;
    @SerializedName("user_id")
    private Integer userId;
    @SerializedName("occupants_ids")
    private ArrayList<Integer> occupantsIds = new ArrayList<>();
    @SerializedName("data")
    private QBDialogCustomData customData;
    @SerializedName("last_message")
    private String lastMessage;
    @SerializedName("last_message_date_sent")
    private long lastMessageDateSent;
    @SerializedName("last_message_user_id")
    private Integer lastMessageUserId;
    @SerializedName("unread_messages_count")
    private Integer unreadMessageCount;
    /** Milliseconds since the epoch, or null. */
    @SerializedName("updated_at")
    private Long updatedAt;

    private transient QBChatService chatService;

    public QBChatDialog() {
    }

    public QBChatDialog(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getDialogId() {
        return dialogId;
    }

    public QBDialogType getType() {
        return QBDialogType.parseByCode(type);
    }

    public void setType(QBDialogType type) {
        this.type = type == null ? 0 : type.getCode();
    }

    public boolean isPrivate() {
        return getType() == QBDialogType.PRIVATE;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /** The creator of the dialog. */
    public Integer getUserId() {
        return userId;
    }

    /** A copy of the occupants' ids. */
    public List<Integer> getOccupants() {
        return occupantsIds == null ? new ArrayList<>() : new ArrayList<>(occupantsIds);
    }

    public void setOccupantsIds(List<Integer> occupantsIds) {
        this.occupantsIds = occupantsIds == null ? new ArrayList<>() : new ArrayList<>(occupantsIds);
    }

    public QBDialogCustomData getCustomData() {
        return customData;
    }

    public void setCustomData(QBDialogCustomData customData) {
        this.customData = customData;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /** In seconds since the epoch, 0 when the dialog has no message. */
    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }

    public Integer getLastMessageUserId() {
        return lastMessageUserId;
    }

    public void setLastMessageUserId(Integer lastMessageUserId) {
        this.lastMessageUserId = lastMessageUserId;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public Date getUpdatedAt() {
        return updatedAt == null ? null : new Date(updatedAt);
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt == null ? null : updatedAt.getTime();
    }

    // Chat _____________________________________________________________________

    public void initForChat(QBChatService chatService) {
        this.chatService = chatService;
    }

    private QBChatService chat() {
        return chatService != null ? chatService : QBChatService.getInstance();
    }

    /**
     * Joins a group dialog: succeeds when the chat is logged in and the server lets this user into
     * the dialog. History is read through QBRestChatService, so the history argument changes
     * nothing.
     */
    public void join(DiscussionHistory history, final QBEntityCallback<Void> callback) {
        final QBChatService chat = chat();
        new QBCall<Void>(() -> {
            if (!chat.isLoggedIn()) {
                throw new QBResponseException("Chat is not logged in");
            }
            QBHttp.request("GET", "/chat/dialogs/" + dialogId, null, null, chat.getToken());
            return null;
        }).performAsync(callback);
    }

    /**
     * Sends the message to the dialog: the server keeps it in the history (when it is to be saved)
     * and passes it on to the occupants. Blocks until the server has taken it.
     */
    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        QBChatService chat = chat();
        if (!chat.isLoggedIn()) {
            throw new SmackException.NotConnectedException("Chat is not logged in");
        }
        message.setDialogId(dialogId);
        JsonElement body = QBHttp.GSON.toJsonTree(message);
        try {
            QBChatMessage stored = QBHttp.GSON.fromJson(
                    QBHttp.request("POST", "/chat/messages", null, body, chat.getToken()), QBChatMessage.class);
            message.setDateSent(stored.getDateSent());
            message.setSenderId(stored.getSenderId());
        } catch (QBResponseException e) {
            throw new SmackException.NotConnectedException("Message not sent: " + e.getMessage());
        }
        chat.pollSoon();
    }

    /**
     * Marks the message read by the logged-in user; the server tells the other occupants. The mark
     * is sent in the background.
     */
    public void readMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        final QBChatService chat = chat();
        if (!chat.isLoggedIn()) {
            throw new SmackException.NotConnectedException("Chat is not logged in");
        }
        final List<String> messageIds = Collections.singletonList(message.getId());
        QBCall.runInBackground(() -> {
            try {
                QBRestChatService.markMessagesAsRead(dialogId, messageIds).perform();
            } catch (QBResponseException e) {
                // A read mark that fails to arrive is left unsent, as an unacknowledged stanza is.
            }
        });
    }

    public void addMessageListener(QBChatDialogMessageListener listener) {
        chat().addDialogMessageListener(dialogId, listener);
    }

    public void removeMessageListrener(QBChatDialogMessageListener listener) {
        chat().removeDialogMessageListener(dialogId, listener);
    }
}
