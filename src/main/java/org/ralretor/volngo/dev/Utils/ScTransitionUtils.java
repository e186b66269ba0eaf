/*
 * Builds pieces for view transitions: it combines optional transitions or animators so that null
 * parts drop out, snapshots a view or drawable into a bitmap, and interpolates matrices.
 * copyViewImage maps a view into scene-root coordinates and passes that matrix and area to
 * createViewBitmap. It then lays out an ImageView showing the snapshot at that spot. Both bitmap
 * helpers shrink their output so its pixel count stays within MAX_IMAGE_SIZE.
 */
package org.ralretor.volngo.dev.Utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.transition.Transition;
import androidx.transition.TransitionSet;

public class ScTransitionUtils {

    /**
     * Cap on a snapshot's pixel area (width times height), not on either side; larger sources
     * shrink by one factor on both axes.
     */
    private static int MAX_IMAGE_SIZE = 1048576;

    /**
     * Skips nulls: no non-null argument gives null, and exactly one is returned unwrapped. Two or
     * more go into a new TransitionSet in argument order.
     */
    public static Transition mergeTransitions(Transition... transitions) {
        int count = 0;
        int index = -1;
        for (int i = 0; i < transitions.length; i++) {
            if (transitions[i] != null) {
                count++;
                index = i;
            }
        }
        if (count == 0) {
            return null;
        } else if (count == 1) {
            return transitions[index];
        } else {
            TransitionSet transitionSet = new TransitionSet();
            for (int i = 0; i < transitions.length; i++) {
                if (transitions[i] != null) {
                    transitionSet.addTransition(transitions[i]);
                }
            }
            return transitionSet;
        }
    }

    /**
     * If either argument is null, the other is returned (both null gives null); two animators are
     * wrapped in a set that starts them together.
     */
    static Animator mergeAnimators(Animator animator1,Animator animator2) {
        if (animator1 == null) {
            return animator2;
        } else if (animator2 == null) {
            return animator1;
        } else {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator1, animator2);
            return set;
        }
    }

    public static View copyViewImage(ViewGroup sceneRoot, View view, View parent) {
        // Maps view-local points into the scene root: undo the parent's scroll, then shift by the
        // view's position plus the parent's window offset from the root. For example, a parent at
        // (100, 200), a root at (0, 50) and a view at (10, 20) give a top-left of (110, 170).
        Matrix matrix = new Matrix();
        matrix.setTranslate(-parent.getScrollX(), -parent.getScrollY());
        int[] parentLocation = new int[2];
        int[] rootLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        sceneRoot.getLocationInWindow(rootLocation);
        matrix.postTranslate(view.getX() + parentLocation[0] - rootLocation[0],
                view.getY() + parentLocation[1] - rootLocation[1]);
        RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        matrix.mapRect(bounds);

        int left = Math.round(bounds.left);
        int top = Math.round(bounds.top);
        int right = Math.round(bounds.right);
        int bottom = Math.round(bounds.bottom);

        ImageView copy = new ImageView(view.getContext());
        copy.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // createViewBitmap appends translation and scaling to matrix. A zero-sized view yields no
        // bitmap, but the copy is still laid out.
        Bitmap bitmap = createViewBitmap(view, matrix, bounds);
        if (bitmap != null) {
            copy.setImageBitmap(bitmap);
        }
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY);
        copy.measure(widthSpec, heightSpec);
        copy.layout(left, top, right, bottom);
        return copy;
    }

    public static Bitmap createDrawableBitmap(Drawable drawable) {
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Example: a 2048×1024 drawable has an area of 2,097,152, so scale is 0.5 and the bitmap
        // is 1024×512.
        float scale = Math.min(1.0f, MAX_IMAGE_SIZE / ((float) (width * height)));

        if ((drawable instanceof BitmapDrawable) && scale == 1.0f) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        final int bitmapWidth = (int) (width * scale);
        final int bitmapHeight = (int) (height * scale);

        final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        // Drawing uses the drawable's bounds, so they are set to the bitmap size for this draw and
        // then restored.
        Rect oldBounds = drawable.getBounds();
        final int left = oldBounds.left;
        final int top = oldBounds.top;
        final int right = oldBounds.right;
        final int bottom = oldBounds.bottom;
        drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
        drawable.draw(canvas);
        drawable.setBounds(left, top, right, bottom);
        return bitmap;
    }

    public static Bitmap createViewBitmap(View view, Matrix matrix, RectF bounds) {
        Bitmap bitmap = null;
        int bitmapWidth = Math.round(bounds.width());
        int bitmapHeight = Math.round(bounds.height());
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            // The compound assignments truncate: a 2000×1000 view gives a scale of 0.524288 and a
            // 1048×524 bitmap.
            float scale = Math.min(1.0f, MAX_IMAGE_SIZE / ((float) (bitmapWidth * bitmapHeight)));
            bitmapWidth *= scale;
            bitmapHeight *= scale;
            // Moves the mapped bounds to the bitmap origin before scaling, so the drawing fits the
            // smaller bitmap.
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.concat(matrix);
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Interpolates each of the nine matrix values linearly (fraction 0.25 between 0 and 100 gives
     * 25). The same mTempMatrix is returned on every call, so a result holds only until the next
     * evaluate on this instance.
     */
    public static class MatrixEvaluator implements TypeEvaluator<Matrix> {
        float[] mTempStartValues = new float[9];
        float[] mTempEndValues = new float[9];
        Matrix mTempMatrix = new Matrix();

        @Override
        public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
            startValue.getValues(mTempStartValues);
            endValue.getValues(mTempEndValues);
            for (int i = 0; i < 9; i++) {
                float diff = mTempEndValues[i] - mTempStartValues[i];
                mTempEndValues[i] = mTempStartValues[i] + (fraction * diff);
            }
            mTempMatrix.setValues(mTempEndValues);
            return mTempMatrix;
        }
    }
}
