/*
 * Implements the QuickBlox chat dialog message listener with empty bodies, so incoming messages
 * and message errors are received and ignored. Subclasses can override just the callback they
 * need.
 */
package org.ralretor.volngo.dev.External.Messaging;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatMessage;

public class QbChatDialogMessageListenerImp implements QBChatDialogMessageListener {
    @Override
    public void processMessage(String s, QBChatMessage qbChatMessage, Integer integer) {

    }

    @Override
    public void processError(String s, QBChatException e, QBChatMessage qbChatMessage, Integer integer) {

    }
}
