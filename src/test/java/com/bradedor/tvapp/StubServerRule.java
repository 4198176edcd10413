package com.bradedor.tvapp;

import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stub API server from stubs/ on the port of the app's api_url setting, and creates the
 * manifest's content provider, as Android does at the app's start and Robolectric does not.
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
    protected void before() throws Throwable {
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
