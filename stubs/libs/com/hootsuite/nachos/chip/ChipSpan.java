// Stand-in for Nachos (com.hootsuite.nachos), written for this project from the app's calls.
package com.hootsuite.nachos.chip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

/**
 * A chip drawn in place of its text: a rounded, filled box with the text and, if given, an icon
 * in a circle at its left (or right) end.
 */
public class ChipSpan extends ReplacementSpan implements Chip {

    private final CharSequence text;
    private final Drawable icon;
    private final Object data;
    private final float density;

    private boolean showIconOnLeft = true;
    private int iconBackgroundColor;
    private int backgroundColor = 0xFF546E7A;
    private int textColor = 0xFFFFFFFF;
    private int textSize = -1;
    private int chipHeight = -1;
    private int cornerRadius = -1;
    private int chipSpacing = -1;

    public ChipSpan(Context context, @NonNull CharSequence text, Drawable icon, Object data) {
        this.text = text;
        this.icon = icon;
        this.data = data;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public ChipSpan(Context context, ChipSpan chip) {
        this(context, chip.text, chip.icon, chip.data);
        showIconOnLeft = chip.showIconOnLeft;
        iconBackgroundColor = chip.iconBackgroundColor;
        backgroundColor = chip.backgroundColor;
        textColor = chip.textColor;
        textSize = chip.textSize;
        chipHeight = chip.chipHeight;
        cornerRadius = chip.cornerRadius;
        chipSpacing = chip.chipSpacing;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public Object getData() {
        return data;
    }

    public void setShowIconOnLeft(boolean showIconOnLeft) {
        this.showIconOnLeft = showIconOnLeft;
    }

    public void setIconBackgroundColor(int color) {
        this.iconBackgroundColor = color;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** In pixels; -1 keeps the text view's size. */
    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setChipHeight(int height) {
        this.chipHeight = height;
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }

    /** The gap between two chips, in pixels. */
    public void setChipSpacing(int spacing) {
        this.chipSpacing = spacing;
    }

    private float height(Paint paint) {
        return chipHeight > 0 ? chipHeight : (paint.descent() - paint.ascent()) * 1.5f;
    }

    private float spacing() {
        return chipSpacing >= 0 ? chipSpacing : 4 * density;
    }

    private float boxWidth(Paint paint, float height) {
        float padding = height / 2.5f;
        float textWidth = paint.measureText(text, 0, text.length());
        return icon != null ? height + textWidth + padding : padding + textWidth + padding;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence ignored, int start, int end, Paint.FontMetricsInt fm) {
        float oldSize = paint.getTextSize();
        if (textSize > 0) paint.setTextSize(textSize);
        float height = height(paint);
        int width = Math.round(boxWidth(paint, height) + spacing());
        if (fm != null) {
            // Make the line tall enough for the chip, centred on the middle of the text.
            float middle = (paint.ascent() + paint.descent()) / 2f;
            int top = Math.round(middle - height / 2f - spacing() / 2f);
            int bottom = Math.round(middle + height / 2f + spacing() / 2f);
            Paint.FontMetricsInt own = paint.getFontMetricsInt();
            fm.ascent = Math.min(own.ascent, top);
            fm.top = Math.min(own.top, top);
            fm.descent = Math.max(own.descent, bottom);
            fm.bottom = Math.max(own.bottom, bottom);
        }
        paint.setTextSize(oldSize);
        return width;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence ignored, int start, int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        float oldSize = paint.getTextSize();
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        if (textSize > 0) paint.setTextSize(textSize);

        float height = height(paint);
        float middle = y + (paint.ascent() + paint.descent()) / 2f;
        float left = x + spacing() / 2f;
        float width = boxWidth(paint, height);
        RectF box = new RectF(left, middle - height / 2f, left + width, middle + height / 2f);
        float radius = cornerRadius >= 0 ? cornerRadius : height / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(box, radius, radius, paint);

        float textLeft = box.left + height / 2.5f;
        if (icon != null) {
            float iconLeft = showIconOnLeft ? box.left : box.right - height;
            if (iconBackgroundColor != 0) {
                paint.setColor(iconBackgroundColor);
                canvas.drawCircle(iconLeft + height / 2f, middle, height / 2f, paint);
            }
            int inset = Math.round(height / 6f);
            icon.setBounds(Math.round(iconLeft) + inset, Math.round(box.top) + inset,
                    Math.round(iconLeft + height) - inset, Math.round(box.bottom) - inset);
            icon.draw(canvas);
            if (showIconOnLeft) textLeft = box.left + height;
        }

        paint.setColor(textColor);
        canvas.drawText(text, 0, text.length(), textLeft, y, paint);

        paint.setTextSize(oldSize);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
