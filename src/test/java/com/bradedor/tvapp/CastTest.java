/*
 * Checks casting end to end against the stub API server. Local HLS playback starts, and a press of
 * the cast button hands the stream to a cast session. The test checks the media sent, the cast
 * cover and the analytics hits, then presses again to return to local playback. Finally a dynamic
 * proxy set as CastManager's state listener records the callback order over one start and one end.
 * PlayerTest's play, waitPlaying and tracked helpers do the set-up and polling.
 */
package com.bradedor.tvapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradedor.tvapp.shared.listeners.CastStateListener;
import com.bradedor.tvapp.shared.managers.CastManager;
import com.bradedor.tvapp.tv.exoplayer.views.ExpandedControlsActivity;
import com.bradedor.tvapp.tv.views.TvPlayerActivity;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static com.bradedor.tvapp.PlayerTest.play;
import static com.bradedor.tvapp.PlayerTest.tracked;
import static com.bradedor.tvapp.PlayerTest.waitPlaying;
import static com.bradedor.tvapp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * Starts the stub API server on port 18089 with the default data before each test and stops it
     * after, so the stream URLs below resolve.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void castsTheStreamThenReturnsToLocalPlayback() throws IOException {
        // Channel 1, option 0 is the HLS stream; setup() has already created, started and resumed
        // the player screen.
        TvPlayerActivity activity = play(1, 0).get();
        String stream = "http://localhost:18089/media/hls/index.m3u8";
        waitPlaying(activity, stream);

        // The first press opens a cast session, which must carry the local stream's URL and the
        // channel's title.
        activity.findViewById(R.id.media_route_button).performClick();
        MediaInfo sent = CastContext.getSharedInstance(activity).getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient().getMediaInfo();
        assertEquals(stream, sent.getContentId());
        assertEquals("Canal 13", sent.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_cast_cover).getVisibility());
        // The local player view is removed while casting, so the container is empty and the cover
        // shows instead.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fragment_video_container)).getChildCount());
        waitFor("cast events", () -> tracked("Casting") && tracked("Devices"));

        // getNextStartedActivity takes the intent the player started off the queue, and that
        // intent is built into a real expanded-controls activity here.
        ExpandedControlsActivity controls = Robolectric.buildActivity(ExpandedControlsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup content = controls.findViewById(android.R.id.content);
        assertEquals("Canal 13", ((TextView) content.getChildAt(0)).getText());

        // while casting, tapping the video changes nothing
        int top = activity.findViewById(R.id.player_top_view).getVisibility();
        activity.findViewById(R.id.player_cover_view_tap).performClick();
        assertEquals(top, activity.findViewById(R.id.player_top_view).getVisibility());

        // The second press ends the session: there is no current session, the cover is hidden, and
        // the same stream plays locally again.
        activity.findViewById(R.id.media_route_button).performClick();
        assertNull(CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession());
        assertEquals(View.GONE, activity.findViewById(R.id.video_cast_cover).getVisibility());
        waitPlaying(activity, stream);

        // a session that starts is heard as connecting, then connected; one that ends, as disconnected
        // (once for each player screen that earlier tests left open)
        List<String> heard = new ArrayList<>();
        CastManager.getInstance().setStateListener((CastStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CastStateListener.class}, (proxy, method, args) -> heard.add(method.getName())));
        activity.findViewById(R.id.media_route_button).performClick();
        activity.findViewById(R.id.media_route_button).performClick();
        // distinct() keeps the first occurrence of each name in order, so repeats from several
        // open player screens collapse to one sequence.
        assertEquals(Arrays.asList("onConnecting", "onConnected", "onDisconnected"), heard.stream().distinct().collect(Collectors.toList()));
    }
}
