package com.bradedor.tvapp.shared.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.bradedor.tvapp.shared.model.Settings;
import com.bradedor.tvapp.tv.model.Channel;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server for a token for the current stream, then makes the token-bearing address the
 * current stream, played by ExoPlayer (type 0), and tells the listener on the UI thread.
 */
public class TokenFetcher extends AsyncTask<Void, Void, String> {

    public interface TokenListener {
        void onTokenReady();
    }

    private TokenListener listener;
    private final Settings settings = AppSession.getInstance().getSettings();

    public void setListener(TokenListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String stream = settings.getStreamUrl();
        String url = AppSession.apiUrl() + "token?stream=" + Uri.encode(stream);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful() && response.body() != null)
                return Uri.parse(stream).buildUpon().appendQueryParameter("token", response.body().string().trim()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String tokenUrl) {
        if (tokenUrl == null)
            return;
        AppSession.getInstance().saveTv(new Channel(null, tokenUrl, 0, settings.getStreamFormat()));
        if (listener != null)
            listener.onTokenReady();
    }
}
