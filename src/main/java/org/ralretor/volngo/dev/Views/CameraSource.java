/*
 * Builder sets the facing, the requested preview size and frame rate, and optional focus and flash
 * modes on one CameraSource. start opens the first camera with that facing, picks the supported
 * preview size and frame-rate range nearest the request, queues preview buffers and starts a
 * FrameProcessor thread. The preview callback passes each filled buffer to that processor, which
 * wraps it in a Frame, runs the detector and gives the buffer back to the camera. cameraLock
 * orders start, stop and release, and stop ends the processing thread before it frees the camera;
 * after release, start throws.
 */
package org.ralretor.volngo.dev.Views;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.ralretor.volngo.dev.Utils.ScLogUtils;

/**
 * Runs a device camera (android.hardware.Camera) into a preview surface and feeds its preview
 * frames, one at a time and newest first, to a vision Detector on a background thread.
 * start throws an IOException when no matching camera can be opened.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    /**
     * The Camera.CameraInfo facing values that openCamera compares with each camera's info.
     */
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Preview buffers handed to the camera; one is being detected while the others fill.
     */
    private static final int BUFFER_COUNT = 3;

    private final Context context;
    private final Detector<?> detector;
    /**
     * Defaults used when the Builder leaves them unset: back camera, 1024x768, 30 fps.
     */
    private int facing = CAMERA_FACING_BACK;
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode;
    private String flashMode;

    /**
     * Held by start, stop and release, so a camera is never opened and freed at the same time.
     */
    private final Object cameraLock = new Object();
    /**
     * Non-null only between a successful start and the next stop.
     */
    private Camera camera;
    /**
     * Set in openCamera and read by the processing thread to size every Frame.
     */
    private Size previewSize;
    /**
     * Frame rotation for the detector, in Frame.ROTATION_* steps of 90 degrees.
     */
    private int rotation;
    /**
     * Read by the preview callback without cameraLock; while it is null each buffer goes straight
     * back to the camera.
     */
    private FrameProcessor frameProcessor;
    private Thread processingThread;
    private boolean released;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    public static class Builder {
        private final CameraSource cameraSource;

        /**
         * Without a context and a detector, an IllegalArgumentException is thrown.
         */
        public Builder(Context context, Detector<?> detector) {
            if (context == null || detector == null) {
                throw new IllegalArgumentException("A context and a detector are needed.");
            }
            cameraSource = new CameraSource(context, detector);
        }

        /**
         * CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
         */
        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        /**
         * The supported preview size closest to this one is used.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedWidth = width;
            cameraSource.requestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        /**
         * A Camera.Parameters FOCUS_MODE_* value, or null to keep the camera's default. An
         * unsupported mode is ignored.
         */
        public Builder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        /**
         * A Camera.Parameters FLASH_MODE_* value, or null to keep the camera's default. An
         * unsupported mode is ignored.
         */
        public Builder setFlashMode(String flashMode) {
            cameraSource.flashMode = flashMode;
            return this;
        }

        /**
         * Each call gives the same instance, so setters called after build still change the built
         * source.
         */
        public CameraSource build() {
            return cameraSource;
        }
    }

    /**
     * Opens the camera, shows its preview on the holder's surface and starts detection. Does
     * nothing if already started.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return this;
            }
            if (released) {
                throw new IOException("Camera source already released");
            }
            // openCamera releases the camera itself when its setup fails.
            Camera opened = openCamera();
            try {
                opened.setPreviewDisplay(surfaceHolder);
                opened.startPreview();
            } catch (IOException | RuntimeException e) {
                opened.setPreviewCallbackWithBuffer(null);
                opened.release();
                throw e instanceof IOException ? (IOException) e : new IOException("Could not start the camera preview", e);
            }
            // Assigned only after the preview runs, so after a failed start camera stays null and
            // start can be tried again.
            camera = opened;
            // Until this assignment the preview callback hands each buffer back to the camera
            // unread.
            frameProcessor = new FrameProcessor(opened);
            processingThread = new Thread(frameProcessor, "CameraSource frames");
            processingThread.start();
            return this;
        }
    }

    /**
     * Stops the preview and detection and frees the camera. The source can be started again.
     */
    public void stop() {
        synchronized (cameraLock) {
            // Clearing active first lets run leave its wait, so the join below can end.
            if (frameProcessor != null) {
                frameProcessor.stop();
                frameProcessor = null;
            }
            if (processingThread != null) {
                try {
                    // The join happens under cameraLock, so a start or release on another thread
                    // waits until the detector returns.
                    processingThread.join();
                } catch (InterruptedException e) {
                    // Keeps the caller's interrupt status; the thread reference is dropped either
                    // way.
                    Thread.currentThread().interrupt();
                }
                processingThread = null;
            }
            if (camera != null) {
                camera.stopPreview();
                // Removing the callback before release stops frames from reaching a processor that
                // has ended.
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    // A failure to clear the display is only logged, and the camera is still
                    // released.
                    ScLogUtils.w(e, "Could not clear the camera preview display");
                }
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Stops the camera and releases the detector. The source cannot be started again.
     */
    public void release() {
        synchronized (cameraLock) {
            // stop runs first and released is set once, so a second release frees the detector
            // only once.
            stop();
            if (!released) {
                released = true;
                detector.release();
            }
        }
    }

    /**
     * The preview size in the camera's (landscape) orientation, or null before a start.
     */
    public Size getPreviewSize() {
        // stop does not clear it, so after a stop it still gives the last size used.
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * Chooses and opens the camera, applies the parameters, queues the buffers and sets the
     * preview callback; a RuntimeException during setup releases the camera and becomes an
     * IOException.
     */
    private Camera openCamera() throws IOException {
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The first camera with the wanted facing wins: with two back cameras, the lower index is
        // opened.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera facing " + (facing == CAMERA_FACING_BACK ? "back" : "front"));
        }

        Camera opened;
        try {
            opened = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open the camera", e);
        }
        if (opened == null) {
            throw new IOException("Could not open the camera");
        }

        try {
            Camera.Parameters parameters = opened.getParameters();

            // Without a list of supported sizes, previewSize takes the camera's current size.
            Camera.Size size = closestPreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                previewSize = new Size(size.width, size.height);
            } else {
                Camera.Size current = parameters.getPreviewSize();
                previewSize = new Size(current.width, current.height);
            }
            int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
            if (fpsRange != null) {
                parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }
            // Matches the NV21 format that run gives each Frame.
            parameters.setPreviewFormat(ImageFormat.NV21);

            if (focusMode != null && contains(parameters.getSupportedFocusModes(), focusMode)) {
                parameters.setFocusMode(focusMode);
            }
            if (flashMode != null && contains(parameters.getSupportedFlashModes(), flashMode)) {
                parameters.setFlashMode(flashMode);
            }

            // Called before setParameters, since it also sets the picture rotation on these
            // parameters.
            setRotation(opened, parameters, cameraInfo);
            opened.setParameters(parameters);

            // NV21 has 12 bits a pixel, so 1024x768 gives 1024*768*12/8 + 1 = 1179649 bytes a
            // buffer.
            int bufferSize = previewSize.getWidth() * previewSize.getHeight()
                    * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
            for (int i = 0; i < BUFFER_COUNT; i++) {
                opened.addCallbackBuffer(new byte[bufferSize]);
            }
            // The camera fills only buffers in its queue, so each buffer has to come back through
            // addCallbackBuffer, here or in FrameProcessor, or no more frames arrive.
            opened.setPreviewCallbackWithBuffer((data, previewCamera) -> {
                // Read once, so the null check and the call use the same processor.
                FrameProcessor processor = frameProcessor;
                if (processor != null) {
                    processor.setNextFrame(data);
                } else {
                    previewCamera.addCallbackBuffer(data);
                }
            });
        } catch (RuntimeException e) {
            opened.release();
            throw new IOException("Could not set up the camera", e);
        }
        return opened;
    }

    /**
     * Turns the preview upright for the current display rotation and keeps the matching frame
     * rotation for the detector.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, Camera.CameraInfo cameraInfo) {
        int degrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // Without a window manager degrees stays 0, as for ROTATION_0.
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        int angle;
        int displayAngle;
        // Back camera of orientation 90: ROTATION_0 gives angle 90 and rotation 1, ROTATION_90
        // gives (90 - 90 + 360) % 360 = 0. Front camera of orientation 270 at ROTATION_0: angle
        // 270, displayAngle 90.
        if (cameraInfo.facing == CAMERA_FACING_FRONT) {
            angle = (cameraInfo.orientation + degrees) % 360;
            // The front preview is mirrored, so the display turns the other way.
            displayAngle = (360 - angle) % 360;
        } else {
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        // angle is a multiple of 90 here, so rotation is 0 to 3.
        rotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    private Camera.Size closestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Sum of the width and height gaps: against 1024x768, 1280x720 scores 256 + 48 = 304
            // and 960x720 scores 64 + 48 = 112, so 960x720 wins; on a tie the earlier size stays,
            // and an empty list gives null.
            int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Ranges are in frames per 1000 seconds, as the camera gives them.
     */
    private int[] closestFpsRange(List<int[]> ranges) {
        if (ranges == null) {
            return null;
        }
        // 30 fps gives 30000: the range [15000, 30000] scores 15000 and [30000, 30000] scores 0,
        // so the latter is chosen.
        int target = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(target - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(target - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static boolean contains(List<String> values, String value) {
        // A null list, as for a camera without that setting, matches nothing.
        return values != null && values.contains(value);
    }

    /**
     * Hands preview frames to the detector. Only the newest frame waits; an older waiting frame
     * goes back to the camera unread, so detection never falls behind the preview.
     */
    private class FrameProcessor implements Runnable {
        /**
         * Fixed at creation, so buffers always go back to the camera this processor was made for.
         */
        private final Camera frameCamera;
        private final Object lock = new Object();
        private boolean active = true;
        private byte[] pendingFrame;
        /**
         * Counts from 0 for each start, since every start makes a new processor.
         */
        private int frameId = 0;
        /**
         * Frame timestamps count from when this processor was made.
         */
        private final long startMillis = SystemClock.elapsedRealtime();

        FrameProcessor(Camera frameCamera) {
            this.frameCamera = frameCamera;
        }

        void setNextFrame(byte[] data) {
            synchronized (lock) {
                // The older buffer goes back to the camera so it can be refilled.
                if (pendingFrame != null) {
                    frameCamera.addCallbackBuffer(pendingFrame);
                }
                pendingFrame = data;
                lock.notifyAll();
            }
        }

        void stop() {
            synchronized (lock) {
                // notifyAll wakes run so it returns instead of waiting for a frame.
                active = false;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                Frame frame;
                synchronized (lock) {
                    // The loop waits again after a wake-up that brought neither a frame nor a
                    // stop.
                    while (active && pendingFrame == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // A stop takes precedence over a waiting frame, which is then not detected.
                    if (!active) {
                        return;
                    }
                    // Clearing pendingFrame means setNextFrame will not return this buffer while
                    // it is being read.
                    data = pendingFrame;
                    pendingFrame = null;
                    frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), previewSize.getWidth(),
                                    previewSize.getHeight(), ImageFormat.NV21)
                            .setId(frameId++)
                            .setTimestampMillis(SystemClock.elapsedRealtime() - startMillis)
                            .setRotation(rotation)
                            .build();
                }
                try {
                    // Detection runs outside the lock, so newer frames can replace the waiting one
                    // in the meantime.
                    detector.receiveFrame(frame);
                } catch (Throwable t) {
                    // Any failure is logged and the loop goes on with the next frame.
                    ScLogUtils.e(t, "Frame detection failed");
                } finally {
                    // stop() releases the camera only after this thread has ended, so the
                    // buffer can always go back.
                    frameCamera.addCallbackBuffer(data);
                }
            }
        }
    }
}
