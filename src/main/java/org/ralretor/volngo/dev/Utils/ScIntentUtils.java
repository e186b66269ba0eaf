package org.ralretor.volngo.dev.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import org.ralretor.volngo.dev.Activities.ScMainActivity;

public class ScIntentUtils {

    private static final String AUTHENTICATOR_PACKAGE = "com.google.android.apps.authenticator2";

    /**
     * Goes back to ScMainActivity, finishing every screen above it in the task.
     */
    public static void clearActivityStack(Context context) {
        Intent intent = new Intent(context, ScMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the system location settings; the result comes back to the activity under
     * requestCode.
     */
    public static void openLocationSettingsForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    /**
     * Opens the system picker for one openable document of the given MIME types (any type when
     * null). The result goes to the fragment when there is one, else to the activity.
     */
    public static void getDocument(Activity activity, Fragment fragment, int requestCode, String[] mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (mimeTypes != null && mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the TOTP secret to an authenticator app as an otpauth link, labelled
     * "issuer:account". Without such an app, its store page opens instead.
     */
    public static void openGoogleAuthenticatorApp(Context context, String accountName, String secret, String issuer) {
        String label = ScStringUtils.isNotEmpty(issuer) ? issuer + ":" + accountName : accountName;
        Uri.Builder builder = new Uri.Builder()
                .scheme("otpauth")
                .authority("totp")
                .appendPath(label)
                .appendQueryParameter("secret", secret);
        if (ScStringUtils.isNotEmpty(issuer)) {
            builder.appendQueryParameter("issuer", issuer);
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
        } catch (ActivityNotFoundException e) {
            openStorePage(context, AUTHENTICATOR_PACKAGE);
        }
    }

    /**
     * Opens this app's page in the app store, or on the store's web site when no store app is
     * installed.
     */
    public static void openAppStoreRating(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    /**
     * Opens the url in the user's default browser rather than in an app that claims the link,
     * such as this one. Without a browser, any app that can view the url is used.
     */
    public static void openDefaultExternalBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setSelector(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setSelector(null);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

    private static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }
}
