// Stand-in for the Estimote SDK (EstimoteSDK), written for this project from the app's calls.
package com.estimote.coresdk.common.config;

import android.content.Context;

/**
 * Takes the app id and token the app starts the SDK with. Nothing is sent anywhere: there is no
 * Estimote cloud behind this stand-in.
 */
public final class EstimoteSDK {

    private EstimoteSDK() {
    }

    public static void initialize(Context context, String appId, String appToken) {
    }
}
