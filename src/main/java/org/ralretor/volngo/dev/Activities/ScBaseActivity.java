package org.ralretor.volngo.dev.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.theartofdev.edmodo.cropper.CropImage;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Events.ScNetworkEvent;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScFileUtils;
import org.ralretor.volngo.dev.Utils.ScLocaleUtils;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;

/**
 * Base of the app's screens. Subclasses add their Rx subscriptions to compositeDisposable so that
 * onDestroy cancels them. Every screen is registered with EventBus from its first onStart until
 * onDestroy, so subclasses only declare their @Subscribe methods.
 * The pickers below return to onActivityResult with the ScConstants.REQUEST_* codes.
 */
public class ScBaseActivity extends AppCompatActivity {

    private static final String PHOTO_URI = "PHOTO_URI";
    private static final String PHOTO_FILE = "PHOTO_FILE";

    /**
     * True from onCreate until onDestroy.
     */
    public boolean isRunning;
    /**
     * True from onResume until onPause.
     */
    public boolean isActivityVisible;
    public View rootView;
    public Context applicationContext;
    /**
     * Set by subclasses in onCreateOptionsMenu, for showMenuItem and hideMenuItem.
     */
    public Menu menu;

    /**
     * The file the camera writes to, and its content URI given to the camera app.
     */
    public File photoFile;
    public Uri photoURI;

    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    public ScBaseActivity() {
        // The chosen language, before the screen first uses its resources.
        ScLocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        applicationContext = getApplicationContext();

        if ("LANDSCAPE".equals(getScreenOrientation())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The camera app may outlive this activity, so the target file is kept across recreation.
        if (savedInstanceState != null) {
            photoURI = savedInstanceState.getParcelable(PHOTO_URI);
            photoFile = (File) savedInstanceState.getSerializable(PHOTO_FILE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered after the subclass's onCreate, so sticky events find its views bound. It
        // stays registered while stopped, so a screen under another one still gets its events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PHOTO_URI, photoURI);
        outState.putSerializable(PHOTO_FILE, photoFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;

        EventBus.getDefault().unregister(this);

        if(compositeDisposable != null && !compositeDisposable.isDisposed()){
            compositeDisposable.dispose();
        }
    }

    /**
     * Detaches the drawables of a finished screen's views, so that they don't keep it in memory.
     */
    public void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * "PORTRAIT" or "LANDSCAPE"; applied in onCreate.
     */
    public String getScreenOrientation() {
        return "PORTRAIT";
    }

    /**
     * Sets the toolbar as the action bar, with the given title and an up button.
     */
    public void setUpToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Both do nothing until the subclass has stored its menu, or if the id is not in it.
     */
    public void showMenuItem(int id) {
        setMenuItemVisible(id, true);
    }

    public void hideMenuItem(int id) {
        setMenuItemVisible(id, false);
    }

    private void setMenuItemVisible(int id, boolean visible) {
        if (menu == null) return;
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Shows the keyboard for the view that has the focus, so callers request focus first.
     */
    public void showKeyboard() {
        final View view = getCurrentFocus();
        if (view == null) return;
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Posted, because the focused view may only just have been made visible.
            view.post(() -> imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT));
        }
    }

    public void dismissKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = rootView != null ? rootView : getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void clearAnyFocus() {
        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }
    }

    //==============================================================================================
    // MEDIA PICKERS
    //==============================================================================================

    /**
     * The photo is written to photoFile; the result intent carries no data.
     */
    public void getImageFromCamera() {
        withCameraPermission(() -> {
            try {
                photoFile = ScMediaManager.createImageFile(this);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR), Toast.LENGTH_SHORT).show();
                return;
            }
            photoURI = FileProvider.getUriForFile(this, ScConstants.getFileStorageAuthority(), photoFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startPicker(intent, ScConstants.REQUEST_IMAGE_CAPTURE);
        });
    }

    public void getImageFromLibrary() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startPicker(intent, ScConstants.REQUEST_IMAGE_GALLERY);
    }

    /**
     * The recorded video's URI comes back as the result intent's data.
     */
    public void getVideoFromCamera() {
        withCameraPermission(() -> startPicker(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), ScConstants.REQUEST_VIDEO_CAPTURE));
    }

    public void getVideoFromLibrary() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startPicker(intent, ScConstants.REQUEST_VIDEO_GALLERY);
    }

    /**
     * Offers the document types that ScFileUtils accepts.
     */
    public void getDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, ScFileUtils.getAcceptableDocumentMimeTypes());
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startPicker(intent, ScConstants.REQUEST_DOCUMENT);
    }

    /**
     * The picked point comes back as the EXTRA_LOCATION_LATITUDE and EXTRA_LOCATION_LONGITUDE
     * extras.
     */
    public void getLocation() {
        startPicker(new Intent(this, ScDialogLocationActivity.class), ScConstants.REQUEST_LOCATION);
    }

    /**
     * Crops to a square, as the images cropped here are avatars and chat photos. The cropped
     * image comes back with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void startCropper(Uri uri) {
        CropImage.activity(uri).setAspectRatio(1, 1).start(this);
    }

    private void startPicker(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.ERROR_NO_APPLICATION_FOR_FILE_TYPE), Toast.LENGTH_LONG).show();
        }
    }

    private void withCameraPermission(final Runnable onGranted) {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        onGranted.run();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        ScPromptUtils.showSimpleOkDialog(ScBaseActivity.this,
                                getString(R.string.PERMISSIONS_DENIED),
                                getString(R.string.PERMSISSIONS_CAMERA_DENIED),
                                (dialog, which) -> { });
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    //==============================================================================================
    // EVENTS
    //==============================================================================================

    /**
     * Every screen is registered, so every screen gets this. Event types other than these two are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(ScNetworkEvent event) {
        switch (event.getType()) {
            case "NETWORK_CONNECTED":
                Log.d("SOURCE", "onNetworkEvent: RECEIVED NETWORK CONNECTED EVENT");
                onNetworkConnected();
                break;

            case "NETWORK_DISCONNECTED":
                Log.d("SOURCE", "onNetworkEvent: RECEIVED NETWORK DISCONNECTED EVENT");
                onNetworkDisconnected();
                break;
        }
    }

    protected void onNetworkConnected() {
        //To be handled by subclasses
    }

    protected void onNetworkDisconnected() {
        //To be handled by subclasses
    }
}
