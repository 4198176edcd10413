/*
 * Wraps a WebView with JavaScript enabled that fills this layout, and forwards its page events
 * (loaded, error, link followed) to one WebPlayerListener. loadPlayer and loadStream both load the
 * current stream address from the session's Settings: the first by GET, the second by an empty
 * POST.
 */
package com.bradedor.tvapp.tv.exoplayer.views;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bradedor.tvapp.shared.util.AppSession;
import com.bradedor.tvapp.tv.exoplayer.listeners.WebPlayerListener;

/**
 * Plays the current stream's page in a WebView. A link followed inside the page is reported as
 * the new channel instead of being loaded here.
 */
public class WebPlayerView extends FrameLayout {

    public boolean videoFound;
    private final WebView webView;
    private WebPlayerListener listener;

    public WebPlayerView(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) listener.onWebLoaded();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback form reports only the description text. With no listener
                // set, the error goes unreported.
                if (listener != null) listener.onWebError(description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) listener.onWebChannelChanged(url);
                // Returning true stops the WebView from loading the link itself, even when no
                // listener is set to take it.
                return true;
            }
        });
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setWebPlayerListener(WebPlayerListener listener) {
        // Only one listener is kept, and setting another replaces it.
        this.listener = listener;
    }

    public void loadPlayer() {
        loadContent(null, false);
    }

    public void loadStream() {
        loadContent(null, true);
    }

    /**
     * Loads url, or the current stream when null, with POST or GET.
     */
    public void loadContent(String url, boolean post) {
        if (url == null) url = AppSession.getInstance().getSettings().getStreamUrl();
        // The empty byte array still sends the page request as a POST, with no form data.
        if (post) webView.postUrl(url, new byte[0]);
        else webView.loadUrl(url);
    }
}
