/*
 * Callback with a success value, a String error, or a Throwable.
 */
package org.ralretor.volngo.dev.Interfaces;

public interface ScSingleObserverInterface<T> {
    void scOnSuccess(T t);
    void scOnCustomError(String err);
    void scOnError(Throwable t);
}
