/*
 * Base RxJava single observer for HTTP calls that turns a failure into the user feedback chosen
 * for each call, then hands results to subclass hooks. Success goes straight to scOnSuccess. An
 * error prints its stack trace, shows feedback according to the given enum, and then reaches
 * scOnError.
 */
package org.ralretor.volngo.dev.Http;

import android.content.Context;
import android.widget.Toast;

import io.reactivex.observers.DisposableSingleObserver;

import java.lang.ref.WeakReference;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Interfaces.ScSingleObserverInterface;
import org.ralretor.volngo.dev.ScApplication;
import org.ralretor.volngo.dev.Utils.ScHttpUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;

public abstract class ScDisposableSingleObserver<T> extends DisposableSingleObserver<T> implements ScSingleObserverInterface<T> {
    /*
     * To avoid references pointing to activity and leaking memory.
     */
    private WeakReference<Context> weakReference = new WeakReference<>(null);
    private ScErrorFeedbackEnum errorFeedbackType;

    public ScDisposableSingleObserver(Context context, ScErrorFeedbackEnum errorFeedbackType) {
        this.weakReference = new WeakReference<>(context);
        this.errorFeedbackType = errorFeedbackType;
    }

    @Override
    public void onSuccess(T src) {
        scOnSuccess(src);
    }

    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
        // TOAST uses the application context, so it shows even if the calling screen is gone.
        // DIALOG appears only while the held context is a running ScBaseActivity, and otherwise
        // nothing is shown. CUSTOM passes the message text to scOnCustomError.
        switch (errorFeedbackType) {
            case TOAST:
                Toast.makeText(ScApplication.getInstance().getApplicationContext(),
                        ScHttpUtils.getErrorMessage(throwable), Toast.LENGTH_SHORT).show();
                break;
            case DIALOG:
                Context context = weakReference.get();
                if (context instanceof ScBaseActivity) {
                    if (((ScBaseActivity) context).isRunning) {
                        ScPromptUtils.showSimpleOkDialog(context, null, ScHttpUtils.getErrorMessage(throwable), null);
                    }
                }
                break;
            case CUSTOM:
                scOnCustomError(ScHttpUtils.getErrorMessage(throwable));
                break;
        }
        // Runs after whichever feedback was chosen, even when none was shown, so subclasses always
        // receive the error.
        scOnError(throwable);
    }

    /**
     * Default no-op, called only for CUSTOM feedback, so subclasses using CUSTOM override it.
     */
    @Override
    public void scOnCustomError(String strErrorMessage) {

    }
}
