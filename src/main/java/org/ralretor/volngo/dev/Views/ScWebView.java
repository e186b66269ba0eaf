/*
 * Reports the pixel height of a loaded page's content to a listener. setChangeContentListener must
 * run first: it keeps the context, exposes this view to page scripts as MyApp, enables JavaScript
 * and installs a client whose onPageFinished passes the scrollHeight of the element with id
 * content back into resize.
 */
package org.ralretor.volngo.dev.Views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ScWebView extends WebView {

	Context context;
	WebViewContentHeight listener;

	public ScWebView(Context context) {
		super(context);
	}

	public ScWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@JavascriptInterface
	public void resize(final float height) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (height > 0 && listener != null)
					listener.updateContentHeight((int) (height * getResources().getDisplayMetrics().density));
			}
		});
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			view.loadUrl("javascript:MyApp.resize(document.getElementById('content').scrollHeight)");
		}
	}

	public void setChangeContentListener(WebViewContentHeight webViewContentHeight, Context context) {
		this.context = context;
		this.addJavascriptInterface(this, "MyApp");
		this.getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new MyWebViewClient());
		listener = webViewContentHeight;
	}

	public static abstract class WebViewContentHeight {
		public abstract void updateContentHeight(int height);
	}
}
