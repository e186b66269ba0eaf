/*
 * Shows a page for a URL passed in the launching intent, with an optional title and a JavaScript
 * switch. Before loading, a background thread fetches the URL once to learn its content type.
 * HTML-like content and images load directly, other types load through a document viewer page, and
 * any other failure shows an error dialog that closes the screen. Both outcomes are posted back to
 * the main thread and dropped if the screen is already finishing or destroyed, and the progress
 * view stays up until the WebView reports the page finished.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.UnsupportedMimeTypeException;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;

public class ScWebViewActivity extends ScBaseActivity {

    /**
     * Intent extra keys. Title and JavaScript are optional, and JavaScript is off when its extra
     * is absent.
     */
    public static final String VIEW_TITLE = "VIEW_TITLE";
    public static final String VIEW_URL = "VIEW_URL";
    public static final String VIEW_ENABLE_JAVASCRIPT = "VIEW_ENABLE_JAVASCRIPT";

    private String viewUrl;
    private boolean viewEnableJavascript;

    @BindView(R.id.activity_sc_web_view_toolbar)
    Toolbar webViewToolbar;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_web_view_wv_main)
    WebView webView;

    private Context context;
    String viewTitle;

    /**
     * On Create
     * @param savedInstanceState - Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        // Any exception during setup, for example a required view missing from the layout, ends in
        // the same error dialog, whose OK button closes the screen.
        try {

            setContentView(R.layout.activity_sc_web_view);

            ButterKnife.bind(this);
            rootView = findViewById(R.id.activity_sc_web_view_root);

            // Set Toolbar
            setSupportActionBar(webViewToolbar);

            // Show Up button
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            viewTitle = getIntent().getStringExtra(VIEW_TITLE);
            viewUrl = getIntent().getStringExtra(VIEW_URL);
            viewEnableJavascript = getIntent().getBooleanExtra(VIEW_ENABLE_JAVASCRIPT, false);

            setUpWebView();
        }
        catch (Exception e) {

            progressLinearLayout.setVisibility(View.GONE);

            ScPromptUtils.showSimpleOkDialog(ScWebViewActivity.this
                    , null
                    , getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR)
                    , (dialogInterface, i) -> closeActivity()
            );
        }
    }

    /**
     * Set up webview with support for different mime types
     */
    private void setUpWebView() {

        // The probe makes a network call, which Android does not allow on the main thread, so it
        // runs on a plain new thread.
        Runnable runnable = () -> {

            try {

                // The response is discarded; the call only serves as a test. Jsoup waits up to 10
                // * 1000 = 10,000 ms and throws UnsupportedMimeTypeException when the content type
                // is one it does not parse, such as an image or a PDF.
                Jsoup.connect(viewUrl).timeout(10 * 1000).execute();

                launchWebView(viewUrl);
            }
            catch (IOException e) {

                e.printStackTrace();

                if (e instanceof UnsupportedMimeTypeException) {

                    UnsupportedMimeTypeException mimeTypeException = (UnsupportedMimeTypeException) e;

                    // For example, image/png contains "image" and is shown as is, while
                    // application/pdf goes to the viewer page with the original URL appended.
                    if (mimeTypeException.getMimeType().contains("image")) {

                        launchWebView(viewUrl);
                    }
                    else {

                        launchWebView("http://docs.google.com/gview?embedded=true&url=" + viewUrl);
                    }
                }
                else {
                    // Other I/O failures, such as a timeout or an error status, end the screen.
                    handleError();
                }
            }
            catch (IllegalArgumentException e) {

                // A missing or malformed URL ends with the error dialog too.
                handleError();
            }
        };

        Thread thread = new Thread(runnable);

        thread.start();

        // Runs on the calling thread right after the probe starts, so the given title shows while
        // the page loads. With no title, onPageFinished later uses the page's own.
        setTitle(viewTitle);
    }

    private void launchWebView(final String url) {

        runOnUiThread(() -> {

            // The screen may have closed, and its WebView been destroyed, while the probe ran.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            // Settings are applied on the main thread each time a load is launched, just before
            // loadUrl.
            webView.getSettings().setJavaScriptEnabled(viewEnableJavascript);
            webView.getSettings().setDomStorageEnabled(true);

            // Caching
            webView.getSettings().setAppCacheEnabled(true);
            // The cache path comes from the inherited application context's cache directory.
            webView.getSettings().setAppCachePath(applicationContext.getCacheDir().getAbsolutePath());
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            // The page is revealed and the spinner hidden only once a page finishes. Returning
            // false from shouldOverrideUrlLoading keeps tapped links inside this WebView.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {

                    webView.setVisibility(View.VISIBLE);
                    progressLinearLayout.setVisibility(View.GONE);

                    if (TextUtils.isEmpty(viewTitle)) {
                        setTitle(view.getTitle());
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    return false;
                }
            });

            // Hardware layers on API 19 and later, software layers below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView.loadUrl(url);
        });
    }

    /**
     * Show error and close activity
     */
    private void handleError() {

        runOnUiThread(() -> {

            // No dialog for a screen that closed while the probe ran.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            progressLinearLayout.setVisibility(View.GONE);

            ScPromptUtils.showSimpleOkDialog(context
                    , null
                    , getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR)
                    , (dialogInterface, i) -> closeActivity()
            );
        });
    }

    /**
     * Toolbar menu option
     * @param item The item clicked.
     *
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                closeActivity();
                break;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Close the activity
     */
    public void closeActivity() {

        if (webView != null) {
            // The WebView is destroyed before finish. The main-thread callbacks check isFinishing
            // and isDestroyed before touching it.
            webView.destroy();
        }

        finish();
    }

}
