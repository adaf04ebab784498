/*
 * Shows one fixed web page in a WebView under a toolbar titled with the privacy policy string.
 * onCreate sets the layout and calls bindViews, which finds the views and configures the WebView
 * settings. It then calls loadPage, which attaches both client classes and loads the page;
 * bindViews must run first because loadPage uses the webView field. The inner clients share the
 * progressBar field to show loading state, and the activity passes pause, resume and destroy on to
 * the WebView. The back key and the toolbar home button step back through WebView history before
 * leaving the activity.
 */
package io.virtualapp.about;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.BarUtils;

import io.virtualapp.R;
import io.virtualapp.abs.ui.VActivity;

public class WebActivity extends VActivity {
	/**
	 * The only address loaded directly; links followed later pass through
	 * shouldOverrideUrlLoading.
	 */
	private final String url =  "https://privacy.example/policy";
	private ProgressBar progressBar;
	private WebView webView;

	private void loadPage() {
		// Clients are attached before loadUrl so the first load already reports start, progress
		// and finish to the progress bar.
		webView.setWebViewClient(new WebViewClientImpl());
		webView.setWebChromeClient(new WebChromeClientImpl());
		webView.loadUrl(url);
	}

	private void bindViews() {
		Toolbar toolbar = findViewById(R.id.fic_toolbar);
		TextView tvTitle = findViewById(R.id.fic_tvTitle);
		progressBar = findViewById(R.id.fic_pb_web_progress);
		webView = findViewById(R.id.fic_wv_web_view);

		// Cleared before setSupportActionBar so the toolbar starts with no text of its own beside
		// tvTitle.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		tvTitle.setText(getString(R.string.privacy_policy));

		configureWebSettings();
	}

	private void configureWebSettings() {
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setSavePassword(true);
		// setMixedContentMode exists only from API 21, hence the version check; older devices keep
		// their default behaviour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webSettings.setLoadsImagesAutomatically(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
		bindViews();
		loadPage();
	}

	@Override
	protected void onDestroy() {
		// webView is always bound in onCreate, so it is non-null here; it is destroyed before the
		// activity's own teardown.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true while history exists so the activity stays open; with no history the key
		// falls through to the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Home arrow steps back in history or finishes when there is none; either way the call
		// still reaches super, whose result is returned.
		if (menuItem.getItemId() == android.R.id.home) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		// Pauses the WebView with the activity, and onResume below resumes it, each before the
		// superclass call.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
	}

	// Lets the user decide whether to continue despite a certificate error.
	public void showSslErrorDialog(final WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("ssl Certificate validation failed");
		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sslErrorHandler.proceed();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sslErrorHandler.cancel();
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the release of the back key cancels the handler and closes the dialog;
				// every other key, and the press event, returns false so the dialog handles it
				// normally.
				if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}
				sslErrorHandler.cancel();
				dialog.dismiss();
				return true;
			}
		});
		builder.create().show();
	}

	/**
	 * Copies load progress (0 to 100) into progressBar and each non-null page title into the
	 * activity title.
	 */
	private class WebChromeClientImpl extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			progressBar.setProgress(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView webView, String title) {
			if (title != null) {
				setTitle(title);
			}
		}
	}

	/**
	 * Shows progressBar from page start until page finish, so each new page loaded in the same
	 * WebView shows it again.
	 */
	private class WebViewClientImpl extends WebViewClient {
		@Override
		public void onPageFinished(WebView webView, String url) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
			super.onReceivedSslError(webView, sslErrorHandler, sslError);
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String uriString) {
			// A string with no scheme, such as a relative path, yields null, which matches neither
			// comparison below, so nothing is loaded.
			Uri uri = Uri.parse(uriString);
			String scheme = uri.getScheme();

			if (scheme != null) {
				scheme = scheme.toLowerCase();
			}

			// Only http(s) links are loaded; any other scheme is swallowed.
			if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				WebActivity.this.webView.loadUrl(uriString);
			}

			// Returning true tells the WebView the app handled the request, so the WebView never
			// loads the link itself; http(s) pages load only through the explicit loadUrl above.
			return true;
		}
	}
}
