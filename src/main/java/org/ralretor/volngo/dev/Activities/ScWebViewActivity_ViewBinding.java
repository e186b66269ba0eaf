/*
 * Connects the web screen's toolbar, progress view and WebView fields to their layout views,
 * searching the window's decor view by default, and sets them to null on unbind.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScWebViewActivity_ViewBinding implements Unbinder {

  private org.ralretor.volngo.dev.Activities.ScWebViewActivity target;

  public ScWebViewActivity_ViewBinding(org.ralretor.volngo.dev.Activities.ScWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScWebViewActivity_ViewBinding(org.ralretor.volngo.dev.Activities.ScWebViewActivity target,
      View source) {
    this.target = target;

    // Required lookups throw with the quoted field name if an ID is missing or maps to another
    // view type.
    target.webViewToolbar = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_web_view_toolbar, "field 'webViewToolbar'",
            Toolbar.class);
    target.progressLinearLayout = Utils
        .findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'",
            LinearLayout.class);
    target.webView = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_web_view_wv_main, "field 'webView'",
            WebView.class);
  }

  @Override
  public void unbind() {
    org.ralretor.volngo.dev.Activities.ScWebViewActivity target = this.target;
    // target is nulled on the first unbind, so a repeat call throws here.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.webViewToolbar = null;
    target.progressLinearLayout = null;
    // After unbind the activity's webView field is null, which closeActivity checks before
    // destroying it.
    target.webView = null;
  }
}
