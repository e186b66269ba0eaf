/*
 * Callback with one method taking a single String, requestType.
 */
package org.ralretor.volngo.dev.Interfaces;

public interface ScSimpleCallback {
    void result(String requestType);
}
