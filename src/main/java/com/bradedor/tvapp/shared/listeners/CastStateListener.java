package com.bradedor.tvapp.shared.listeners;

/**
 * Callbacks through which connection state changes are reported to a listener.
 */
public interface CastStateListener {
    void onConnected();

    void onConnecting();

    void onDisconnected();

    void onConnectionFailed();
}
