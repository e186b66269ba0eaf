// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.chat.request;

import com.quickblox.core.request.QBRequestGetBuilder;

/**
 * Paging of a dialog's history; markAsRead(true) has the server mark the returned messages read.
 */
public class QBMessageGetBuilder extends QBRequestGetBuilder {

    public QBMessageGetBuilder markAsRead(boolean markAsRead) {
        putParameter("mark_as_read", markAsRead ? "1" : "0");
        return this;
    }
}
