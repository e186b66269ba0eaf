/*
 * Downloads one message attachment in a WorkManager job. It writes the attachment to a file given
 * in the input Data, then removes the attachment id from the ScMessagingMessageUtils queue and
 * asks the media scanner to index the file. It also posts a TYPE_MESSAGE_UPDATED event on EventBus
 * so listeners can redraw the message. Failures are retried until the attempt count reaches
 * MAX_RUN_COUNT, after which onCancel clears the queue entry, deletes the file and posts the same
 * event.
 */
package org.ralretor.volngo.dev.Jobs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.koushikdutta.ion.Ion;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.ScApplication;
import org.ralretor.volngo.dev.Utils.ScMessagingMessageUtils;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;

public class ScMessagingGetAttachmentWorker extends Worker {

    public static final String DIALOG_ID = "DIALOG_ID";
    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final  String ATTACHMENT_ID = "ATTACHMENT_ID";
    public static final String ATTACHMENT_URL = "ATTACHMENT_URL";
    public static final String FILE = "FILE";
    /**
     * Compared with getRunAttemptCount, which is 0 on the first run, so after five retries the
     * sixth run gives up.
     */
    private static final int MAX_RUN_COUNT = 5;

    public ScMessagingGetAttachmentWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        String dialogId = getInputData().getString(ScMessagingGetAttachmentWorker.DIALOG_ID);
        String messageId = getInputData().getString(ScMessagingGetAttachmentWorker.MESSAGE_ID);
        String attachmentId = getInputData().getString(ScMessagingGetAttachmentWorker.ATTACHMENT_ID);
        String attachmentUrl = getInputData().getString(ScMessagingGetAttachmentWorker.ATTACHMENT_URL);
        File file = ScSerializationUtils.unserialize(getInputData().getString(ScMessagingGetAttachmentWorker.FILE), File.class);
        // This stays null when the download itself throws.
        File returnFile = null;
        try {
            // Ion downloads the URL into file, and get() blocks until the write ends or throws, so
            // the steps below run only after a finished download.
            returnFile = Ion.with(ScApplication.getInstance().getApplicationContext())
                     .load(attachmentUrl)
                     .write(file)
                     .get();

            // Remove from the attachment queue
            ScMessagingMessageUtils.getInstance().removeFromAttachmentQueue(attachmentId);

            // Notify the gallery of new content
            ScApplication.getInstance().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            // Notify listeners that the message was updated
            if (dialogId != null && messageId != null) {
                // Posted only when both ids were supplied, so a job without them updates no
                // listener.
                EventBus.getDefault().post(new ScMessagingEvent("TYPE_MESSAGE_UPDATED", dialogId, messageId));
            }

            return ListenableWorker.Result.success();

        } catch (Exception e) {
            e.printStackTrace();

            // Trace: attempt counts 0 through 4 end in retry, and a failure at count 5 calls
            // onCancel and returns failure.
            if (getRunAttemptCount() == MAX_RUN_COUNT) {
                onCancel(attachmentId, dialogId, messageId, file);
                return ListenableWorker.Result.failure();
            }
            else {
                return ListenableWorker.Result.retry();
            }
        }
    }


    /**
     * Called once retries are used up. It frees the queue entry, deletes any partly written file,
     * and posts the update event so listeners can show the attachment as no longer pending.
     */
    private void onCancel(String attachmentId, String dialogId, String messageId, File file) {
        // Remove from the attachment queue
        ScMessagingMessageUtils.getInstance().removeFromAttachmentQueue(attachmentId);

        // Delete the failed file
        if (file != null) {
            file.delete();
        }

        // Notify listeners that the message was updated
        EventBus.getDefault().post(new ScMessagingEvent("TYPE_MESSAGE_UPDATED", dialogId, messageId));
    }
}
