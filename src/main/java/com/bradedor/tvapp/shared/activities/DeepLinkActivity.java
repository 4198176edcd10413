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

    private String getQueryParam(final String s) {
        final Intent intent = this.getIntent();
        if (intent != null && intent.getData() != null) {
            return intent.getData().getQueryParameter(s);
        }
        return null;
    }

    private void openTvPlayer(int id) {
        StreamConfigLoader.loadStreamConfig().getTvChannel(id).enqueue(new Callback<TvChannel>() {
            public void onFailure(final Call<TvChannel> call, final Throwable t) {
                DeepLinkActivity.this.openHome();
            }

            public void onResponse(final Call<TvChannel> call, final Response<TvChannel> response) {
                if (response.isSuccessful()) {
                    final TvChannel tvChannel = response.body();
                    final Intent intent = new Intent(DeepLinkActivity.this, MainActivity.class);
                    final Intent intent2 = new Intent(DeepLinkActivity.this, TvPlayerActivity.class);
                    AppSession.saveTv(tvChannel);
                    final TaskStackBuilder create = TaskStackBuilder.create(DeepLinkActivity.this);
                    create.addNextIntent(intent);
                    create.addNextIntent(intent2);
                    create.startActivities();
                    return;
                }
                DeepLinkActivity.this.openHome();
            }
        });
    }

    private void openHome() {
        final Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
        intent.addFlags(603979776);
        this.startActivity(intent);
        this.finish();
    }

    private void routeDeepLink(String queryParam) {
        int n = -1;
        // string switch on the deep link path: "/tvplayer" or "/webview"
        switch (queryParam.hashCode()) {
            default: {
                break;
            }
            case 1911988498: {
                if (queryParam.equals("/tvplayer")) {
                    n = 0;
                    break;
                }
                break;
            }
            case 1532131562: {
                if (queryParam.equals("/webview")) {
                    n = 1;
                    break;
                }
                break;
            }
        }
        switch (n) {
            default: {
                this.openHome();
                break;
            }
            case 0: {
                this.value = this.getQueryParam("tv_id");
                queryParam = this.value;
                if (queryParam != null && queryParam.matches("\\d{1,9}")) {
                    this.openTvPlayer(Integer.parseInt(this.value));
                    return;
                }
                this.openHome();
                break;
            }
            case 1: {
                this.value = this.getQueryParam("web_url");
                queryParam = this.value;
                if (queryParam != null && queryParam.length() > 5) {
                    this.openWebView(this.value);
                    return;
                }
                this.openHome();
                break;
            }
        }
    }

    private void openWebView(final String s) {
        final Intent intent = new Intent(this, MainActivity.class);
        final Intent intent2 = new Intent(this, WebViewActivity.class);
        intent2.putExtra("web_url_value", s);
        final TaskStackBuilder create = TaskStackBuilder.create(this);
        create.addNextIntent(intent);
        create.addNextIntent(intent2);
        create.startActivities();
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
        this.onNewIntent(this.getIntent());
    }

    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        this.path = this.getLinkPath();
        this.routeDeepLink(this.path);
    }
}
