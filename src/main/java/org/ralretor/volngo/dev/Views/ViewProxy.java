package org.ralretor.volngo.dev.Views;

import android.view.View;

/**
 * Static access to the view properties that the audio-record panel moves: its opacity and its
 * horizontal position in the parent.
 */
public class ViewProxy {

    private ViewProxy() {
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /**
     * The view's left edge in its parent, including any translation.
     */
    public static float getX(View view) {
        return view.getX();
    }
}
