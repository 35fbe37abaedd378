package io.ixlatia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.ixlatia.app.config.AppConfig;
import io.ixlatia.stub.ApiStubServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the API stand-in on a free port and points the app at it (before the app starts). */
    public static ApiStubServer startServer() throws IOException {
        ApiStubServer server = new ApiStubServer().start(0);
        System.setProperty(AppConfig.BASE_URL_SETTING, server.url());
        return server;
    }

    /** Waits for work the app hands to Rx's io threads and back to the main looper. */
    public static void awaitMain(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the main thread");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
