package org.ralretor.volngo.dev;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;

import stubserver.StubServer;

/**
 * Base of the tests that run the app against the stand-in server: starts the server, fresh from
 * its seed, on the port of the app's sc_end_point_api string, and waits for the app's background
 * requests by running the main looper until a condition holds.
 */
public abstract class AppTestSupport {
    protected StubServer server;

    @Before
    public void startServer() throws IOException {
        int port = java.net.URI.create(ScResourceUtils.getString(R.string.sc_end_point_api)).getPort();
        server = StubServer.start(port);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
