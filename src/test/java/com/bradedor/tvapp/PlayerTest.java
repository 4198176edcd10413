/*
 * Drives TvPlayerActivity against the stub server and holds helpers the other tests reuse. channel
 * fetches a channel's configuration, and play saves it and one of its options to AppSession, then
 * starts the screen. playing and waitPlaying poll until the ExoPlayer view is ready on a given URL
 * and the app reports Playing. The tests cover HLS, MP4, token and web-page streams, switching
 * options and similar channels, stream and network errors, and the pause, overlay, panel,
 * full-screen and back controls. Analytics events are checked through the dry-run log lines Google
 * Analytics writes.
 */
package com.bradedor.tvapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bradedor.tvapp.shared.api.StreamConfigLoader;
import com.bradedor.tvapp.shared.model.TvChannel;
import com.bradedor.tvapp.shared.util.AppSession;
import com.bradedor.tvapp.tv.exoplayer.views.VideoPlayerView;
import com.bradedor.tvapp.tv.exoplayer.views.WebPlayerView;
import com.bradedor.tvapp.tv.model.Channel;
import com.bradedor.tvapp.tv.views.TvPlayerActivity;
import com.google.android.exoplayer2.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.bradedor.tvapp.BrowseTest.alertText;
import static com.bradedor.tvapp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Fetches the configuration synchronously with Retrofit's execute(); body() is null when the
     * response is not successful.
     */
    static TvChannel channel(int id) throws IOException {
        return StreamConfigLoader.loadStreamConfig().getTvChannel(id).execute().body();
    }

    /**
     * Saves the channel and the option at the given index (an index out of range throws), then
     * creates, starts and resumes the player; the controller is returned so tests can drive later
     * lifecycle steps.
     */
    static ActivityController<TvPlayerActivity> play(int id, int option) throws IOException {
        TvChannel tv = channel(id);
        AppSession.saveTv(tv);
        AppSession.getInstance().saveTv(tv.getOptMedia().get(option));
        return Robolectric.buildActivity(TvPlayerActivity.class).setup();
    }

    /**
     * The first child of the video container, or null when nothing is shown.
     */
    static View shown(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.fragment_video_container)).getChildAt(0);
    }

    /**
     * All four checks must hold; the && chain short-circuits, so the casts run only once the shown
     * view is a VideoPlayerView.
     */
    static boolean playing(Activity activity, String url) {
        return shown(activity) instanceof VideoPlayerView
                && ((VideoPlayerView) shown(activity)).player.getPlaybackState() == Player.STATE_READY
                && ((VideoPlayerView) shown(activity)).player.getCurrentMediaItem().playbackProperties.uri.toString().equals(url)
                && MiTeleApp.getInstance().getPlaybackState() == MiTeleApp.PlaybackState.Playing;
    }

    static void waitPlaying(Activity activity, String url) {
        waitFor("playing " + url, () -> playing(activity, url));
    }

    /**
     * Waits until the adapter is set and exactly count rows are laid out as children, so
     * getChildAt(1) below is the second visible row.
     */
    static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    /**
     * In dry run, Google Analytics logs each hit under GAv4 instead of sending it; the trailing
     * comma in ' ea=Tv,' keeps an action 'Tv' from matching 'Tv Failed'.
     */
    static boolean tracked(String action) {
        return ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.startsWith("Dry run enabled. Would have sent hit")
                && log.msg.contains(" ea=" + action + ","));
    }

    @Test
    public void playsHlsThenOptionAndSimilarChannel() throws IOException {
        TvPlayerActivity activity = play(1, 0).get();
        waitPlaying(activity, "http://localhost:18089/media/hls/index.m3u8");
        assertEquals("Canal 13", ((TextView) activity.findViewById(R.id.tv_name_title)).getText());
        waitFor("Watching event", () -> tracked("Watching"));

        // Option row 1 of 3 switches channel 1 to its MP4 clip on the same screen.
        rows(activity, R.id.optional_recycler, 3).getChildAt(1).findViewById(R.id.opt_tv_cell_holder).performClick();
        waitPlaying(activity, "http://localhost:18089/media/clip.mp4");

        // similar channels are those of the same category: Canal 13, TVN, Mega
        rows(activity, R.id.similar_recycler, 3).getChildAt(1).performClick();
        // TVN plays in a web player, reported as player type 2.
        waitFor("TVN's web player", () -> shown(activity) instanceof WebPlayerView);
        assertEquals("TVN", ((TextView) activity.findViewById(R.id.tv_name_title)).getText());
        assertEquals(2, MiTeleApp.getInstance().getSettings().getPlayerType());
    }

    @Test
    public void webPlayersLoadThePageAndFollowLinks() throws IOException {
        // Option 2 of channel 1 is a web page, and its player hides the control bar.
        TvPlayerActivity activity = play(1, 2).get();
        WebView web = (WebView) ((ViewGroup) shown(activity)).getChildAt(0);
        assertEquals("http://localhost:18089/web/player.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.player_control_view).getVisibility());

        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.video_player_progress).getVisibility());
        // A link followed inside the page becomes the current stream URL and is loaded in the same
        // WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:18089/web/other.html");
        assertEquals("http://localhost:18089/web/other.html", MiTeleApp.getInstance().getSettings().getStreamUrl());
        assertEquals("http://localhost:18089/web/other.html", shadowOf(web).getLastLoadedUrl());

        // type 2 with GET: loadContent; the control bar stays
        activity = play(2, 1).get();
        web = (WebView) ((ViewGroup) shown(activity)).getChildAt(0);
        assertEquals("http://localhost:18089/web/player.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_control_view).getVisibility());
        // The error's description is shown after 'Error: '.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", "http://localhost:18089/web/player.html");
        assertEquals("Error: net::ERR_FAILED", alertText());
    }

    @Test
    public void tokenStreamPlaysWithTheServersToken() throws IOException {
        TvPlayerActivity activity = play(4, 0).get();
        // the fragment's start and the presenter's onStart each fetch a token: the last one is current
        waitFor("token stream playing", () -> playing(activity, MiTeleApp.getInstance().getSettings().getStreamUrl()));
        // The URL is read only after playback started, so it carries the token of the latest
        // fetch.
        String url = MiTeleApp.getInstance().getSettings().getStreamUrl();
        assertTrue(url, url.startsWith("http://localhost:18089/live/clip.mp4?token="));
        assertEquals("Televisa", ((TextView) activity.findViewById(R.id.tv_name_title)).getText());
    }

    @Test
    public void streamErrorShowsAlertWithChannelName() throws IOException {
        AppSession.saveTv(channel(5));
        // Channel 5's name is kept, but its option is replaced by an address the server doesn't
        // serve, so playback fails and the alert names the channel.
        AppSession.getInstance().saveTv(new Channel("HD", "http://localhost:18089/media/missing.m3u8", 0, "hls"));
        Robolectric.buildActivity(TvPlayerActivity.class).setup();
        waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Azteca: Fuera de línea temporalmente\n", alertText());
        waitFor("Tv Failed event", () -> tracked("Tv Failed"));
    }

    @Test
    public void controlsPauseResumeTogglePanelFullScreenAndBack() throws IOException {
        ActivityController<TvPlayerActivity> controller = play(6, 0);
        TvPlayerActivity activity = controller.get();
        waitPlaying(activity, "http://localhost:18089/media/hls/index.m3u8");

        // the screen paused pauses the stream; resumed, it plays again
        controller.pause();
        // Pausing the screen clears playWhenReady at once, while the app's state reaches Stopped
        // later, hence the wait.
        assertFalse(((VideoPlayerView) shown(activity)).player.getPlayWhenReady());
        waitFor("paused", () -> MiTeleApp.getInstance().getPlaybackState() == MiTeleApp.PlaybackState.Stopped);
        controller.resume();
        waitFor("resumed", () -> MiTeleApp.getInstance().getPlaybackState() == MiTeleApp.PlaybackState.Playing);

        activity.findViewById(R.id.tv_stop_btn).performClick();
        waitFor("paused", () -> MiTeleApp.getInstance().getPlaybackState() == MiTeleApp.PlaybackState.Stopped);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_play_btn).getVisibility());
        activity.findViewById(R.id.tv_play_btn).performClick();
        waitFor("resumed", () -> MiTeleApp.getInstance().getPlaybackState() == MiTeleApp.PlaybackState.Playing);

        // resumed, the overlay hides; tapping the video shows it, and it hides again after 6 s
        View top = activity.findViewById(R.id.player_top_view);
        assertEquals(View.GONE, top.getVisibility());
        activity.findViewById(R.id.player_cover_view_tap).performClick();
        assertEquals(View.VISIBLE, top.getVisibility());
        // Advances the main looper's clock past the 6 s hide delay, with 100 ms to spare.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(View.GONE, top.getVisibility());

        activity.findViewById(R.id.tv_control_content_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.player_content_panel).getVisibility());
        activity.findViewById(R.id.tv_control_content_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_content_panel).getVisibility());

        activity.findViewById(R.id.tv_full_screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Robolectric doesn't rotate on a requested orientation, so the test switches resources to
        // landscape and delivers the configuration change itself; the video then fills the screen.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.fragment_video_container).getLayoutParams().height);

        activity.findViewById(R.id.player_back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkShowsMessageAndPlaysNothing() throws IOException {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        TvChannel tv = channel(1);
        // With no active network, the screen shows the alert and adds no player view, so shown()
        // is null.
        shadowOf(manager).setActiveNetworkInfo(null);
        AppSession.saveTv(tv);
        TvPlayerActivity activity = Robolectric.buildActivity(TvPlayerActivity.class).setup().get();
        assertEquals("Error: No hay conexión a la red. Revisa tu conexión e inténtalo de nuevo.", alertText());
        assertNull(shown(activity));
    }
}
