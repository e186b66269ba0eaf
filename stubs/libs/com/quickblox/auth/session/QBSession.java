// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.auth.session;

import java.io.Serializable;

/**
 * A signed-in session: the token the server handed out and the user it belongs to.
 */
public class QBSession implements Serializable {

    private String token;
    private Integer userId;

    public QBSession() {
    }

    public QBSession(String token, Integer userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public Integer getUserId() {
        return userId;
    }
}
