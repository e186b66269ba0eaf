/*
 * Generic callback: onSuccess with one T result, or onError.
 */
package org.ralretor.volngo.dev.Interfaces;

public interface ScOneVariableCallback<T> {
    void onSuccess(T result);
    void onError(Throwable throwable);
}
