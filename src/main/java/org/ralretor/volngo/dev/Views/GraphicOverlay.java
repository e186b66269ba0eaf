package org.ralretor.volngo.dev.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view laid over the camera preview for graphics of what the camera detects. The scanners add
 * none, so it holds only what CameraSourcePreview calls when the preview starts.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    /**
     * One item drawn on the overlay.
     */
    public abstract static class Graphic {
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        postInvalidate();
    }

    /**
     * The size of the frames the graphics come from, as the user sees them (upright), and the
     * camera facing.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        postInvalidate();
    }
}
