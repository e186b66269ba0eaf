package org.ralretor.volngo.dev.Views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import org.ralretor.volngo.dev.Utils.ScLogUtils;

/**
 * Shows a CameraSource's preview. It holds a SurfaceView and starts the camera once both a start
 * was asked for and the surface exists. Its children (the surface and an overlay placed inside
 * it) are sized to the preview's aspect ratio, filling this view and cropping the overflow.
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView surfaceView;
    private boolean startRequested = false;
    private boolean surfaceAvailable = false;
    private CameraSource cameraSource;
    private GraphicOverlay<?> overlay;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Starts the camera now if the surface is ready, else as soon as it is. A failure to start
     * now is thrown; a later one is logged.
     */
    public void start(CameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (!startRequested || !surfaceAvailable) {
            return;
        }
        startRequested = false;
        cameraSource.start(surfaceView.getHolder());
        if (overlay != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                int shorter = Math.min(size.getWidth(), size.getHeight());
                int longer = Math.max(size.getWidth(), size.getHeight());
                // The detector sees upright frames, so in portrait they are taller than wide.
                if (isPortrait()) {
                    overlay.setCameraInfo(shorter, longer, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(longer, shorter, cameraSource.getCameraFacing());
                }
            }
            overlay.clear();
        }
        requestLayout();
    }

    private boolean isPortrait() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException | SecurityException e) {
                ScLogUtils.e(e, "Could not start the camera source");
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceAvailable = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int[] childSize = childSize(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(childSize[0], MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(childSize[1], MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int[] childSize = childSize(width, height);
        int childLeft = (width - childSize[0]) / 2;
        int childTop = (height - childSize[1]) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, childTop, childLeft + childSize[0], childTop + childSize[1]);
        }
    }

    /**
     * The smallest size of the preview's aspect ratio that covers width x height. Before a camera
     * runs this is the view's own size.
     */
    private int[] childSize(int width, int height) {
        Size size = cameraSource != null ? cameraSource.getPreviewSize() : null;
        if (size == null || width == 0 || height == 0) {
            return new int[]{width, height};
        }
        int previewWidth = Math.max(size.getWidth(), size.getHeight());
        int previewHeight = Math.min(size.getWidth(), size.getHeight());
        if (isPortrait()) {
            int swap = previewWidth;
            previewWidth = previewHeight;
            previewHeight = swap;
        }
        float scale = Math.max((float) width / previewWidth, (float) height / previewHeight);
        return new int[]{Math.round(previewWidth * scale), Math.round(previewHeight * scale)};
    }
}
