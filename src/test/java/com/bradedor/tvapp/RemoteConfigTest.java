/*
 * Checks that a remote configuration marking the app disabled sends the user to BlockAppActivity.
 * Starting TvListActivity triggers the check. The block screen must show the server's message,
 * ignore back, and open the download address in a view intent.
 */
package com.bradedor.tvapp;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.bradedor.tvapp.shared.activities.BlockAppActivity;
import com.bradedor.tvapp.tv.views.TvListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.bradedor.tvapp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Serves blocked.json instead of the default data file.
     */
    @Rule
    public StubServerRule server = new StubServerRule("src/test/resources/blocked.json");

    @Test
    public void disabledAppOpensTheBlockScreen() {
        Robolectric.buildActivity(TvListActivity.class, new Intent().putExtra("category_media_category_id", 1)).setup();
        // The block screen starts only after the configuration arrives over the network, so the
        // test polls the application's queue of started activities.
        waitFor("block screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent block = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BlockAppActivity.class.getName(), block.getComponent().getClassName());

        BlockAppActivity activity = Robolectric.buildActivity(BlockAppActivity.class, block).setup().get();
        assertEquals("Versión retirada", ((TextView) activity.findViewById(R.id.server_message)).getText());
        Button button = activity.findViewById(R.id.download_btn);
        assertEquals("Actualizar", button.getText());
        // Back must not close the block screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        button.performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://localhost:18089/tvapp.apk", download.getDataString());
    }
}
