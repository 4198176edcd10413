/*
 * Shows one web page, passed in the web_url_value extra, in a WebView with JavaScript enabled. A
 * progress bar is visible while each page loads, and the page title is copied to the action bar
 * when loading finishes. On a fresh start the URL is checked and loaded. After recreation, the
 * WebView state saved in onSaveInstanceState is restored instead, and the URL is not loaded again.
 */
package com.bradedor.tvapp.shared.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bradedor.tvapp.R;

public class WebViewActivity extends BaseActivity {

    private Intent launchIntent;
    private ProgressBar progressBar;
    private String url;
    private WebView webView;

    private void setupToolbar() {
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupWebView() {
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(final WebView webView, final String url) {
                super.onPageFinished(webView, url);
                WebViewActivity.this.progressBar.setVisibility(View.GONE);
                if (WebViewActivity.this.getSupportActionBar() != null) {
                    WebViewActivity.this.getSupportActionBar().setTitle(webView.getTitle());
                }
            }

            public void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                WebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
            }
        });
        try {
            // Loads only http or https URLs of at least 5 characters. Anything else, including a
            // missing extra, shows the error alert. Any exception is printed and leaves the page
            // unloaded.
            if (this.url != null && this.url.length() >= 5 && isWebUrl(this.url)) {
                this.webView.loadUrl(this.url);
                return;
            }
            showAlert("Error", "En este momento no se puede cargar el contenido.");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static boolean isWebUrl(final String url) {
        final String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    protected void onCreate(@Nullable final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.web_view_activity);
        this.webView = this.findViewById(R.id.web_activity_view);
        this.progressBar = this.findViewById(R.id.progress_bar);
        launchIntent = getIntent();
        url = launchIntent.getStringExtra("web_url_value");
        setupToolbar();
        // A non-null bundle means the activity was recreated. The progress bar is hidden and the
        // saved WebView state is restored, and setupWebView is skipped, so the client callbacks
        // and the JavaScript setting are not applied on this path.
        if (bundle != null) {
            progressBar.setVisibility(View.GONE);
            webView.restoreState(bundle);
            return;
        }
        setupWebView();
    }

    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.webView.saveState(bundle);
    }
}
