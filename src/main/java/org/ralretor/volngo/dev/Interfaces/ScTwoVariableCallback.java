/*
 * Callback whose success delivers two results, of types T and U.
 */
package org.ralretor.volngo.dev.Interfaces;

public interface ScTwoVariableCallback<T, U> {
    void onSuccess(T resultOne, U resultTwo);
    void onError(Throwable throwable);
}
