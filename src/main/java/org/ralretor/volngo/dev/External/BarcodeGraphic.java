package org.ralretor.volngo.dev.External;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

import org.ralretor.volngo.dev.Views.GraphicOverlay;

/**
 * A detected barcode drawn over the scanner preview: a box around it and its value above the box.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Paint rectPaint;
    private final Paint textPaint;
    private volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);

        rectPaint = new Paint();
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);

        textPaint = new Paint();
        textPaint.setColor(Color.GREEN);
        textPaint.setTextSize(36.0f);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    /**
     * Takes the barcode's latest position and redraws.
     */
    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode current = barcode;
        if (current == null) return;

        // The box is in preview-frame coordinates; left and right swap for the front camera.
        Rect box = current.getBoundingBox();
        float x1 = translateX(box.left);
        float x2 = translateX(box.right);
        RectF rect = new RectF(Math.min(x1, x2), translateY(box.top), Math.max(x1, x2), translateY(box.bottom));
        canvas.drawRect(rect, rectPaint);

        if (current.displayValue != null) {
            canvas.drawText(current.displayValue, rect.left, rect.top - 8.0f, textPaint);
        }
    }
}
