/*
 * Runs as a WorkManager job that sends one queued check-out, then calls removeAtId for the job and
 * public id and refreshes the check-in lists. It is built like the check-in worker: inputs come
 * from Data under the key constants below, and the HTTP call blocks the worker thread. A 4xx
 * response ends the work after onCancel hands the logbook items of the request back to
 * setCheckedInForId; any other failure is retried.
 */
package org.ralretor.volngo.dev.Jobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScCheckinsRequestModel;
import org.ralretor.volngo.dev.Utils.ScCheckinUtils;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;

import retrofit2.HttpException;

public class ScCheckoutUserWorker extends Worker {

    public static final String DATA_IN = "DATA_IN";
    public static final String PUBLIC_ID = "PUBLIC_ID";
    public static final String TYPE = "TYPE";
    public static final String JOB_ID = "JOB_ID";
    public static final String JOB_SOURCE = "JOB_SOURCE";

    public ScCheckoutUserWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        String publicId = getInputData().getString(ScCheckoutUserWorker.PUBLIC_ID);
        String type = getInputData().getString(ScCheckoutUserWorker.TYPE);
        // A missing JOB_ID becomes 0.
        Integer jobId = getInputData().getInt(ScCheckoutUserWorker.JOB_ID, 0);
        String jobSource = getInputData().getString(ScCheckoutUserWorker.JOB_SOURCE);
        ScCheckinsRequestModel scCheckinsRequestModel = ScSerializationUtils.unserialize(getInputData().getString(ScCheckoutUserWorker.DATA_IN), ScCheckinsRequestModel.class);

        try {
            ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                    .scCheckinsCheckout(type, jobId, "", jobSource, scCheckinsRequestModel).blockingGet();

            // This runs only after the server call succeeded, because a failed blockingGet throws
            // first.
            ScCheckinUtils.getInstance().removeAtId(Integer.toString(jobId), publicId);

            // Refresh checkin lists
            ScCheckinUtils.getInstance().refreshCheckinList(jobId, jobSource);

            return ListenableWorker.Result.success();
        } catch (Exception e) {
            if (e instanceof HttpException) {
                int code = ((HttpException)e).code();
                // Only 4xx codes such as 403 cancel; a 500 or a network error retries the whole
                // job, including the call.
                if (code >= 400 && code <= 499) {
                    onCancel(jobId, publicId, scCheckinsRequestModel);
                    return ListenableWorker.Result.failure();
                }
            }
            return ListenableWorker.Result.retry();
        }
    }

    private void onCancel(Integer jobId, String publicId, ScCheckinsRequestModel scCheckinsRequestModel) {
        // Reuses the request model decoded in doWork to supply the logbook items.
        ScCheckinUtils.getInstance().setCheckedInForId(Integer.toString(jobId), publicId, scCheckinsRequestModel.getLogbookItems());
    }
}
