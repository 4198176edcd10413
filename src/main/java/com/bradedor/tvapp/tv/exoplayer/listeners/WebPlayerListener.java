/*
 * Callbacks from the web player: loaded, failed, or switched channel.
 */
package com.bradedor.tvapp.tv.exoplayer.listeners;

public interface WebPlayerListener {
    void onWebChannelChanged(String channel);
    void onWebError(String error);
    void onWebLoaded();
}
