/*
 * Runs under Robolectric with native graphics, with the stub server started by the rule. It finds
 * the launcher activity from the package's launch intent instead of naming it, builds it through
 * setup, waits for the country rows and prints them. It then lets images load on the main looper
 * and draws the whole window into a PNG.
 */
package com.bradedor.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.bradedor.tvapp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the stub API server, then the launcher's activity as Android starts
 * it. Prints what the first screen lists and writes it to target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        // Checks that the manifest names MiTeleApp as the application, so its onCreate has set up
        // Settings and the static instance.
        assertEquals(MiTeleApp.class, home.getApplication().getClass());
        RecyclerView list = home.findViewById(R.id.list_recycler);
        // Waits until the adapter is set, every item has a row on screen, and there is at least
        // one row.
        waitFor("the countries", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount()
                && list.getChildCount() > 0);
        System.out.println(home.getTitle() + ": " + list.getChildCount() + " countries");
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.country_name)).getText());
        // lets Picasso bring the flags
        for (int i = 0; i < 20; i++) {
            // Each of the 20 rounds moves the paused main looper forward 50 ms and sleeps 20 ms of
            // real time for background loads. That adds up to about one second of looper time and
            // 0.4 s of wall time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        writePng(home.getWindow().getDecorView(), "target/first-screen.png");
    }

    static void writePng(View view, String file) throws IOException {
        // Measures at exactly 480 by 800 pixels, so the picture has that size whatever the test
        // configuration.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Layout must come before draw, because drawing uses the positions set here.
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
