/*
 * Reads resources through the application object returned by ScApplication.getInstance(), and
 * converts between dp and px with the system display density. The static dimen and width fields
 * are computed once, when the class loads.
 */
package org.ralretor.volngo.dev.Utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.ralretor.volngo.dev.ScApplication;

public class ScResourceUtils {

    public static String getString(int resource) {
        return ScApplication.getInstance().getString(resource);
    }

    public static int getInteger(int resource) {
        return ScApplication.getInstance().getResources().getInteger(resource);
    }

    public static Drawable getDrawable(int drawableId) {
        return ScApplication.getInstance().getResources().getDrawable(drawableId);
    }

    public static int getColor(int colorId) {
        return ScApplication.getInstance().getResources().getColor(colorId);
    }

    public static int getDimen(int dimenId) {
        return (int) ScApplication.getInstance().getResources().getDimension(dimenId);
    }

    public static int getDimenPixelSize(int dimenId) {
        return ScApplication.getInstance().getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * getIdentifier looks up the named dimen, with dimenType passed as the package, and returns 0
     * when none exists; reading id 0 then throws NotFoundException, which becomes 0.
     */
    static int getDimenPixelSize(String dimenName, String dimenType) {
        int resId = ScApplication.getInstance().getResources().getIdentifier(dimenName, "dimen", dimenType);
        try {
            return getDimenPixelSize(resId);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static String[] getStringArray(int arrayId) {
        return ScApplication.getInstance().getResources().getStringArray(arrayId);
    }

    /**
     * Both conversions truncate toward zero: at density 2.625, dpToPx(4) gives 10 (from 10.5) and
     * pxToDp(100) gives 38 (from 38.09).
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dimen_4 = dpToPx(4);
    public static int dimen_8 = dpToPx(8);
    public static int dimen_12 = dpToPx(12);
    public static int dimen_16 = dpToPx(16);
    public static int dimen_24 = dpToPx(24);
    public static int dimen_30 = dpToPx(30);
    /**
     * Width in pixels, but never below 960: a display 720 pixels wide gives 960, and one 1080 wide
     * gives 1080.
     */
    public static int screenWidth = (Resources.getSystem().getDisplayMetrics().widthPixels > 960) ? Resources.getSystem().getDisplayMetrics().widthPixels : 960;
}
