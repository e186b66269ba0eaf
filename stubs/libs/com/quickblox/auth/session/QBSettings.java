// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.auth.session;

import android.content.Context;

import com.quickblox.core.LogLevel;
import com.quickblox.core.ServiceZone;
import com.quickblox.core.StoringMechanism;

import java.net.URI;

/**
 * The app's QuickBlox settings. The API endpoint is where the stand-in sends its requests: the one
 * given to setEndpoints, else the system property "quickblox.api.endpoint", else the host of the
 * app's REST endpoint (its string resource "sc_end_point_api") with the path "/qb". An endpoint
 * with no path gets "/qb" too, the path at which the project's stand-in server answers. The other
 * settings (keys, zone, storing, log level, sessions, push) are taken and not kept: nothing reads them.
 */
public class QBSettings {

    private static QBSettings instance;

    private Context context;
    private String apiEndpoint;

    public static synchronized QBSettings getInstance() {
        if (instance == null) {
            instance = new QBSettings();
        }
        return instance;
    }

    public QBSettings init(Context context, String applicationId, String authorizationKey, String authorizationSecret) {
        this.context = context == null ? null : context.getApplicationContext();
        return this;
    }

    public QBSettings setAccountKey(String accountKey) {
        return this;
    }

    public QBSettings setStoringMehanism(StoringMechanism storingMechanism) {
        return this;
    }

    public QBSettings setAutoCreateSession(boolean autoCreateSession) {
        return this;
    }

    public QBSettings setEnablePushNotification(boolean enablePushNotification) {
        return this;
    }

    public QBSettings setLogLevel(LogLevel logLevel) {
        return this;
    }

    public QBSettings setEndpoints(String apiEndpoint, String chatEndpoint, ServiceZone zone) {
        this.apiEndpoint = apiEndpoint;
        return this;
    }

    public QBSettings setZone(ServiceZone zone) {
        return this;
    }

    /**
     * @return the base URL of the requests, without a trailing slash, or null when none is known
     */
    public String getApiEndpoint() {
        String endpoint = apiEndpoint;
        if (isEmpty(endpoint)) {
            endpoint = System.getProperty("quickblox.api.endpoint");
        }
        if (isEmpty(endpoint)) {
            endpoint = hostOfAppEndpoint();
        }
        if (isEmpty(endpoint)) {
            return null;
        }
        if (!endpoint.contains("://")) {
            endpoint = "http://" + endpoint;
        }
        while (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        String path = URI.create(endpoint).getPath();
        if (path == null || path.isEmpty()) {
            endpoint = endpoint + "/qb";
        }
        return endpoint;
    }

    private String hostOfAppEndpoint() {
        if (context == null) {
            return null;
        }
        int id = context.getResources().getIdentifier("sc_end_point_api", "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        try {
            URI uri = URI.create(context.getString(id));
            return uri.getScheme() + "://" + uri.getAuthority();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
