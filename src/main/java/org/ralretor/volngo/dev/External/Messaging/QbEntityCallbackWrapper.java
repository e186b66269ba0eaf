package org.ralretor.volngo.dev.External.Messaging;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

/**
 * Passes success and error on to the wrapped callback. Subclasses override onSuccess to do more
 * work first; errors still reach the wrapped callback.
 */
public class QbEntityCallbackWrapper<T> implements QBEntityCallback<T> {

    protected final QBEntityCallback<T> callback;

    public QbEntityCallbackWrapper(QBEntityCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(T t, Bundle bundle) {
        if (callback != null) {
            callback.onSuccess(t, bundle);
        }
    }

    @Override
    public void onError(QBResponseException e) {
        if (callback != null) {
            callback.onError(e);
        }
    }
}
