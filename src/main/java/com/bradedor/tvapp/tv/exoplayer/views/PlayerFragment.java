/*
 * Plays the saved channel's stream inside fragmentContainer, using an ExoPlayer-based
 * VideoPlayerView, a WebPlayerView or a Google Cast session, chosen in startPlayback from the
 * player type in AppSession settings and from the cast connection. startPlayback runs from
 * onActivityCreated, from cast connect and disconnect, after a token fetch and after a web channel
 * change, and its start paths keep at most one local player. Player and cast callbacks drive the
 * spinner and the overlay through toggleControls, which reads the app-wide playback state that
 * VideoPlayerView writes to MiTeleApp. Overlay buttons only forward to the PlayerControlListener,
 * which must be set before the activity is created for startPlayback's no-network message to reach
 * the host.
 */
package com.bradedor.tvapp.tv.exoplayer.views;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.bradedor.tvapp.MiTeleApp;
import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.listeners.CastStateListener;
import com.bradedor.tvapp.shared.managers.AnalyticsTracker;
import com.bradedor.tvapp.shared.managers.CastManager;
import com.bradedor.tvapp.shared.util.AppSession;
import com.bradedor.tvapp.shared.util.AppUtils;
import com.bradedor.tvapp.shared.util.TokenFetcher;
import com.bradedor.tvapp.tv.exoplayer.listeners.PlayerControlListener;
import com.bradedor.tvapp.tv.exoplayer.listeners.VideoPlayerListener;
import com.bradedor.tvapp.tv.exoplayer.listeners.WebPlayerListener;
import com.squareup.picasso.Picasso;

public class PlayerFragment extends Fragment implements CastStateListener, TokenFetcher.TokenListener, VideoPlayerListener, WebPlayerListener {

    /**
     * The video start path sets webPlayer to null, and each web start path releases this player
     * and sets it to null, so the two fields are never both set after a local start.
     */
    private VideoPlayerView videoPlayer;
    private WebPlayerView webPlayer;
    private ProgressBar progressBar;
    private RelativeLayout fragmentContainer;
    private RelativeLayout coverTapView;
    private RelativeLayout controlView;
    private RelativeLayout castCoverView;
    private RelativeLayout topView;
    private RelativeLayout middleView;
    private RelativeLayout bottomView;
    private Button contentButton;
    private Button backButton;
    private TextView titleView;
    private Button playButton;
    private Button stopButton;
    private ImageView castImageView;
    private Button fullScreenButton;
    private MediaRouteButton castButton;
    private String logTag = getClass().getName();
    private PlayerControlListener controlListener;
    /**
     * Passed to the host as the show flag of onContentButtonClick. Every orientation change that
     * lays out without throwing resets it to false.
     */
    public boolean contentHidden = false;
    /**
     * Created in onCreateView; scheduleHideControls clears everything pending on it before posting
     * the next delayed hide.
     */
    private Handler handler;
    /**
     * True while toggleControls last showed the overlay, so the delayed hide only ever hides it
     * and never reopens a hidden overlay.
     */
    private boolean controlsShown = false;
    /**
     * Set by onPause when it pauses a playing stream, so that onResume plays it again.
     */
    private boolean pausedWhilePlaying = false;

    /**
     * Also called directly with a null bundle from onConnected and onDisconnected, to reload the
     * stream for the new cast state.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startPlayback();
        // Starts with the play button; toggleControls switches to the stop button once the
        // app-wide state reads Playing.
        updatePlayButtons(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Views are null before onCreateView, so any exception here is only printed. A throw also
        // skips the reset of contentHidden.
        try {

            // Landscape fills the screen and portrait shrinks the container; any other orientation
            // value leaves the layout alone and only resets contentHidden.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyFullScreenLayout(true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                applyFullScreenLayout(false);
            }

            contentHidden = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.tv_player_fragment, container, false);

        //Properties
        fragmentContainer = view.findViewById(R.id.fragment_video_container);
        controlView = view.findViewById(R.id.player_control_view);
        progressBar = view.findViewById(R.id.video_player_progress);
        coverTapView = view.findViewById(R.id.player_cover_view_tap);
        castCoverView = view.findViewById(R.id.video_cast_cover);
        topView = view.findViewById(R.id.player_top_view);
        middleView = view.findViewById(R.id.player_middle_view);
        bottomView = view.findViewById(R.id.player_bottom_view);
        contentButton = view.findViewById(R.id.tv_control_content_button);
        backButton = view.findViewById(R.id.player_back_button);
        titleView = view.findViewById(R.id.tv_name_title);
        playButton = view.findViewById(R.id.tv_play_btn);
        stopButton = view.findViewById(R.id.tv_stop_btn);
        castImageView = view.findViewById(R.id.cast_image_view);
        fullScreenButton = view.findViewById(R.id.tv_full_screen_btn);
        castButton = view.findViewById(R.id.media_route_button);

        //Google Cast
        try {
            CastButtonFactory.setUpMediaRouteButton(getActivity(), castButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // CastManager is a shared instance, and registering this fragment as its state listener
        // routes onConnected, onConnecting, onDisconnected and onConnectionFailed here.
        CastManager.getInstance().init(getActivity());
        CastManager.getInstance().setStateListener(this);

        handler = new Handler();

        // Width equals the smallest width only when width is the shorter side, as in portrait.
        // Example: a 360 x 640 dp phone held upright has width 360 and smallest width 360, so it
        // gets the partial height; turned sideways its width is 640 and the inflated layout stays.
        if (AppUtils.getScreenWidthDp(getActivity()) <= AppUtils.getSmallestScreenWidthDp(getActivity())) {
            if (AppUtils.getScreenWidthDp(getActivity()) == AppUtils.getSmallestScreenWidthDp(getActivity())) {
                //Inicia en Portrait
                applyFullScreenLayout(false);
            }
        }

        // Passes the current contentHidden; this fragment only ever resets it to false on an
        // orientation change, so its value otherwise comes from the host.
        contentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlListener != null) {
                    controlListener.onContentButtonClick(contentHidden);
                }
            }
        });

        // Each tap restarts a six-second hide timer; when the tap itself hid the overlay, the
        // timer later finds controlsShown false and does nothing.
        coverTapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleControls();

                scheduleHideControls();

            }
        });

        // Play, stop, back and full-screen clicks touch no player here; each is dropped when no
        // listener is set.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (controlListener != null) {
                    controlListener.onPlayClicked();
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (controlListener != null) {
                    controlListener.onStopClicked();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (controlListener != null) {
                    controlListener.onBackClicked();
                }
            }
        });

        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (controlListener != null) {
                    controlListener.onFullScreenClicked();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {

        // The app-wide state becomes Stopped even when no video player exists, for example after a
        // web or cast start.
        super.onDestroy();

        //Update static state
        MiTeleApp.getInstance().setPlaybackState(MiTeleApp.PlaybackState.Stopped);

        //Stop player
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
        }
    }

    /**
     * Only the container's layout params and the full-screen icon change; the icon shows the exit
     * image while full screen.
     */
    private void applyFullScreenLayout(final boolean isFullScreen) {

        if (isFullScreen) {

            fragmentContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            fragmentContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            fullScreenButton.setBackground(getResources().getDrawable(R.mipmap.tv_player_exit_full_screen));

        } else {

            int percentScreen;
            if (AppUtils.isTabletDevice()) {
                // The partial height is whatever AppUtils.percentToPixels returns for 75 on
                // tablets or 60 on other devices, given the screen height in dp.
                percentScreen = AppUtils.percentToPixels(getResources(), 75, AppUtils.getScreenHeightDp(getActivity()));
            } else {
                percentScreen = AppUtils.percentToPixels(getResources(), 60, AppUtils.getScreenHeightDp(getActivity()));
            }

            fragmentContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            fragmentContainer.getLayoutParams().height = percentScreen;
            fullScreenButton.setBackground(getResources().getDrawable(R.mipmap.tv_player_full_screen));
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        if (videoPlayer != null) {
            // Records whether playback was requested, not whether frames were showing, so a
            // buffering stream with playWhenReady true also counts as playing.
            pausedWhilePlaying = videoPlayer.player != null && videoPlayer.player.getPlayWhenReady();
            videoPlayer.setPlayWhenReady(false);
        }

        // The cast session listener is removed while paused and added back in onResume.
        CastManager.getInstance().removeSessionListener();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Resumes only a stream that onPause itself paused; one the user paused stays paused, and
        // clearing the flag first stops a later resume from playing it again.
        if (pausedWhilePlaying) {
            pausedWhilePlaying = false;
            setPlayWhenReady(true);
        }

        CastManager.getInstance().addSessionListener();
    }

    public void setControlListener(PlayerControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * Passing true hides the top, middle and bottom bars together, and false shows all three.
     */
    private void setOverlayVisibility(boolean gone) {

        if (gone) {
            topView.setVisibility(View.GONE);
            middleView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        } else {
            topView.setVisibility(View.VISIBLE);
            middleView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    private void updatePlayButtons(final boolean showStop) {

        // Returns without touching the buttons once the fragment is detached.
        if (getActivity() == null) {
            Log.i(logTag, "Activity already null");
            return;
        }

        // runOnUiThread runs the swap at once when already on the UI thread and posts it
        // otherwise; exactly one of stop and play ends up visible.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (showStop) {
                    stopButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                } else {
                    stopButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateTitle() {

        // The title comes from the saved channel in AppSession.
        titleView.setText(AppSession.getSavedTv().getName());
    }

    /**
     *
     * Google Cast Handling
     *
     **/

    @Override
    public void onConnected() {

        progressBar.setVisibility(View.GONE);

        // The cover is shown before the reload, so startPlayback's cast branch for player type 0
        // finds it already set up; other player types start their usual local player underneath.
        showCastCover();

        onActivityCreated(null);

        AnalyticsTracker.getInstance().sendEvent("Google Cast", "Devices", AppUtils.getDeviceModel());
    }

    @Override
    public void onConnecting() {

        // Local playback is paused while the cast device connects.
        progressBar.setVisibility(View.VISIBLE);

        setPlayWhenReady(false);
    }

    @Override
    public void onDisconnected() {

        progressBar.setVisibility(View.GONE);

        // Reloading with the cast session gone lets startPlayback pick a local player again.
        onActivityCreated(null);
    }

    @Override
    public void onConnectionFailed() {

        progressBar.setVisibility(View.GONE);
    }

    private void showCastCover() {

        progressBar.setVisibility(View.GONE);
        // Only the middle and bottom bars are hidden here; topView keeps its current visibility.
        coverTapView.setBackgroundResource(android.R.color.transparent);
        middleView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);

        castCoverView.setVisibility(View.VISIBLE);

        // Loads the saved channel's image through AppSession.smallImageUrl, with the error image
        // as both placeholder and failure image.
        Picasso.get().load(AppSession.smallImageUrl(AppSession.getSavedTv().getImage())).placeholder(R.mipmap.image_error).error(R.mipmap.image_error).into(castImageView);
    }

    /**
     *
     * Public Handling
     *
     **/

    public void setPlayWhenReady(boolean playWhenReady) {

        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    public void setPlayWhenReadyIfStopped(boolean playWhenReady) {

        // Acts only when the app-wide state is Stopped, which VideoPlayerView sets for a ready but
        // paused player and onDestroy sets too; Playing, Buffering, Idle or Error leave the player
        // untouched.
        if (videoPlayer != null) {

            if (MiTeleApp.getInstance().getPlaybackState() == MiTeleApp.PlaybackState.Stopped) {
                videoPlayer.setPlayWhenReady(playWhenReady);
            }
        }
    }

    //Loads the stream according to the player type
    private void startPlayback() {

        if (getActivity() == null) {
            Log.i(logTag, "Activity already null");
            return;
        }

        // Without a network the spinner is never shown and nothing starts; the message is dropped
        // when no listener is set.
        if (!AppUtils.isNetworkConnected()) {
            if (controlListener != null) {
                controlListener.showMessage("Error", getResources().getString(R.string.no_network_connection));
            }
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // For player type 5 the method returns right after starting a TokenFetcher with this
        // fragment as its listener; onTokenReady calls startPlayback once the fetch reports ready.
        if (AppSession.getInstance().getSettings().getPlayerType() == 5) {

            //Fetch token
            TokenFetcher tokenManager = new TokenFetcher();
            tokenManager.setListener(this);
            tokenManager.execute();
            return;

        } else if (AppSession.getInstance().getSettings().getPlayerType() == 0 || AppSession.getInstance().getSettings().getPlayerType() == 5) {

            // While casting, the container is emptied so no local player view stays on screen, and
            // the stream is sent to the cast device instead.
            if (CastManager.getInstance().isConnected()) {
                //Clear player view
                if (fragmentContainer != null) {
                    fragmentContainer.removeAllViews();
                }
                showCastCover();

                CastManager.getInstance().loadMedia(getActivity(), AppSession.getSavedTv(), true);

                AnalyticsTracker.getInstance().sendEvent("Google Cast", "Casting", AppSession.getSavedTv().getName());

            } else {
                startVideoPlayback();
            }

        } else if (AppSession.getInstance().getSettings().getPlayerType() == 1) {

            startWebPlayerNoControls();

        } else if (AppSession.getInstance().getSettings().getPlayerType() == 2) {

            // Both type 2 paths show a WebPlayerView; AppUtils.isPostRequest decides between
            // loadStream and loadContent(null, false).
            if (AppUtils.isPostRequest()) {
                startWebPlayback();
            } else {
                startWebPlayerAlt();
            }

        }

        // Runs for every path that did not return early above.
        updateTitle();
    }

    /**
     * Differs from startWebPlayerAlt only in showing the spinner again and in loading through
     * loadStream.
     */
    private void startWebPlayback() {

        progressBar.setVisibility(View.VISIBLE);

        //Hide cast data if casting
        castCoverView.setVisibility(View.GONE);

        //Show stream content button
        controlView.setVisibility(View.VISIBLE);

        //Release existing video player
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
            videoPlayer = null;
        }

        //Remove views from fragment
        fragmentContainer.removeAllViews();

        // The web view is reused across starts, and before this check videoFound is cleared and
        // the listener attached again on each start.
        if (webPlayer == null) {
            webPlayer = new WebPlayerView(getContext());
        }

        //Update listener of new object
        webPlayer.videoFound = false;
        webPlayer.setWebPlayerListener(this);

        //Add player to main fragment
        fragmentContainer.addView(webPlayer);

        //Load content
        webPlayer.loadStream();
    }

    /**
     * The video view is created once and reused; a kept view still holds its player, because only
     * the web start paths release it, and they also set the field to null.
     */
    private void startVideoPlayback() {

        //Hide cast data if casting
        castCoverView.setVisibility(View.GONE);

        //Show stream content button
        controlView.setVisibility(View.VISIBLE);

        //Drop existing web player
        if (webPlayer != null) {
            webPlayer = null;
        }

        //Remove views from fragment
        fragmentContainer.removeAllViews();

        if (videoPlayer == null) {
            // The order that follows matters: initNetwork must run before preparePlayback, since
            // the media source is built from the data source factory it creates.
            videoPlayer = new VideoPlayerView(getContext());
        }

        //Update listener of new object
        videoPlayer.setVideoPlayerListener(this);

        //Add player to main fragment
        fragmentContainer.addView(videoPlayer);

        //Load app network
        videoPlayer.initNetwork();

        //Load exo player
        videoPlayer.preparePlayback();
    }

    /**
     * Used for player type 1, for which toggleControls also keeps controlView hidden; unlike the
     * other web paths it leaves videoFound as it is and calls loadPlayer.
     */
    private void startWebPlayerNoControls() {

        //Hide cast data if casting
        castCoverView.setVisibility(View.GONE);

        //Hide stream content button
        controlView.setVisibility(View.GONE);

        //Release existing video player
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
            videoPlayer = null;
        }

        //Remove views from fragment
        fragmentContainer.removeAllViews();

        if (webPlayer == null) {
            webPlayer = new WebPlayerView(getContext());
        }

        //Update listener of new object
        webPlayer.setWebPlayerListener(this);

        //Add player to main fragment
        fragmentContainer.addView(webPlayer);

        //Load player
        webPlayer.loadPlayer();
    }

    private void startWebPlayerAlt() {

        //Hide cast data if casting
        castCoverView.setVisibility(View.GONE);

        //Show stream content button
        controlView.setVisibility(View.VISIBLE);

        //Release existing video player
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
            videoPlayer = null;
        }

        //Remove views from fragment
        fragmentContainer.removeAllViews();

        if (webPlayer == null) {
            webPlayer = new WebPlayerView(getContext());
        }

        //Update listener of new object
        webPlayer.videoFound = false;
        webPlayer.setWebPlayerListener(this);

        //Add player to main fragment
        fragmentContainer.addView(webPlayer);

        //Load content
        webPlayer.loadContent(null,false);
    }

    /**
     *
     * Token Handling
     *
     **/

    @Override
    public void onTokenReady() {

        startPlayback();
    }

    /**
     *
     * PlayerControl Handling
     *
     **/

    private void scheduleHideControls() {

        // Clearing every pending callback means only the latest tap's timer fires. Example: taps
        // at 0 s and 4 s hide the overlay at 10 s, not at 6 s.
        handler.removeCallbacksAndMessages(null);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (controlsShown) {
                            toggleControls();
                        }
                    }
                }, 6000);
            }
        });

    }

    /**
     * Hides the overlay only when it is shown and the state is Playing; in every other case it
     * shows the darkened overlay with the button for the current state. Example: state Buffering
     * with controlsShown true takes the else branch and keeps the overlay shown with the play
     * button.
     */
    private void toggleControls() {

        // While casting, the overlay is left exactly as showCastCover set it.
        if (CastManager.getInstance().isConnected()) {
            return;
        }

        if (AppSession.getInstance().getSettings().getPlayerType() == 1) {

            // For player type 1 controlsShown is never changed, so the delayed hide does nothing.
            controlView.setVisibility(View.GONE);

        } else {

            controlView.setVisibility(View.VISIBLE);

            if (controlsShown && (MiTeleApp.getInstance().getPlaybackState() == MiTeleApp.PlaybackState.Playing)) {
                coverTapView.setBackgroundResource(android.R.color.transparent);
                setOverlayVisibility(true);
                updatePlayButtons(true);
                controlsShown = false;
            } else {
                coverTapView.setBackgroundResource(R.color.video_player_overlay_background);
                setOverlayVisibility(false);

                if (MiTeleApp.getInstance().getPlaybackState() == MiTeleApp.PlaybackState.Playing) {
                    updatePlayButtons(true);
                } else {
                    updatePlayButtons(false);
                }

                controlsShown = true;
            }

        }

    }

    @Override
    public void onVideoPlaying() {

        //1. Update player buttons and overlay
        //2. Send google analytics event
        progressBar.setVisibility(View.GONE);
        // VideoPlayerView sets the Playing state before this callback, so a shown overlay is
        // hidden and a hidden one appears with the stop button.
        toggleControls();

        AnalyticsTracker.getInstance().sendEvent("Tv", "Watching", AppSession.getSavedTv().getName());
    }

    /**
     *
     * VideoPlayer Handling
     *
     **/

    @Override
    public void onVideoStopped() {

        //1. Update player buttons to show play button
        //2. Show overlay
        progressBar.setVisibility(View.GONE);
        // The state is Stopped at this point, so toggleControls always shows the overlay with the
        // play button.
        toggleControls();
    }

    @Override
    public void onVideoBuffering() {

        //1. Show progress bar
        //2. Update player buttons and overlay
        progressBar.setVisibility(View.VISIBLE);
        toggleControls();
    }

    @Override
    public void showError(String error) {

        progressBar.setVisibility(View.GONE);

        // Used as the message title only when no channel is saved.
        String tvName = "Canal Fuera de línea";
        if (AppSession.getSavedTv() != null) {
            tvName = AppSession.getSavedTv().getName();
        }

        if (controlListener != null) {
            controlListener.showMessage(tvName, error);
        }

        // onPlayerError sets the Error state only after this method returns, so toggleControls
        // sees the state from before the failure.
        toggleControls();

        if (AppSession.getSavedTv() != null) {
            AnalyticsTracker.getInstance().sendEvent("Tv", "Tv Failed", AppSession.getSavedTv().getName());
        }
    }

    @Override
    public void onVideoIdle() {

        progressBar.setVisibility(View.GONE);
        toggleControls();
    }

    /**
     *
     * WebPlayer Handling
     *
     **/

    @Override
    public void onWebLoaded() {

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onWebChannelChanged(String channelId) {

        // Saves the new channel into the settings first, so the restarted playback reads it.
        AppSession.getInstance().getSettings().setChannel(channelId);
        startPlayback();
    }

    @Override
    public void onWebError(String message) {

        // Web errors reach the host through showError, while video errors go through showMessage
        // with a title.
        if (controlListener != null) {
            progressBar.setVisibility(View.GONE);
            controlListener.showError(message);
        }
    }
}
