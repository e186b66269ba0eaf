/*
 * Runs a camera QR scanner that checks people in to a job for one date. onCreate restores the job,
 * a map of approved users keyed by their code value and the date string. On first creation these
 * come from the ScDataHolder singleton, and afterwards from a tagged ScDataFragment; onCreate then
 * asks for the camera permission, and only a grant builds the CameraSource and its detector. Each
 * detection goes through finishScan, which validates the value and either calls the check-in API
 * or reports why it cannot. The isScannerActive flag is shared by the detector callback, dialogs,
 * snackbars and lifecycle methods; it is cleared while a scan is handled and set again by
 * whichever path finishes that scan.
 */
package org.ralretor.volngo.dev.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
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
import java.util.HashMap;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.External.BarcodeGraphic;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScCheckinsRequestModel;
import org.ralretor.volngo.dev.Models.ScCheckinsResponseModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Views.CameraSource;
import org.ralretor.volngo.dev.Views.CameraSourcePreview;
import org.ralretor.volngo.dev.Views.GraphicOverlay;

/**
 * Scans QR codes with the rear facing camera and checks the matching approved users in
 * to the job on the selected date.
 */
public class ScScannerActivity extends ScBaseActivity {

    /**
     * Activity reference kept for the dialog, toast and observer calls made from inner listeners
     * and lambdas.
     */
    private Context context;

    /**
     * Request code handed to the Play services error dialog in startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;

    /**
     * Built only after the camera permission is granted, so it is null until then and again after
     * a failed start in startCameraSource.
     */
    private CameraSource mCameraSource;
    @BindView(R.id.activity_sc_scanner_preview)
    CameraSourcePreview mPreview;
    @BindView(R.id.activity_sc_scanner_graphic_overlay)
    GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    @BindView(R.id.activity_sc_scanner_toolbar)
    Toolbar scannerToolbar;

    /**
     * Gate for the detector callback: while false, detections are ignored. It is false until the
     * preview starts, while a scan is being handled, and after onPause.
     */
    private boolean isScannerActive = false;

    public ScJobModel job;

    /**
     * Approved users keyed by the exact scanned string; a user's status moves from PENDING to
     * CHECKEDIN after a successful check-in call.
     */
    HashMap<String, ScUserModel> approvedUsers;

    /**
     * Selected day in yyyy-MM-dd form, the pattern doCheckin parses it with.
     */
    public String selectedDateString;

    ScDataFragment dataFragment;

    /**
     * Key used for the date string both in ScDataHolder and in the data fragment.
     */
    public static final String DATA_SELECTED_DATE_STRING = "DATA_SELECTED_DATE_STRING";

    /**
     * Played once for each scanned value that passes isValidValue.
     */
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_scanner);

        ButterKnife.bind(this);

        context = this;

        rootView = findViewById(R.id.activity_sc_scanner_root);

        // applicationContext here comes from the superclass, not from the local of the same name
        // in createCameraSource.
        mediaPlayer = MediaPlayer.create(applicationContext, R.raw.a13);

        // restore variables from data fragment
        FragmentManager fm = getSupportFragmentManager();
        // Finding a fragment under this tag means the activity is being recreated, so its stored
        // values are used instead of ScDataHolder.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        if (dataFragment == null) {
            // add the fragment
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            // load the data from the variables
            job = ScDataHolder.getInstance().getHolderJob();
            approvedUsers = ScDataHolder.getInstance().getHolderUsersHashmap();
            // ScDataHolder is read only on this first pass, and the values are mirrored into the
            // fragment right away.
            selectedDateString = (String) ScDataHolder.getInstance().getData(DATA_SELECTED_DATE_STRING);
            // set the data on the fragment
            dataFragment.setSavedJob(job);
            dataFragment.setSavedUsersHashmap(approvedUsers);
            dataFragment.addData(DATA_SELECTED_DATE_STRING, selectedDateString);

        } else {
            // restore the data from the fragment
            job = dataFragment.getSavedJob();
            approvedUsers = dataFragment.getSavedUsersHashmap();
            selectedDateString = (String) dataFragment.getData(DATA_SELECTED_DATE_STRING);

        }

        // Without a users map there is nothing to match scans against, so the activity is
        // finished; finish() does not return from onCreate, so the remaining setup still runs in
        // this call.
        if (approvedUsers == null)
            closeActivity();

        setSupportActionBar(scannerToolbar);
        setTitle(getString(R.string.SCANNER));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        setUpData();
    }

    private void setUpData() {
        // check the permissions, if granted, the callback creates the camera source
        checkCameraPermissions();
    }

    private void checkCameraPermissions() {
        // Dexter reports the outcome through the listener below; only a grant creates the camera
        // source.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        // Continuous picture focus on, torch off.
                        createCameraSource(true, false);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                        // Without the camera the screen has no use, so closing the dialog finishes
                        // the activity.
                        ScPromptUtils.showSimpleOkDialog(context,
                                getString(R.string.SCANNER),
                                getString(R.string.PERMSISSIONS_CAMERA_DENIED),
                                (dialog, which) -> finish());
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                        // The permission request resumes only after the user closes this
                        // explanation dialog.
                        ScPromptUtils.showSimpleOkDialog(context,
                                getString(R.string.SCANNER),
                                getString(R.string.PERMISSIONS_CAMERA_SCANNER),
                                (dialog, which) -> token.continuePermissionRequest());

                    }
                }).check();
    }

    /**
     * Creates the camera.  Note that this uses a higher resolution in comparison
     * to other detection examples to enable the barcode detector to detect small barcodes
     * at long distances.
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context applicationContext = getApplicationContext();

        // A barcode detector is created to find QR codes; its processor hands the first
        // detected value to finishScan while scanning is active.
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(applicationContext)
                        .setBarcodeFormats(Barcode.QR_CODE)
                        .build();

        // Stays false when the detector is operational, so the low storage dialog can only appear
        // for a detector that is not ready.
        boolean hasStorageData = false;

        boolean areDetectionsOperational = barcodeDetector.isOperational();
        if (!areDetectionsOperational) {
            IntentFilter lowSpaceFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Passing a null receiver returns the current sticky storage-low broadcast, if there
            // is one, without registering anything; a non-null result means device storage is low.
            Intent checkIntent = registerReceiver(null, lowSpaceFilter);
            hasStorageData = (checkIntent != null);
        }

        // The dialog finishes the activity when it is closed, but the camera source is still built
        // below in this call.
        if (!areDetectionsOperational && hasStorageData) {

            ScPromptUtils.showSimpleOkDialog(context,
                    getString(R.string.SCANNER),
                    getString(R.string.ERROR_LOW_STORAGE),
                    (dialog, which) -> finish());
        }

        // Uses the back camera at 15 fps; a null focus or flash mode is passed when that option is
        // off.
        mCameraSource =
                new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                        .setFacing(CameraSource.CAMERA_FACING_BACK)
                        .setRequestedPreviewSize(1600, 1024)
                        .setRequestedFps(15.0f)
                        .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                        .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                        .build();

        // Attached to the detector at the end of this method; release has nothing to free.
        Detector.Processor<Barcode> barcodeProcessor = new Detector.Processor<Barcode>() {

            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Without the flag check, a code still in view would be handled again on later
                // detections while the first result is pending.
                if (barcodes.size() != 0 && isScannerActive) {

                    // Only the first barcode in the array is used; displayValue is its decoded
                    // text.
                    final String barcodeValue = barcodes.valueAt(0).displayValue;

                    finishScan(barcodeValue);
                }
            }
        };

        barcodeDetector.setProcessor(barcodeProcessor);

    }

    /**
     * Scanning is paused first, and each branch must re-enable it itself: snackbar dismissal,
     * dialog button, or the check-in call's result. With an empty approvedUsers map the scanned
     * value is its own length reference, so a well-formed code is reported as not on the list.
     */
    private void finishScan(String value) {

        // Cleared first so that later detections are ignored while this one is handled.
        isScannerActive = false;

        // One key's length stands for every key: a value whose length differs from it fails
        // isValidValue even if it is in the map.
        String firstKey = approvedUsers.isEmpty() ? value : approvedUsers.keySet().iterator().next();

        if (isValidValue(value, firstKey)) {

            // The sound plays for any well-formed value, before the map lookup, so it also plays
            // for unknown users and repeat scans.
            mediaPlayer.start();

            // get user from hashmap based on value
            ScUserModel user = approvedUsers.get(value);

            if (user != null) {

                // Only PENDING users are sent to the API; the comparison ignores case, so a status
                // of pending also qualifies.
                if (user.status.equalsIgnoreCase("PENDING")) {
                    // Scanning stays off until the call succeeds (then after a delay) or fails.
                    doCheckin(user, value);
                } else {
                    // not pending, block from re scanning
                    showSnackbar(getString(R.string.CHECKIN_ALREADY_CHECKIN));
                }

            } else {
                // not on the list, show a prompt and resume scanning once it is closed
                runOnUiThread(() ->
                        ScPromptUtils.showSimpleOkCancelDialog(context,
                                getString(R.string.CHECKIN_USER_NOT_ON_LIST),
                                getString(R.string.CHECKIN_TRY_ADD_OR_SHARE),
                                (dialog, which) -> isScannerActive = true,
                                (dialog, which) -> isScannerActive = true));


            }

        } else {
            // not a valid QR code, show snackbar for failure
            showSnackbar(getString(R.string.CHECKIN_INVALID_USER));
        }

    }

    private boolean isValidValue(String value, String firstValue) {

        // Example: with six-digit keys, a scan of six digits passes and goes on to the lookup,
        // while seven digits or any letter fails and shows the invalid-user snackbar.
        return (TextUtils.isDigitsOnly(value) && (value.length() == firstValue.length()));

    }

    private void doCheckin(ScUserModel user, String userId) {

        // Falls back to event when the job has no object type.
        String objectType = "event";
        if (job.object_type != null)
            objectType = job.object_type;

        ScCheckinsRequestModel checkinsRequestModel = new ScCheckinsRequestModel();
        checkinsRequestModel.checkinModel(user.id);

        // The date is reformatted from the dashed yyyy-MM-dd form to compact yyyyMMdd digits for
        // the API call.
        DateTime dateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedDateString, "yyyy-MM-dd");

        // parse the date to a string to insert into the call
        String date = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "yyyyMMdd");

        // check in, update user status on hashmap, show toast for success

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                .scCheckinsCheckin(objectType, job.id, date, job.source, checkinsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScCheckinsResponseModel responseModel) {
                        // mark user as checked in and show success
                        user.status = "CHECKEDIN";
                        // After this status change, a second scan of the same code takes the
                        // already-checked-in branch; onDestroy writes this map back into the
                        // fragment.
                        approvedUsers.put(userId, user);

                        Toast.makeText(context, getString(R.string.CHECKIN_SUCCESS), Toast.LENGTH_SHORT).show();

                        // Scanning resumes 1.5 seconds after a success rather than at once, so a
                        // code still in front of the camera is not read again while the toast
                        // shows.
                        new Handler().postDelayed(() -> isScannerActive = true, 1500);
                    }

                    @Override
                    public void scOnError(Throwable error) {
                        // On failure scanning resumes at once, so the same code can be tried
                        // again.
                        isScannerActive = true;
                    }
                }));

    }

    private void showSnackbar(final String message) {

        // The snackbar is anchored on the overlay view; the callback below is what turns scanning
        // back on.
        Snackbar snackbar = Snackbar.make(mGraphicOverlay, message, Snackbar.LENGTH_SHORT);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);

                // Runs for every dismissal cause, including timeout and swipe.
                isScannerActive = true;
            }
        });
        snackbar.show();

    }

    /**
     * Starts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Does nothing to the camera while mCameraSource has not been built yet.
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Stops the preview but keeps mCameraSource, so onResume can start it again.
        mPreview.stop();

        isScannerActive = false;
    }

    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Saved here so that a recreated activity sees the statuses changed by check-ins during
        // this instance.
        dataFragment.setSavedJob(job);
        dataFragment.setSavedUsersHashmap(approvedUsers);
        dataFragment.addData(DATA_SELECTED_DATE_STRING, selectedDateString);

    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() throws SecurityException {

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // A missing or outdated Play services install shows the error dialog, but the code still
        // goes on to start the camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
                // Detections are accepted only once the preview has started without error.
                isScannerActive = true;
            } catch (IOException e) {

                // The source is released and nulled so that a later onResume does not try to start
                // it again; the dialog falls back to the title text when the exception has no
                // message, and closing it finishes the activity.
                mCameraSource.release();
                mCameraSource = null;
                ScPromptUtils.showSimpleOkDialog(context, getString(R.string.SCANNER),
                        e.getMessage() != null ? e.getMessage() : getString(R.string.SCANNER), (dialog, which) -> finish());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
