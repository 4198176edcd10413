package com.bradedor.tvapp;

import android.Manifest;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stub API server from stubs/ on the port of the app's api_url setting. Does what
 * Android does at install and start and Robolectric does not: grants the manifest's permissions
 * and creates its content provider. Analytics runs dry: hits are logged, not sent.
 */
public class StubServerRule extends ExternalResource {

    public static final int PORT = 18089;
    private final String dataFile;
    private StubApiServer server;

    public StubServerRule(String dataFile) {
        this.dataFile = dataFile;
    }

    public StubServerRule() {
        this("stubs/data/api.json");
    }

    @Override
    protected void before() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = StubApiServer.start(new File(dataFile), PORT);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper on Robolectric's clock until the condition holds, for 15 s at most.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
