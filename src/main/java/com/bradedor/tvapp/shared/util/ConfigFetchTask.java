package com.bradedor.tvapp.shared.util;

import android.content.Intent;
import android.os.AsyncTask;

import com.bradedor.tvapp.MiTeleApp;
import com.bradedor.tvapp.shared.activities.BlockAppActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads the app's remote config. When it says the app is disabled, the block screen opens with
 * the config's message, button title and download address; otherwise, and on a failure, nothing
 * changes.
 */
public class ConfigFetchTask extends AsyncTask<Void, Void, JsonObject> {

    private final String url;

    public ConfigFetchTask(String url) {
        this.url = url;
    }

    @Override
    protected JsonObject doInBackground(Void... voids) {
        try {
            String config = AppUtils.httpGet(url);
            if (config != null)
                return JsonParser.parseString(config).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JsonObject config) {
        if (config == null || !config.has("app_enabled") || config.get("app_enabled").getAsBoolean())
            return;
        Intent intent = new Intent(MiTeleApp.getAppContext(), BlockAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("server_message", config.get("server_message").getAsString());
        intent.putExtra("button_title", config.get("button_title").getAsString());
        intent.putExtra("download_url", config.get("download_url").getAsString());
        MiTeleApp.getAppContext().startActivity(intent);
    }
}
