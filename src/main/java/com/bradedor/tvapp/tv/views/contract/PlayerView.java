/*
 * Contract for the player screen that PlayerPresenter drives. Its activity hosts the player
 * fragment, and it fills the options and similar sections, toggles sections and controls, shows a
 * one-line error and resets the player.
 */
package com.bradedor.tvapp.tv.views.contract;

import android.support.v7.app.AppCompatActivity;

import com.bradedor.tvapp.shared.model.TvChannel;
import com.bradedor.tvapp.tv.model.Channel;

import java.util.List;

public interface PlayerView {
    AppCompatActivity getActivity();
    void showOptionalTvs(List<Channel> opt);
    void showSimilar(List<TvChannel> similar);
    void setOptionalSectionVisible(boolean visible);
    void setControlsVisible(boolean visible);
    void showError(String message);
    void resetPlayer();
}
