/*
 * Callback with separate no-argument methods for granted and denied.
 */
package org.ralretor.volngo.dev.Interfaces;

public interface ScPermissionCallback {
    void onPermissionGranted();
    void onPermissionDenied();
}
