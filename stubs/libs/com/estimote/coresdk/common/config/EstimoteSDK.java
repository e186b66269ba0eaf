// Stand-in for the Estimote SDK (EstimoteSDK), written for this project from the app's calls.
package com.estimote.coresdk.common.config;

import android.content.Context;

/**
 * Keeps the app id and token the app starts the SDK with. Nothing is sent anywhere: there is no
 * Estimote cloud behind this stand-in.
 */
public final class EstimoteSDK {
    private static String appId;
    private static String appToken;

    private EstimoteSDK() {
    }

    public static void initialize(Context context, String appId, String appToken) {
        EstimoteSDK.appId = appId;
        EstimoteSDK.appToken = appToken;
    }

    public static String getAppId() {
        return appId;
    }
}
