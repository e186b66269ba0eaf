// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.exception.QBResponseException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request that is run either on the calling thread (perform) or on a background thread with its
 * answer handed to a callback on the main thread (performAsync).
 */
public class QBCall<T> {

    /** The work of a request. */
    public interface Work<T> {
        T run() throws QBResponseException;
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "qb-request");
        thread.setDaemon(true);
        return thread;
    });

    private static Handler mainHandler;

    private final Work<T> work;

    public QBCall(Work<T> work) {
        this.work = work;
    }

    public T perform() throws QBResponseException {
        return work.run();
    }

    public void performAsync(final QBEntityCallback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                final T result = work.run();
                runOnMain(() -> callback.onSuccess(result, new Bundle()));
            } catch (final QBResponseException e) {
                runOnMain(() -> callback.onError(e));
            } catch (final RuntimeException e) {
                runOnMain(() -> callback.onError(new QBResponseException(String.valueOf(e))));
            }
        });
    }

    /** Runs a task on the background threads of the requests. */
    public static void runInBackground(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static synchronized void runOnMain(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }
}
