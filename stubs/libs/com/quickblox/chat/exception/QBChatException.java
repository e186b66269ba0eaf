// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.chat.exception;

/**
 * An error reported for a chat message.
 */
public class QBChatException extends Exception {

    public QBChatException(String message) {
        super(message);
    }
}
