/*
 * Implements the QuickBlox entity callback for any result type with empty handlers, so both
 * success and error are ignored unless overridden.
 */
package org.ralretor.volngo.dev.External.Messaging;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

public class QbEntityCallbackImpl<T> implements QBEntityCallback<T> {
    @Override
    public void onSuccess(T t, Bundle bundle) {

    }

    @Override
    public void onError(QBResponseException e) {

    }
}
