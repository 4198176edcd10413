/*
 * Robolectric tests that walk the app's screens against the stub server. They cover the country
 * list, a country's channels, the options menu, and the hand-off through the ad screen to the
 * player, along with a server error, a connection failure, no network, and screens closed before
 * their answers arrive. Robolectric records started intents but does not open them, so each next
 * screen is built from the intent the previous one started. waitFor polls until asynchronous
 * answers have landed.
 */
package com.bradedor.tvapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bradedor.tvapp.home.views.MainActivity;
import com.bradedor.tvapp.shared.util.AppSession;
import com.bradedor.tvapp.tv.views.AdActivity;
import com.bradedor.tvapp.tv.views.TvListActivity;
import com.bradedor.tvapp.tv.views.TvPlayerActivity;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.bradedor.tvapp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Polls through waitFor until an adapter is set and exactly count rows are laid out, then
     * returns the list.
     */
    static RecyclerView listed(android.app.Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.list_recycler);
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    static String alertText() {
        // Takes the newest alert from any activity, so each test reads it only after the action
        // that raised it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Joins title and message with a colon, as in "Error: No existe la categoría 42".
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    @Test
    public void countriesThenChannelsThenPlayer() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        RecyclerView countries = listed(main, 3);
        assertEquals("Chile", ((TextView) countries.getChildAt(0).findViewById(R.id.country_name)).getText());
        // The banner view is still GONE after setup in this run.
        assertEquals(View.GONE, main.findViewById(R.id.ad_banner).getVisibility());

        countries.getChildAt(0).findViewById(R.id.recycler_cell_holder).performClick();
        // The tap only records the intent, and the channel screen is built from it with its
        // extras.
        Intent open = shadowOf(main).getNextStartedActivity();
        TvListActivity list = Robolectric.buildActivity(TvListActivity.class, open).setup().get();
        // The title comes from the category_media_title extra that the country tap put in the
        // intent.
        assertEquals("Chile", list.getTitle());
        // Mega needs API 99 and is not listed
        RecyclerView channels = listed(list, 2);
        // the shipped remote config allows the app: no block screen
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("TVN", ((TextView) channels.getChildAt(1).findViewById(R.id.tv_title_name)).getText());

        channels.getChildAt(0).findViewById(R.id.tv_cell_holder).performClick();
        // Building the ad screen runs its onCreate, which starts the player and finishes itself in
        // the same call.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(TvPlayerActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
        // With no opt_index extra, AdActivity changes nothing, so this is the stream set before it
        // ran: the first channel's HLS address on the stub server.
        assertEquals("http://localhost:18089/media/hls/index.m3u8", MiTeleApp.getInstance().getSettings().getStreamUrl());
    }

    @Test
    public void moreMenuChoosesStreamOption() {
        // Opens category 1 directly, skipping the country screen.
        Intent open = new Intent().putExtra("category_media_title", "Chile").putExtra("category_media_category_id", 1);
        TvListActivity list = Robolectric.buildActivity(TvListActivity.class, open).setup().get();
        listed(list, 2).getChildAt(0).findViewById(R.id.tv_more_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The first stub channel offers three stream options.
        assertEquals(3, menu.getMenu().size());
        assertEquals("MP4", menu.getMenu().getItem(1).getTitle());
        // Calls the menu's listener directly with the second item, standing in for a tap on it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        Intent ad = shadowOf(list).getNextStartedActivity();
        // The item's position reaches AdActivity as opt_index, so item 1 becomes index 1.
        assertEquals(1, ad.getIntExtra("opt_index", -1));
        Robolectric.buildActivity(AdActivity.class, ad).setup();
        // AdActivity made option 1 current, so Settings reports that option's player type 0 and
        // its format mp4.
        assertEquals(0, MiTeleApp.getInstance().getSettings().getPlayerType());
        assertEquals("mp4", MiTeleApp.getInstance().getSettings().getStreamFormat());
    }

    @Test
    public void unknownCategoryShowsServerMessage() {
        Intent open = new Intent().putExtra("category_media_title", "?").putExtra("category_media_category_id", 42);
        Robolectric.buildActivity(TvListActivity.class, open).setup();
        waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Category 42 is not in the stub data, and the server's error text becomes the message
        // under the error title.
        assertEquals("Error: No existe la categoría 42", alertText());
    }

    @Test
    public void screensClosedBeforeTheirListsArrive() throws IOException {
        // create and then destroy, with no resume, so the presenters' requests are still pending
        // when their screens close.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        Robolectric.buildActivity(TvListActivity.class, new Intent().putExtra("category_media_category_id", 1)).create().destroy();
        // The player screen reads a saved channel, so one from PlayerTest is stored first.
        AppSession.saveTv(PlayerTest.channel(1));
        Robolectric.buildActivity(TvPlayerActivity.class).create().destroy();
        // The condition turns true only after one second of real time, giving the pending answers
        // time to arrive.
        long end = System.currentTimeMillis() + 1000;
        // the answers come to the closed screens' presenters, and nothing fails
        waitFor("the answers", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void failureShowsException() throws IOException {
        // Calls the rule's after and before directly, so the stub server is down for this request
        // and up again for the rule's own teardown.
        server.after();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alert text is also the assertion's failure message. Its body is the exception text,
        // since nothing is listening.
        assertTrue(alertText(), alertText().startsWith("Error: java.net.ConnectException"));
        server.before();
    }

    @Test
    public void noNetworkShowsMessage() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes AppUtils.isNetworkConnected return false.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // No waitFor here, so the alert must already be up by the end of setup, before any
        // request.
        assertEquals("Sin Internet: No hay conexión a la red. Revisa tu conexión e inténtalo de nuevo.", alertText());
    }
}
