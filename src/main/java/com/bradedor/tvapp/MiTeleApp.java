/*
 * Holds app-wide state in the Application object. onCreate stores the instance in a static field,
 * builds Settings from the config_url string and starts the analytics tracker. Other classes reach
 * this state through getInstance and getAppContext, so those calls work only after onCreate has
 * run. Playback state starts as Idle.
 */
package com.bradedor.tvapp;

import android.app.Application;
import android.content.Context;

import com.bradedor.tvapp.shared.managers.AnalyticsTracker;
import com.bradedor.tvapp.shared.model.Settings;

public class MiTeleApp extends Application {

    public enum PlaybackState { Playing, Stopped, Idle, Buffering, Error }

    private static MiTeleApp instance;
    private Settings settings;
    private PlaybackState playbackState = PlaybackState.Idle;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new Settings(getString(R.string.config_url));
        AnalyticsTracker.getInstance().init(this);
    }

    public static MiTeleApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if it is called before onCreate has stored the instance.
        return instance.getApplicationContext();
    }

    public Settings getSettings() {
        return settings;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }
}
