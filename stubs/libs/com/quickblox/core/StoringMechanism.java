// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.core;

/**
 * How the session would be kept between runs. The stand-in keeps its session in memory either way.
 */
public enum StoringMechanism {
    SECURED,
    UNSECURED
}
