/*
 * Carries one messaging notice: a type string, normally one of the TYPE_ constants, plus whichever
 * payload the chosen constructor fills. The constructors set different field subsets: an id, a
 * chat model, an id with a chat message, an id with a message id, or a user id with a dialog type.
 * Fields a constructor does not set stay null. Listeners therefore branch on the type to know
 * which getters hold values.
 */
package org.ralretor.volngo.dev.Events;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;

import org.ralretor.volngo.dev.Models.ScChatModel;

public class ScMessagingEvent {

    public static final String TYPE_CREATE_START_DIALOG = "TYPE_CREATE_START_DIALOG";
    public static final String TYPE_CONNECTED = "TYPE_CONNECTED";
    public static final String TYPE_DISCONNECTED = "TYPE_DISCONNECTED";
    /**
     * Unlike most constants here, these three values drop the TYPE_ prefix, so compare against the
     * constant, not a literal.
     */
    public static final String TYPE_LOGIN = "LOGIN";
    public static final String TYPE_LOGOUT = "LOGOUT";
    public static final String TYPE_LOGIN_ERROR = "LOGIN_ERROR";
    public static final String TYPE_UPDATE_ALL_DIALOGS = "TYPE_UPDATE_ALL_DIALOGS";
    public static final String TYPE_UPDATE_CHAT_DIALOG = "TYPE_UPDATE_CHAT_DIALOG";
    public static final String TYPE_UPDATE_START_DIALOG = "TYPE_UPDATE_START_DIALOG";
    public static final String TYPE_UPDATE_DIALOG = "TYPE_UPDATE_DIALOG";
    public static final String TYPE_MESSAGE_UPDATED = "TYPE_MESSAGE_UPDATED";
    public static final String TYPE_MESSAGE_ADDED = "TYPE_MESSAGE_ADDED";
    public static final String TYPE_MESSAGE_SENT = "TYPE_MESSAGE_SENT";
    public static final String TYPE_MESSAGE_FAILED = "TYPE_MESSAGE_FAILED";
    public static final String TYPE_DIALOG_UPDATED = "TYPE_DIALOG_UPDATED";

    private String type;
    private String id;
    private String messageId;
    /**
     * Boxed so it stays null unless the user-id constructor is used.
     */
    private Integer userId;
    private ScChatModel chat;
    private QBDialogType dialogType;
    private QBChatMessage message;

    public ScMessagingEvent(String type) {
        this.type = type;
    }

    /**
     * Calling with a bare null second argument is ambiguous against the ScChatModel overload and
     * will not compile; pass a typed variable.
     */
    public ScMessagingEvent(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public ScMessagingEvent(String type, ScChatModel chat) {
        this.type = type;
        this.chat = chat;
    }

    /**
     * This and the next overload both take a String id, so a bare null third argument is
     * ambiguous; cast it to pick one.
     */
    public ScMessagingEvent(String type, String id, QBChatMessage message) {
        this.type = type;
        this.id = id;
        this.message = message;
    }

    public ScMessagingEvent(String type, String id, String messageId) {
        this.type = type;
        this.id = id;
        this.messageId = messageId;
    }

    public ScMessagingEvent(String type, Integer userId, QBDialogType dialogType) {
        this.type = type;
        this.userId = userId;
        this.dialogType = dialogType;
    }

    public String getType() {
        return type;
    }

    public String getId() { return id; }

    public QBChatMessage getMessage() { return message; }

    public ScChatModel getChat() { return chat; }

    public String getMessageId() {
        return messageId;
    }

    public QBDialogType getDialogType() {
        return dialogType;
    }

    public Integer getUserId() {
        return userId;
    }
}
