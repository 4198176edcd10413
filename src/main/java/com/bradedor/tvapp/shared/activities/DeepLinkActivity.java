/*
 * Routes an incoming link URI by its path. /tvplayer loads a channel by its numeric tv_id and
 * opens the player above the home screen. /webview opens the page given by web_url above home. Any
 * other path opens home. onCreate and onNewIntent both lead into routeDeepLink, so a link
 * delivered to a running instance is handled the same way. The player route waits on an
 * asynchronous Retrofit call and falls back to home on a network failure or a non-success
 * response.
 */
package com.bradedor.tvapp.shared.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;

import com.bradedor.tvapp.home.views.MainActivity;
import com.bradedor.tvapp.shared.api.StreamConfigLoader;
import com.bradedor.tvapp.shared.model.TvChannel;
import com.bradedor.tvapp.shared.util.AppSession;
import com.bradedor.tvapp.tv.views.TvPlayerActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeepLinkActivity extends AppCompatActivity {

    private String path;
    private String value;

    /**
     * Returns null when there is no intent, when the intent has no data URI, or when the parameter
     * is absent.
     */
    private String getQueryParam(final String name) {
        final Intent intent = this.getIntent();
        if (intent != null && intent.getData() != null) {
            return intent.getData().getQueryParameter(name);
        }
        return null;
    }

    /**
     * On success the two-intent stack puts MainActivity under TvPlayerActivity, so backing out of
     * the player lands on home. The channel reaches the player only through AppSession.saveTv, not
     * as an intent extra.
     */
    private void openTvPlayer(int id) {
        StreamConfigLoader.loadStreamConfig().getTvChannel(id).enqueue(new Callback<TvChannel>() {
            public void onFailure(final Call<TvChannel> call, final Throwable t) {
                DeepLinkActivity.this.openHome();
            }

            public void onResponse(final Call<TvChannel> call, final Response<TvChannel> response) {
                if (response.isSuccessful()) {
                    final TvChannel tvChannel = response.body();
                    final Intent homeIntent = new Intent(DeepLinkActivity.this, MainActivity.class);
                    final Intent playerIntent = new Intent(DeepLinkActivity.this, TvPlayerActivity.class);
                    AppSession.saveTv(tvChannel);
                    final TaskStackBuilder stackBuilder = TaskStackBuilder.create(DeepLinkActivity.this);
                    stackBuilder.addNextIntent(homeIntent);
                    stackBuilder.addNextIntent(playerIntent);
                    stackBuilder.startActivities();
                    return;
                }
                DeepLinkActivity.this.openHome();
            }
        });
    }

    /**
     * Reuses an existing MainActivity through CLEAR_TOP with SINGLE_TOP, then finishes this
     * routing activity so it leaves the back stack.
     */
    private void openHome() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Switching on a String needs a non-null value. getLinkPath returns null for an intent without
     * a data URI.
     */
    private void routeDeepLink(String linkPath) {
        switch (linkPath) {
            default: {
                this.openHome();
                break;
            }
            case "/tvplayer": {
                this.value = this.getQueryParam("tv_id");
                // The pattern allows 1 to 9 digits, so parseInt cannot overflow: the largest
                // value, 999999999, is below 2147483647. An id such as "12a", or one with ten
                // digits, goes home instead.
                if (this.value != null && this.value.matches("\\d{1,9}")) {
                    this.openTvPlayer(Integer.parseInt(this.value));
                    return;
                }
                this.openHome();
                break;
            }
            case "/webview": {
                this.value = this.getQueryParam("web_url");
                // Only the length is checked here: "ab.cd", with 5 characters, goes home, while
                // "a.bcde" is passed on. WebViewActivity applies the scheme check.
                if (this.value != null && this.value.length() > 5) {
                    this.openWebView(this.value);
                    return;
                }
                this.openHome();
                break;
            }
        }
    }

    private void openWebView(final String url) {
        final Intent homeIntent = new Intent(this, MainActivity.class);
        final Intent webIntent = new Intent(this, WebViewActivity.class);
        webIntent.putExtra("web_url_value", url);
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(homeIntent);
        stackBuilder.addNextIntent(webIntent);
        stackBuilder.startActivities();
    }

    public String getLinkPath() {
        final Intent intent = this.getIntent();
        if (intent != null && intent.getData() != null) {
            return intent.getData().getPath();
        }
        return null;
    }

    protected void onCreate(@Nullable final Bundle bundle) {
        super.onCreate(bundle);
        this.path = this.getLinkPath();
        // Passes the launch intent to onNewIntent so that first launch and later links share one
        // routing path. The path is read again there.
        this.onNewIntent(this.getIntent());
    }

    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        this.path = this.getLinkPath();
        this.routeDeepLink(this.path);
    }
}
