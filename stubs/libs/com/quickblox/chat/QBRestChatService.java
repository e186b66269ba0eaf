// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quickblox.auth.session.QBSession;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.core.QBCall;
import com.quickblox.core.QBHttp;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Dialog and history requests to the chat server, made with the active session's token.
 */
public class QBRestChatService {

    private static final Type DIALOG_LIST = new TypeToken<ArrayList<QBChatDialog>>() { }.getType();
    private static final Type MESSAGE_LIST = new TypeToken<ArrayList<QBChatMessage>>() { }.getType();

    private QBRestChatService() {
    }

    /** The user's dialogs (GET /chat/dialogs), of the given type if not null, filtered and paged. */
    public static QBCall<ArrayList<QBChatDialog>> getChatDialogs(final QBDialogType type, final QBRequestGetBuilder builder) {
        return new QBCall<>(() -> {
            Map<String, String> query = builder != null ? builder.getParameters() : new java.util.LinkedHashMap<>();
            if (type != null) {
                query.put("type", Integer.toString(type.getCode()));
            }
            JsonElement answer = QBHttp.request("GET", "/chat/dialogs", query, null, token());
            return QBHttp.GSON.fromJson(answer.getAsJsonObject().get("items"), DIALOG_LIST);
        });
    }

    public static QBCall<QBChatDialog> getChatDialogById(final String dialogId) {
        return new QBCall<>(() -> QBHttp.GSON.fromJson(
                QBHttp.request("GET", "/chat/dialogs/" + dialogId, null, null, token()), QBChatDialog.class));
    }

    /**
     * Creates the dialog with the signed-in user as creator and occupant. A private dialog with
     * the same two occupants is not made twice: the existing one comes back.
     */
    public static QBCall<QBChatDialog> createChatDialog(final QBChatDialog dialog) {
        return new QBCall<>(() -> QBHttp.GSON.fromJson(
                QBHttp.request("POST", "/chat/dialogs", null, QBHttp.GSON.toJsonTree(dialog), token()),
                QBChatDialog.class));
    }

    /** A page of the dialog's history (GET /chat/messages), as the builder sorts and pages it. */
    public static QBCall<ArrayList<QBChatMessage>> getDialogMessages(final QBChatDialog dialog, final QBMessageGetBuilder builder) {
        return new QBCall<>(() -> {
            Map<String, String> query = builder != null ? builder.getParameters() : new java.util.LinkedHashMap<>();
            query.put("chat_dialog_id", dialog.getDialogId());
            JsonElement answer = QBHttp.request("GET", "/chat/messages", query, null, token());
            return QBHttp.GSON.fromJson(answer.getAsJsonObject().get("items"), MESSAGE_LIST);
        });
    }

    /** Marks the given messages of the dialog (all of them when null) read by the signed-in user. */
    public static QBCall<Void> markMessagesAsRead(final String dialogId, final Collection<String> messageIds) {
        return new QBCall<>(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("chat_dialog_id", dialogId);
            if (messageIds != null) {
                body.add("message_ids", QBHttp.GSON.toJsonTree(new ArrayList<>(messageIds)));
            }
            QBHttp.request("PUT", "/chat/messages/read", null, body, token());
            return null;
        });
    }

    private static String token() throws QBResponseException {
        QBSession session = QBSessionManager.getInstance().getActiveSession();
        if (session != null && session.getToken() != null) {
            return session.getToken();
        }
        String chatToken = QBChatService.getInstance().getToken();
        if (chatToken != null) {
            return chatToken;
        }
        throw new QBResponseException(401, Collections.singletonList("No session: sign in first"));
    }
}
