/*
 * Keeps the channel the user chose in a static field and passes its stream options on to the
 * Settings held by MiTeleApp, so every screen reads the same current stream. Also builds image
 * addresses by appending fixed paths to the api_url string.
 */
package com.bradedor.tvapp.shared.util;

import com.bradedor.tvapp.MiTeleApp;
import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.model.Settings;
import com.bradedor.tvapp.shared.model.TvChannel;
import com.bradedor.tvapp.tv.model.Channel;

public class AppSession {

    private static AppSession instance;
    private static TvChannel savedTv;

    public static AppSession getInstance() {
        if (instance == null) instance = new AppSession();
        return instance;
    }

    /**
     * Keeps the chosen channel and makes its first option the stream to play.
     */
    public static void saveTv(TvChannel tvChannel) {
        savedTv = tvChannel;
        // A null channel, or one with no options, still replaces the saved channel but leaves the
        // current stream in Settings as it was.
        if (tvChannel != null && !tvChannel.getOptMedia().isEmpty())
            getInstance().saveTv(tvChannel.getOptMedia().get(0));
    }

    public static TvChannel getSavedTv() {
        return savedTv;
    }

    public void saveTv(Channel channel) {
        // Replaces both the option and its address in Settings, which overwrites any address set
        // earlier through setChannel.
        getSettings().setStream(channel);
    }

    public Settings getSettings() {
        return MiTeleApp.getInstance().getSettings();
    }

    public static String imageUrl(String image) {
        // The image name is appended directly to api_url, so that string needs its trailing slash
        // for the path to be joined correctly.
        return apiUrl() + "images/" + image;
    }

    public static String smallImageUrl(String image) {
        return apiUrl() + "images/small/" + image;
    }

    public static String flagUrl(String image) {
        return apiUrl() + "images/flags/" + image;
    }

    /**
     * Package-private, and TokenFetcher uses it to build the token request.
     */
    static String apiUrl() {
        return MiTeleApp.getAppContext().getString(R.string.api_url);
    }
}
