/*
 * Callbacks the video view sends when its player changes state or fails.
 */
package com.bradedor.tvapp.tv.exoplayer.listeners;

public interface VideoPlayerListener {
    void showError(String error);
    void onVideoPlaying();
    void onVideoStopped();
    void onVideoBuffering();
    void onVideoIdle();
}
