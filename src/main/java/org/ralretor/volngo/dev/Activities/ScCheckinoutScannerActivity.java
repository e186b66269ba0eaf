/*
 * Turns a camera QR scan into a queued check-in or checkout. Frames from the rear camera go to a
 * QR detector. Its processor closes the isScannerActive gate and passes the first code to
 * finishScan on the UI thread. finishScan looks the code up in the cached check-in list and goes
 * on to the logbook screen, to queueUserWork, to doAddCheckin, or to a snackbar that reopens the
 * gate. The job, logbook fields and status come from ScDataHolder on first creation and from the
 * ScDataFragment found by tag afterwards.
 */
package org.ralretor.volngo.dev.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.External.BarcodeGraphic;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Jobs.ScCheckinUserWorker;
import org.ralretor.volngo.dev.Jobs.ScCheckoutUserWorker;
import org.ralretor.volngo.dev.Models.ScCheckinsUsersByPublicIdResponseModel;
import org.ralretor.volngo.dev.Models.ScCheckinsRequestModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.Models.ScSchedulesDisplayModel;
import org.ralretor.volngo.dev.Models.ScSchedulesDisplaySchedulesModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScCheckinUtils;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;
import org.ralretor.volngo.dev.Views.CameraSource;
import org.ralretor.volngo.dev.Views.CameraSourcePreview;
import org.ralretor.volngo.dev.Views.GraphicOverlay;

/**
 * The kiosk's scanner: a volunteer shows their QR code to check themselves in or out of the job,
 * as the holder status CHECKIN or CHECKOUT says. The code is looked up in the job's cached
 * check-in list. When the job has logbook fields the volunteer fills them in, or reviews them at
 * checkout, in ScCheckinoutLogbookActivity. The change is queued for the server with WorkManager,
 * the cached list is updated at once, and the screen answers RESULT "CHECKIN_SUCCESS" or
 * "CHECKOUT_SUCCESS". A volunteer missing from the list is added and checked in on the spot.
 */
public class ScCheckinoutScannerActivity extends ScBaseActivity {

    /**
     * It is compared with status ignoring case, so any other status value, not only CHECKOUT,
     * takes the checkout path.
     */
    public static final String STATUS_CHECKIN = "CHECKIN";
    /**
     * This is the extra key of the result intent, whose value is CHECKIN_SUCCESS or
     * CHECKOUT_SUCCESS.
     */
    public static final String RESULT = "RESULT";

    /**
     * This is the request code for the logbook screen, matched in onActivityResult.
     */
    private static final int REQUEST_LOGBOOK = 1;

    private Context context;
    private ScDataFragment dataFragment;
    public ScJobModel job;
    /**
     * Null when the job has no logbook, which skips the logbook screen.
     */
    private ScExtraFieldsModel logbookFields;
    public String status;

    /**
     * Null until the camera permission is granted, and again after a failed start.
     */
    private CameraSource mCameraSource;
    private CameraSourcePreview mPreview;
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    /**
     * Played for each code that passes the digits check, before the list lookup.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Only one code is handled at a time: the gate closes on a detection and opens again when its
     * message is gone, or when the screen comes back to the front.
     */
    private volatile boolean isScannerActive = false;

    /**
     * Receives what the barcode detector finds in each camera frame, on the detector's thread.
     */
    public final Detector.Processor<Barcode> barcodeProcessor = new Detector.Processor<Barcode>() {
        @Override
        public void release() {
        }

        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections) {
            final SparseArray<Barcode> barcodes = detections.getDetectedItems();
            // The gate is closed here on the detector thread, so the following frames, which still
            // show the same code, are dropped before finishScan runs. Only the first code found in
            // the frame is used.
            if (barcodes.size() != 0 && isScannerActive) {
                isScannerActive = false;
                final String value = barcodes.valueAt(0).displayValue;
                // finishScan shows snackbars and starts activities, so it must run on the UI
                // thread.
                runOnUiThread(() -> finishScan(value));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_checkinout_scanner);
        context = this;
        rootView = findViewById(R.id.activity_sc_checkinout_scanner_root);
        Toolbar toolbar = findViewById(R.id.activity_sc_checkinout_scanner_toolbar);
        mPreview = findViewById(R.id.activity_sc_checkinout_scanner_preview);
        mGraphicOverlay = findViewById(R.id.activity_sc_checkinout_scanner_graphic_overlay);

        // Created once per screen and released in onDestroy.
        mediaPlayer = MediaPlayer.create(applicationContext, R.raw.a13);

        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        // No fragment under the tag means a first creation, so the values are taken from the
        // holder and stored in the fragment. A recreated screen reads them back from the fragment
        // instead.
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            job = ScDataHolder.getInstance().getHolderJob();
            logbookFields = ScDataHolder.getInstance().getHolderFields();
            status = ScDataHolder.getInstance().getHolderStatus();
            dataFragment.setSavedJob(job);
            dataFragment.setSavedFields(logbookFields);
            dataFragment.setSavedStatus(status);
        } else {
            job = dataFragment.getSavedJob();
            logbookFields = dataFragment.getSavedFields();
            status = dataFragment.getSavedStatus();
        }

        // Without a job or status there is nothing to scan for, so the screen closes. It returns
        // before asking for the camera, so mCameraSource stays null and onResume starts nothing.
        if (job == null || status == null) {
            closeActivity();
            return;
        }

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.SCANNER));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        checkCameraPermissions();
    }

    private void checkCameraPermissions() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // The camera starts in onResume.
                        createCameraSource();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // Closing the dialog also closes the screen, since scanning needs the
                        // camera.
                        ScPromptUtils.showSimpleOkDialog(context, getString(R.string.SCANNER),
                                getString(R.string.PERMSISSIONS_CAMERA_DENIED), (dialog, which) -> finish());
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // The request goes on only after the explanation is acknowledged.
                        ScPromptUtils.showSimpleOkDialog(context, getString(R.string.SCANNER),
                                getString(R.string.PERMISSIONS_CAMERA_SCANNER), (dialog, which) -> token.continuePermissionRequest());
                    }
                }).check();
    }

    /**
     * The rear camera feeds a QR code detector, whose findings go to barcodeProcessor.
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource() {
        // QR_CODE limits the detector to QR codes, so other barcode types are never reported.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(applicationContext)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        barcodeDetector.setProcessor(barcodeProcessor);

        // This builds the source but does not start it. onResume starts it through the preview.
        mCameraSource = new CameraSource.Builder(applicationContext, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .build();
    }

    /**
     * Does nothing without a source, as when the permission was denied or onCreate closed early.
     */
    private void startCameraSource() throws SecurityException {
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                // The source is released and cleared, so later onResume calls do not retry it, and
                // the dialog then closes the screen.
                mCameraSource.release();
                mCameraSource = null;
                ScPromptUtils.showSimpleOkDialog(context, getString(R.string.SCANNER),
                        e.getMessage() != null ? e.getMessage() : getString(R.string.SCANNER), (dialog, which) -> finish());
            }
        }
    }

    /**
     * Handles one scanned code, which must be a volunteer's public id.
     */
    private void finishScan(String publicId) {
        // A code such as V-102 is rejected and the gate reopens with the snackbar. A code such as
        // 000123 passes, and the lookup uses it as is, leading zeros included.
        if (TextUtils.isEmpty(publicId) || !TextUtils.isDigitsOnly(publicId)) {
            showSnackbar(getString(R.string.CHECKIN_INVALID_USER));
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        boolean isCheckin = STATUS_CHECKIN.equalsIgnoreCase(status);
        // The cached list is keyed by public id. If the job has no list, the map is null, and
        // every code counts as not found.
        HashMap<String, ScUserModel> users = ScCheckinUtils.getInstance().getCheckinList(Integer.toString(job.id));
        ScUserModel user = users != null ? users.get(publicId) : null;

        if (user == null) {
            // At check-in a volunteer not on the list is added through the server without a
            // snackbar, so the gate stays closed until that request ends. At checkout there is
            // nothing to close, so a message is shown.
            if (isCheckin) {
                doAddCheckin(publicId);
            } else {
                showSnackbar(getString(R.string.CHECKIN_USER_NOT_ON_LIST));
            }
            return;
        }

        // Check-in takes a pending volunteer, checkout a checked-in one.
        String expectedStatus = isCheckin ? ScCheckinUtils.STATUS_PENDING : ScCheckinUtils.STATUS_CHECKEDIN;
        // For example, scanning a checked-in volunteer in CHECKIN mode shows the
        // already-checked-in message, and scanning a pending one in checkout mode shows the
        // not-checked-in message.
        if (!expectedStatus.equalsIgnoreCase(user.status)) {
            showSnackbar(getString(isCheckin ? R.string.CHECKIN_ALREADY_CHECKIN : R.string.CHECKOUT_NOT_CHECKED_IN));
            return;
        }

        if (logbookFields != null) {
            // At checkout the logbook filled in at check-in comes back for review.
            HashMap<String, Object> logbookData = null;
            // Only the first hire's logbook items are sent back. At check-in the form data stays
            // null, so the form starts empty.
            if (!isCheckin && user.hires != null && !user.hires.isEmpty()) {
                logbookData = user.hires.get(0).logbook_items;
            }
            Intent intent = new Intent(context, ScCheckinoutLogbookActivity.class);
            ScDataHolder.getInstance().setHolderFields(logbookFields);
            ScDataHolder.getInstance().setHolderUser(user);
            // The holder's status slot carries the public id to the logbook screen and back to
            // onActivityResult. This screen's own status stays in its field and in the data
            // fragment.
            ScDataHolder.getInstance().setHolderStatus(publicId);
            ScDataHolder.getInstance().setHolderFormData(logbookData);
            startActivityForResult(intent, REQUEST_LOGBOOK);
        } else {
            queueUserWork(publicId, user, null);
        }
    }

    /**
     * Queues the check-in or checkout for the server, marks the volunteer in the cached list and
     * answers the kiosk.
     */
    private void queueUserWork(String publicId, ScUserModel user, HashMap<String, Object> logbookItems) {
        boolean isCheckin = STATUS_CHECKIN.equalsIgnoreCase(status);
        String jobId = Integer.toString(job.id);
        String objectType = job.object_type != null ? job.object_type : "event";

        ScCheckinsRequestModel requestModel = new ScCheckinsRequestModel();
        // The request is keyed by the volunteer's user id, while the public id goes to the worker
        // separately.
        requestModel.checkinModel(user.id);
        if (logbookItems != null) {
            requestModel.addLogbookItems(logbookItems);
        }

        // Both workers read the same input keys.
        Data inputData = new Data.Builder()
                .putString(ScCheckinUserWorker.DATA_IN, ScSerializationUtils.serialize(requestModel))
                .putString(ScCheckinUserWorker.PUBLIC_ID, publicId)
                .putString(ScCheckinUserWorker.TYPE, objectType)
                .putInt(ScCheckinUserWorker.JOB_ID, job.id)
                .putString(ScCheckinUserWorker.JOB_SOURCE, job.source)
                .build();
        // Work runs only with a network connection, so a kiosk that is offline keeps the change
        // queued until one is available.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // The status picks the worker class. On failure, retries back off exponentially from 1000
        // ms, each wait double the one before, subject to WorkManager's minimum backoff.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest
                .Builder(isCheckin ? ScCheckinUserWorker.class : ScCheckoutUserWorker.class)
                .setInputData(inputData)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1000L, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build();
        // enqueue returns at once. The cached list below is updated before the work has run, so
        // the next scan sees the new state even while the server call is pending.
        WorkManager.getInstance(applicationContext).enqueue(workRequest);

        if (isCheckin) {
            ScCheckinUtils.getInstance().setCheckedInForId(jobId, publicId, logbookItems);
            finishWithResult("CHECKIN_SUCCESS");
        } else {
            ScCheckinUtils.getInstance().setCheckedOutForId(jobId, publicId, logbookItems);
            finishWithResult("CHECKOUT_SUCCESS");
        }
    }

    /**
     * A volunteer not on today's list is added to the job's sessions of today and checked in.
     */
    private void doAddCheckin(String publicId) {
        // The server is asked to add this one public id to the job, with the ids of today's
        // sessions. This call needs a network connection now, unlike queueUserWork.
        ArrayList<String> publicIds = new ArrayList<>();
        publicIds.add(publicId);
        ScCheckinsRequestModel requestModel = new ScCheckinsRequestModel();
        requestModel.addCheckinOrShareModel(publicIds, job.id, getTodaysScheduleIds());

        // The subscription is held in compositeDisposable, so closing the screen disposes it and
        // drops its callbacks.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                .scCheckinsAddCheckinOrShare(job.source, requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScCheckinsUsersByPublicIdResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScCheckinsUsersByPublicIdResponseModel response) {
                        // The users returned are merged into the cached list, so a later scan
                        // finds the volunteer there.
                        if (response.users != null) {
                            ScCheckinUtils.getInstance().addCheckinForId(Integer.toString(job.id), response.users);
                        }
                        finishWithResult("CHECKIN_SUCCESS");
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // The gate reopens so the volunteer can scan again after a failed add.
                        isScannerActive = true;
                    }
                }));
    }

    /**
     * The ids of every session in the job's schedules of today, cached by the kiosk screen.
     */
    private ArrayList<Integer> getTodaysScheduleIds() {
        // For example, a group whose schedules have ids [3, 4] and [7], plus a group with null
        // schedules, gives [3, 4, 7]. With no cached schedules the list is empty and the request
        // names no sessions.
        ArrayList<Integer> ids = new ArrayList<>();
        ScJobsResponseModel schedules = ScCheckinUtils.getInstance().getTodaysSchedules(Integer.toString(job.id));
        if (schedules == null || schedules.schedule_groups == null) {
            return ids;
        }
        for (ScSchedulesDisplayModel group : schedules.schedule_groups.values()) {
            if (group.schedules == null) {
                continue;
            }
            for (ScSchedulesDisplaySchedulesModel schedule : group.schedules) {
                if (schedule.ids != null) {
                    for (int id : schedule.ids) {
                        ids.add(id);
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Every successful scan ends here. The caller reads the RESULT extra from a RESULT_OK answer.
     */
    private void finishWithResult(String result) {
        Intent intent = new Intent();
        intent.putExtra(RESULT, result);
        setResult(RESULT_OK, intent);
        closeActivity();
    }

    /**
     * Scanning resumes once the message is gone, so the code still in front of the camera is not
     * read again at once.
     */
    private void showSnackbar(String message) {
        // The snackbar is anchored to the overlay, which sits over the camera preview.
        Snackbar snackbar = Snackbar.make(mGraphicOverlay, message, Snackbar.LENGTH_SHORT);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                isScannerActive = true;
            }
        });
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled logbook queues nothing and leaves the volunteer unchanged, and onResume then
        // reopens the gate for the next scan.
        if (requestCode == REQUEST_LOGBOOK && resultCode == RESULT_OK) {
            // The logbook screen hands back the form, the volunteer and the public id.
            HashMap<String, Object> logbookItems = ScDataHolder.getInstance().getHolderFormData();
            ScUserModel user = ScDataHolder.getInstance().getHolderUser();
            String publicId = ScDataHolder.getInstance().getHolderStatus();
            queueUserWork(publicId, user, logbookItems);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview is started before the gate opens, so only frames from a running camera are
        // handled.
        startCameraSource();
        isScannerActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPreview != null) {
            // Stopping frees the camera while another screen, such as the logbook, is in front.
            // Closing the gate drops any frame still in flight.
            mPreview.stop();
        }
        isScannerActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The current values go back into the fragment, so the fragment found by tag on recreation
        // hands them back.
        if (dataFragment != null) {
            dataFragment.setSavedJob(job);
            dataFragment.setSavedFields(logbookFields);
            dataFragment.setSavedStatus(status);
        }
    }

    @Override
    public String getScreenOrientation() {
        return "LANDSCAPE";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without setResult, so the caller gets RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * finish() is reached only through this method.
     */
    public void closeActivity() {
        finish();
    }
}
