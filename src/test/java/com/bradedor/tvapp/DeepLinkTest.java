package com.bradedor.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;

import com.bradedor.tvapp.home.views.MainActivity;
import com.bradedor.tvapp.shared.activities.DeepLinkActivity;
import com.bradedor.tvapp.shared.activities.WebViewActivity;
import com.bradedor.tvapp.shared.util.AppSession;
import com.bradedor.tvapp.tv.views.TvPlayerActivity;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static com.bradedor.tvapp.BrowseTest.alertText;
import static com.bradedor.tvapp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Opens the link as Android would: through the manifest's intent filter.
     */
    static DeepLinkActivity open(String link) {
        // Resolving through the package manager checks the manifest's intent filter, so a link the
        // filter doesn't accept fails here before any screen runs.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(DeepLinkActivity.class.getName(), target);
        return Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
    }

    static Intent next(Activity activity) {
        // peekNextStartedActivity only looks, while getNextStartedActivity removes the intent, so
        // each call returns the next screen started.
        waitFor("an activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The screens started, the top one first.
     */
    static void assertOpens(Activity activity, Class<?>... screens) {
        // Each listed screen consumes one started intent; screens started after the last one
        // listed are not checked.
        for (Class<?> screen : screens)
            assertEquals(screen.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void tvPlayerLinkPlaysTheChannelOverHome() {
        // Channel 5 is served as Azteca; the link must start the player over home and save both
        // the channel and its stream URL.
        DeepLinkActivity link = open("bradedortv://app/tvplayer?tv_id=5");
        assertOpens(link, TvPlayerActivity.class, MainActivity.class);
        assertEquals("Azteca", AppSession.getSavedTv().getName());
        assertEquals("http://localhost:18089/media/hls/index.m3u8", MiTeleApp.getInstance().getSettings().getStreamUrl());

        // a second link to the live screen is routed by its own path
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("bradedortv://app/webview?web_url=http%3A%2F%2Flocalhost%3A18089%2F"));
        // onNewIntent is protected on Activity, so it is called by reflection, as for a link
        // reaching the running screen.
        ReflectionHelpers.callInstanceMethod(link, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, web));
        assertOpens(link, WebViewActivity.class, MainActivity.class);
    }

    @Test
    public void unknownChannelFailureAndOtherPathsOpenHome() throws IOException {
        // An id the server doesn't serve and an unknown path both fall back to home alone.
        assertOpens(open("bradedortv://app/tvplayer?tv_id=99"), MainActivity.class);
        assertOpens(open("bradedortv://app/other"), MainActivity.class);
        // Stopping the stub server makes the channel fetch fail; before() restarts it so the
        // rule's own after() has a server to stop.
        server.after();
        DeepLinkActivity link = open("bradedortv://app/tvplayer?tv_id=5");
        assertOpens(link, MainActivity.class);
        assertTrue(link.isFinishing());
        server.before();
    }

    @Test
    public void webViewLinkShowsThePageOverHome() {
        String page = "http://localhost:18089/web/player.html";
        // The page address is percent-encoded into the web_url query value and must reach
        // WebViewActivity decoded, in the web_url_value extra.
        DeepLinkActivity link = open("bradedortv://app/webview?web_url=" + Uri.encode(page));
        Intent web = next(link);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("web_url_value"));
        assertOpens(link, MainActivity.class);

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView webView = activity.findViewById(R.id.web_activity_view);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Robolectric's WebView loads nothing, so the page callbacks are called by hand to see the
        // progress bar shown, then hidden.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void webViewRejectsNonWebAddress() {
        // A file: address must not be loaded; the screen shows the generic loading error instead.
        Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("web_url_value", "file:///etc/passwd")).setup();
        assertEquals("Error: En este momento no se puede cargar el contenido.", alertText());
    }
}
