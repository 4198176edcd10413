/*
 * Host callbacks for overlay button clicks forwarded by the player fragment, plus messages and
 * errors to display.
 */
package com.bradedor.tvapp.tv.exoplayer.listeners;

public interface PlayerControlListener {

    void showMessage(String title, String message);
    void showError(String message);
    void onStopClicked();
    void onFullScreenClicked();
    void onBackClicked();
    void onPlayClicked();
    void onContentButtonClick(boolean show);
}
