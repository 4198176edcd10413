/*
 * Plays the stream URL from AppSession settings with an ExoPlayer drawn onto a TextureView,
 * choosing DASH, Smooth Streaming, HLS or a progressive source from the settings' stream format.
 * The constructor builds the player, and the host then calls initNetwork before preparePlayback;
 * releasePlayer drops the player and keeps its playWhenReady. State changes and errors are written
 * to MiTeleApp's app-wide playback state and reported to the VideoPlayerListener. One static
 * cookie manager accepting all cookies is shared by every instance and installed as the
 * process-wide default.
 */
package com.bradedor.tvapp.tv.exoplayer.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.bradedor.tvapp.MiTeleApp;
import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.util.AppSession;
import com.bradedor.tvapp.shared.util.AppUtils;
import com.bradedor.tvapp.tv.exoplayer.listeners.VideoPlayerListener;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class VideoPlayerView extends FrameLayout {

    /**
     * Shared by every instance; initNetwork installs it as Java's default CookieHandler, which
     * every HttpURLConnection in the process that uses the default handler then consults.
     */
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * PlayerFragment reads this directly in onPause; it is null after releasePlayer.
     */
    public SimpleExoPlayer player;
    private TextureView textureView;
    /**
     * Set to true by initPlayer and copied from the player by releasePlayer; preparePlayback
     * applies it before preparing.
     */
    private boolean playWhenReady;
    private DataSource.Factory dataSourceFactory;
    private VideoPlayerListener videoPlayerListener;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    public VideoPlayerView(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.video_player_view, this, true);

        textureView = view.findViewById(R.id.video_player_content_view);

        initPlayer();
    }

    /**
     * The DASH and Smooth Streaming parsers are wrapped in FilteringManifestParser with a null key
     * list, so the manifests are used whole.
     */
    private MediaSource createMediaSource(Uri uri, int type) {

        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .setManifestParser(
                                new FilteringManifestParser<>(new DashManifestParser(),
                                        null))
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .setManifestParser(
                                new FilteringManifestParser<>(new SsManifestParser(),
                                        null))
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory()).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            // getSourceType returns only the four types above, so preparePlayback never reaches
            // this branch.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * @return 0 is DASH | 1 is Smooth Streaming | 2 is HLS | 3 is Container (mp4,m4a,avi ...)
     */
    private int getSourceType() {

        // A missing or one-character format gives a progressive source, and an unknown one falls
        // back to HLS. Examples: "mp4" gives TYPE_OTHER, "DASH" matches ignoring case, "ts" gives
        // TYPE_HLS, and "x" gives TYPE_OTHER.
        if (AppSession.getInstance().getSettings().getStreamFormat() != null && AppSession.getInstance().getSettings().getStreamFormat().length() >= 2) {

            if(AppSession.getInstance().getSettings().getStreamFormat().equalsIgnoreCase("hls")){

                return C.TYPE_HLS;
            }else if(AppSession.getInstance().getSettings().getStreamFormat().equalsIgnoreCase("mp4")){

                return C.TYPE_OTHER;
            }else if(AppSession.getInstance().getSettings().getStreamFormat().equalsIgnoreCase("dash")){

                return C.TYPE_DASH;
            }else if(AppSession.getInstance().getSettings().getStreamFormat().equalsIgnoreCase("sss")){

                return C.TYPE_SS;
            }else{

                return C.TYPE_HLS;
            }

        } else {

            return C.TYPE_OTHER;
        }

    }

    private DataSource.Factory createDataSourceFactory() {
        // DefaultDataSourceFactory serves file, asset and content URIs itself and hands http and
        // https URIs to the factory from AppUtils.
        return new DefaultDataSourceFactory(MiTeleApp.getAppContext(), createHttpDataSourceFactory());
    }

    private HttpDataSource.Factory createHttpDataSourceFactory() {
        return AppUtils.createHttpDataSourceFactory();
    }

    /**
     * Each new player starts with playWhenReady true. The surface is bound once the texture
     * becomes available, or at once when it already is.
     */
    public void initPlayer() {

        // Reset on every new player, so a paused state saved by releasePlayer does not carry over
        // to a player built here.
        playWhenReady = true;

        //Init Exo
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).build();

        //Listeners
        player.addListener(new PlayerEventListener());
        textureView.setSurfaceTextureListener(new SurfaceTextureCallback());
        if (textureView.isAvailable()) {
            player.setVideoSurface(new Surface(textureView.getSurfaceTexture()));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Does nothing after releasePlayer.
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    public void initNetwork() {
        // Builds a fresh factory on each call; the identity check then avoids replacing the
        // default handler when it is already this one.
        dataSourceFactory = createDataSourceFactory();
        CookieHandler currentHandler = CookieHandler.getDefault();

        if (currentHandler != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    public void releasePlayer() {
        if (player != null) {
            // Read before release, because the player cannot be queried afterwards.
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    public void preparePlayback() {
        // Needs a non-null player, so after releasePlayer initPlayer must run first, and needs
        // initNetwork to have set dataSourceFactory.
        Uri uri = Uri.parse(AppSession.getInstance().getSettings().getStreamUrl());

        //Play
        player.setPlayWhenReady(playWhenReady);
        // playWhenReady is set before prepare, so the stream starts as soon as it is ready, or
        // stays paused when the flag is false.
        player.prepare(createMediaSource(uri, getSourceType()));
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.videoPlayerListener = listener;
    }

    /**
     * Private classes
     **/

    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        /**
         * Maps player states to the app-wide state. Ready and playing gives Playing and calls
         * onVideoPlaying. Ready and paused gives Stopped. Idle gives Idle and buffering gives
         * Buffering. STATE_ENDED changes nothing and sends no callback.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            //Update static state
            if (playWhenReady && playbackState == Player.STATE_READY) {
                // The app-wide state is written before each listener call, so the listener already
                // reads the new state.
                MiTeleApp.getInstance().setPlaybackState(MiTeleApp.PlaybackState.Playing);

                if (videoPlayerListener != null) {
                    videoPlayerListener.onVideoPlaying();
                }

            } else if (!playWhenReady && playbackState == Player.STATE_READY) {
                MiTeleApp.getInstance().setPlaybackState(MiTeleApp.PlaybackState.Stopped);

                if (videoPlayerListener != null) {
                    videoPlayerListener.onVideoStopped();
                }

            } else if (playbackState == Player.STATE_IDLE) {
                MiTeleApp.getInstance().setPlaybackState(MiTeleApp.PlaybackState.Idle);

                if (videoPlayerListener != null) {
                    videoPlayerListener.onVideoIdle();
                }

            } else if (playbackState == Player.STATE_BUFFERING) {
                MiTeleApp.getInstance().setPlaybackState(MiTeleApp.PlaybackState.Buffering);

                if (videoPlayerListener != null) {
                    videoPlayerListener.onVideoBuffering();
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Renderer errors get decoder-specific messages, and all other errors get one generic
            // offline message.
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null codec name, whether codecInfo or its name is missing, means no
                    // decoder was found; otherwise a required secure decoder gets its own message,
                    // and any other cause a general unsuitable-decoder message.
                    if ((decoderInitializationException.codecInfo == null ? null : decoderInitializationException.codecInfo.name) == null) {
                        if (videoPlayerListener != null) {
                            videoPlayerListener.showError("No se pudo encontrar los decodificadores de video en este dispositivo");
                        }
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        if (videoPlayerListener != null) {
                            videoPlayerListener.showError("Este dispositivo no puede brindar un decodificador seguro para reproducir video");
                        }
                    } else {
                        if (videoPlayerListener != null) {
                            videoPlayerListener.showError("Este dispositivo no cuenta con un decodificador adecuado para reproducir video");
                        }
                    }
                } else {
                    if (videoPlayerListener != null) {
                        videoPlayerListener.showError("No se pudo iniciar el decodificador de video en este dispositivo");
                    }
                }
            } else {
                //Other exception
                if (videoPlayerListener != null) {
                    // Any source or unexpected failure ends up here with the same message.
                    videoPlayerListener.showError("Fuera de línea temporalmente\n");
                }
            }
            //Update static state
            MiTeleApp.getInstance().setPlaybackState(MiTeleApp.PlaybackState.Error);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }
    }

    private class SurfaceTextureCallback implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Each time the texture becomes available, it is wrapped in a new Surface for the
            // player.
            player.setVideoSurface(new Surface(textureView.getSurfaceTexture()));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player lets go of the surface, and returning true lets TextureView release the
            // SurfaceTexture.
            if (player != null) {
                player.clearVideoSurface();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }
}
