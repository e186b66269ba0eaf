// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.users;

import com.google.gson.JsonObject;
import com.quickblox.auth.session.QBSession;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.core.QBCall;
import com.quickblox.core.QBHttp;
import com.quickblox.users.model.QBUser;

/**
 * User requests.
 */
public class QBUsers {

    private QBUsers() {
    }

    /**
     * Signs the user in with login and password (POST /session) and makes the new session the
     * active one.
     */
    public static QBCall<QBUser> signIn(final QBUser user) {
        return new QBCall<>(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("login", user.getLogin());
            body.addProperty("password", user.getPassword());
            JsonObject answer = QBHttp.request("POST", "/session", null, body, null).getAsJsonObject();

            QBUser signedIn = QBHttp.GSON.fromJson(answer.getAsJsonObject("user"), QBUser.class);
            signedIn.setPassword(user.getPassword());
            QBSessionManager.getInstance()
                            .setActiveSession(new QBSession(answer.get("token").getAsString(), signedIn.getId()));
            return signedIn;
        });
    }
}
