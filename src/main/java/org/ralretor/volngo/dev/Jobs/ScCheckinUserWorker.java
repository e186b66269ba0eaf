/*
 * Runs as a WorkManager job that sends one queued check-in to the server and then asks
 * ScCheckinUtils to refresh the check-in lists for the job. Its inputs arrive as Data under the
 * key constants below, so the enqueuing code must use the same names. The HTTP call blocks the
 * worker thread. A 4xx response ends the work for good after calling setPendingForId; any other
 * failure asks WorkManager to run the job again.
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

public class ScCheckinUserWorker extends Worker {

    public static final String DATA_IN = "DATA_IN";
    public static final String PUBLIC_ID = "PUBLIC_ID";
    public static final String TYPE = "TYPE";
    public static final String JOB_ID = "JOB_ID";
    public static final String JOB_SOURCE = "JOB_SOURCE";

    public ScCheckinUserWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        String publicId = getInputData().getString(ScCheckinUserWorker.PUBLIC_ID);
        String type = getInputData().getString(ScCheckinUserWorker.TYPE);
        // A missing JOB_ID becomes 0, so the call and the refresh would then target job 0.
        Integer jobId = getInputData().getInt(ScCheckinUserWorker.JOB_ID, 0);
        String jobSource = getInputData().getString(ScCheckinUserWorker.JOB_SOURCE);
        ScCheckinsRequestModel scCheckinsRequestModel = ScSerializationUtils.unserialize(getInputData().getString(ScCheckinUserWorker.DATA_IN), ScCheckinsRequestModel.class);

        try {
            // blockingGet turns the Single into a synchronous call on the worker thread; a non-2xx
            // reply throws HttpException.
            ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                    .scCheckinsCheckin(type, jobId, "", null, scCheckinsRequestModel).blockingGet();

            // Refresh checkin lists
            ScCheckinUtils.getInstance().refreshCheckinList(jobId, jobSource);

            return ListenableWorker.Result.success();
        } catch (Exception e) {
            if (e instanceof HttpException) {
                int code = ((HttpException)e).code();
                // Only client errors, for example 404, are final; a 503 or a network IOException
                // falls through to retry. The catch also covers the refresh step, so an exception
                // there retries as well.
                if (code >= 400 && code <= 499) {
                    onCancel(jobId, publicId);
                    return ListenableWorker.Result.failure();
                }
            }
            return ListenableWorker.Result.retry();
        }
    }

    private void onCancel(Integer jobId, String publicId) {
        ScCheckinUtils.getInstance().setPendingForId(Integer.toString(jobId), publicId);
    }
}
