package com.bradedor.tvapp.shared.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.bradedor.tvapp.shared.model.Settings;
import com.bradedor.tvapp.tv.model.Channel;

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
        try {
            String token = AppUtils.httpGet(url);
            if (token != null)
                return Uri.parse(stream).buildUpon().appendQueryParameter("token", token.trim()).toString();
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
