/*
 * Keeps one lazily created shared instance that holds the last Snackbar, so showing a new
 * indefinite Snackbar first dismisses the one still shown or queued. Both public show methods go
 * through showSnackbarIndefinite; the network one uses the ERROR_NO_INTERNET string with no action
 * and no extra margin.
 */
package org.ralretor.volngo.dev.Utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import org.ralretor.volngo.dev.R;

public class ScSnackbarUtils {

    private static ScSnackbarUtils instance;
    private Snackbar snackbar;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ScSnackbarUtils getInstance() {
        if (null == instance) {
            instance = new ScSnackbarUtils();
        }

        return instance;
    }

    public void dismissSnackbar() {
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    /**
     * Shows the Snackbar only when ScNetworkUtils reports a connection; otherwise nothing is shown
     * and any current Snackbar stays.
     */
    public void showNonNetworkSnackbarIndefinite(View parentLayout, final String text, final String action, final View.OnClickListener listener, boolean hasNavigationMargin) {
        boolean isConnected = ScNetworkUtils.getInstance().isConnected();

        if (isConnected) {
            showSnackbarIndefinite(parentLayout, text, action, listener, hasNavigationMargin);
        }
    }

    public void showNetworkSnackbarIndefinite(View parentLayout) {
        showSnackbarIndefinite(parentLayout, ScResourceUtils.getString(R.string.ERROR_NO_INTERNET), null, null, false);
    }

    private void showSnackbarIndefinite(View parentLayout, final String text, final String action, final View.OnClickListener listener, boolean hasNavigationMargin) {
        dismissSnackbar();
        snackbar = Snackbar.make(parentLayout, text, Snackbar.LENGTH_INDEFINITE);

        // A null or empty action text adds no action button, and listener is then ignored.
        if (!TextUtils.isEmpty(action)) {
            snackbar.setAction(action, listener);
        }

        // Lifts the Snackbar by adding search_toolbar_height, truncated to whole pixels, to its
        // bottom margin. Only CoordinatorLayout and LinearLayout params are adjusted; under any
        // other parent the margin stays unchanged.
        if (hasNavigationMargin) {
            View view = snackbar.getView();
            if (view.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
                params.setMargins(params.leftMargin,
                        params.topMargin,
                        params.rightMargin,
                        params.bottomMargin + ScResourceUtils.getDimen(R.dimen.search_toolbar_height));
                view.setLayoutParams(params);
            } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.setMargins(params.leftMargin,
                        params.topMargin,
                        params.rightMargin,
                        params.bottomMargin + ScResourceUtils.getDimen(R.dimen.search_toolbar_height));
                view.setLayoutParams(params);
            }
        }

        snackbar.show();
    }
}
