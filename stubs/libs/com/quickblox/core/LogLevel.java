// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.core;

public enum LogLevel {
    NOTHING,
    DEBUG
}
