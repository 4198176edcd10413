/*
 * Drives the channel playback screen. The constructor creates a PlayerFragment, places it in
 * tv_player_fragment_holder, registers the TvPlayerActivity as its control listener and fills the
 * options and similar-channel sections from the TV saved in AppSession. Playback is started by
 * calling the fragment's onActivityCreated(null) directly and paused or resumed through
 * play-when-ready flags. The stop and error state is kept in MiTeleApp's PlaybackState. release
 * clears the fragment's listener and both references.
 */
package com.bradedor.tvapp.tv.presenters;

import com.bradedor.tvapp.MiTeleApp;
import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.api.StreamConfigLoader;
import com.bradedor.tvapp.shared.model.TvChannel;
import com.bradedor.tvapp.shared.util.AppSession;
import com.bradedor.tvapp.shared.util.AppUtils;
import com.bradedor.tvapp.tv.views.contract.PlayerView;
import com.bradedor.tvapp.tv.exoplayer.views.PlayerFragment;
import com.bradedor.tvapp.tv.views.TvPlayerActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class PlayerPresenter {

    private PlayerView view;
    /**
     * Set to null by release, after which startPlayback, pausePlayer, resumePlayer and onStop do
     * nothing.
     */
    private PlayerFragment player;

    public PlayerPresenter(PlayerView view) {
        this.view = view;
        if (player == null)
            player = new PlayerFragment();
        attachPlayerFragment();
        // The view's activity must be a TvPlayerActivity, or this cast throws ClassCastException.
        player.setControlListener((TvPlayerActivity) view.getActivity());
        // refresh reads AppSession.getSavedTv, and loadSimilar uses it without a null check, so a
        // TV must be saved before this presenter is built.
        refresh();
    }

    private void refresh() {
        updateOptionalSection();
        loadSimilar();
    }

    /**
     * The options section is shown only when a saved TV has at least one option; a missing TV or
     * an empty list hides it.
     */
    private void updateOptionalSection() {
        if (view!=null)
            if ((AppSession.getSavedTv()!=null) &&
                    AppSession.getSavedTv().getOptMedia().size()>=1) {
                view.setOptionalSectionVisible(true);
                view.showOptionalTvs(AppSession.getSavedTv().getOptMedia());
            }
            else view.setOptionalSectionVisible(false);
    }

    /**
     * Restarts playback by calling the fragment's lifecycle method directly with a null bundle.
     */
    private void startPlayback() {
        if (player!=null)
            player.onActivityCreated(null);
    }

    /**
     * An unsuccessful response or a failure is ignored, so the similar section keeps whatever it
     * last showed.
     */
    private void loadSimilar() {
        if (view!=null)
            StreamConfigLoader.loadStreamConfig().similarChannels(
                    AppSession.getSavedTv().getCategoryId()).enqueue(
                    new Callback<List<TvChannel>>() {
                @Override
                public void onResponse(Call<List<TvChannel>> call, Response<List<TvChannel>> response) {
                    if (view!=null && response.isSuccessful())
                        view.showSimilar(response.body());
                }

                @Override
                public void onFailure(Call<List<TvChannel>> call, Throwable t) { }
            });
    }

    /**
     * Re-fetches both sections and restarts playback; when offline, only a one-line error is
     * shown.
     */
    public void reload() {
        if (view==null)
            return;
        if (!AppUtils.isNetworkConnected()) {
            view.showError(view.getActivity().getResources().getString(R.string.no_network_connection));
            return;
        }
        refresh();
        startPlayback();
    }

    public void setControlsVisible(boolean visible) {
        if (view!=null) {
            view.setControlsVisible(visible);
            // contentHidden is the inverse of the controls' visibility; player must not have been
            // released yet.
            player.contentHidden = !visible;
        }
    }

    public void onStart() {
        if (view!=null) {
            if (!AppUtils.isNetworkConnected()) {
                view.showError(view.getActivity().getResources().getString(R.string.no_network_connection));
                return;
            }
            startPlayback();
        }
    }

    /**
     * Records the app-wide state as Stopped, then clears play-when-ready through the fragment's
     * stopped-state setter.
     */
    public void onStop() {
        if (player!=null) {
            MiTeleApp.getInstance().setPlaybackState(MiTeleApp.PlaybackState.Stopped);
            player.setPlayWhenReadyIfStopped(false);
        }
    }

    public void release() {
        if (player!=null) {
            // The listener is cleared before the reference is dropped, so the fragment no longer
            // calls back into the activity.
            player.setControlListener(null);
            player = null;
        }
        if (view!=null)
            view = null;
    }

    public void onFinish() {
        if (view!=null)
            view.resetPlayer();
    }

    /**
     * replace swaps out any fragment already in the holder, and commit only schedules the
     * transaction.
     */
    public void attachPlayerFragment() {
        if (view!=null)
            view.getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.tv_player_fragment_holder, player).commit();
    }

    public void pausePlayer() {
        if (player!=null)
            player.setPlayWhenReady(false);
    }

    /**
     * After an Error state, resuming restarts playback through onActivityCreated rather than only
     * turning play-when-ready back on.
     */
    public void resumePlayer() {
        if (player!=null)
            if (MiTeleApp.getInstance().getPlaybackState()==MiTeleApp.PlaybackState.Error)
                player.onActivityCreated(null);
            else
                player.setPlayWhenReadyIfStopped(true);
    }


}
