/*
 * Shared helpers for the Robolectric tests. They start the stub API server and route the app's
 * base URL to it, and they log a user in through the app's own LoginUtil. Two wait helpers poll
 * the Robolectric main looper until a condition holds or ten wall-clock seconds pass. Both sleep
 * 20 ms between checks so that work on background threads can finish and post its result.
 */
package io.ixlatia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.ixlatia.app.config.AppConfig;
import io.ixlatia.app.model.LoginModel;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.utils.LoginUtil;
import io.ixlatia.stub.ApiStubServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the API stand-in on a free port and points the app at it (before the app starts). */
    public static ApiStubServer startServer() throws IOException {
        // Port 0 lets a free port be chosen, so repeated runs don't collide over a fixed port.
        ApiStubServer server = new ApiStubServer().start(0);
        // Set before the app builds its API client, so every request the app makes goes to this
        // server.
        System.setProperty(AppConfig.BASE_URL_SETTING, server.url());
        return server;
    }

    /** Logs in as the app does: the code from the stand-in's SMS, then LoginUtil.loginBySms. */
    public static LoginModel login(ApiStubServer server, String phone) {
        // Asking for a code first is what makes the server hold one for lastCode(phone) to return.
        ApiClient.INSTANCE.getApiService().getVerificationCode(phone).blockingFirst();
        // A one-element array lets the lambda, which may capture only effectively final locals,
        // hand the result back.
        LoginModel[] result = new LoginModel[1];
        // The success callback stores the model and the failure callback does nothing, so a failed
        // login shows up only as the awaitMain timeout.
        LoginUtil.Companion.getInstance().loginBySms(phone, server.lastCode(phone),
                it -> { result[0] = it; return Unit.INSTANCE; }, it -> Unit.INSTANCE);
        // Pumps the main looper until the success callback has filled the slot.
        awaitMain(() -> result[0] != null);
        return result[0];
    }

    /** Waits for work the app hands to Rx's io threads and back to the main looper. */
    public static void awaitMain(BooleanSupplier done) {
        // The deadline uses the real clock, not Robolectric's scheduler clock, because background
        // threads run in real time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the main thread");
            }
            // Runs every task already posted to the main looper, including results handed back
            // from io threads, before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short real sleep gives background threads time to work; an interrupt becomes
                // a test failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits, without running it, until a reply is queued on the idle main thread. */
    public static void awaitQueued() {
        long deadline = System.currentTimeMillis() + 10_000;
        // This never idles the looper, so the queued reply stays pending and the caller can change
        // state before it runs.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for a reply");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps a tile of a publish screen's picture grid (the last one adds pictures). */
    public static void tapPicture(RecyclerView pics, int position) {
        // The grid must be measured and laid out before findViewByPosition returns a child; a
        // height spec of 0 is UNSPECIFIED, so the grid takes the height its rows need.
        pics.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        pics.layout(0, 0, 1080, pics.getMeasuredHeight());
        // Fails with a NullPointerException if that position is not laid out.
        pics.getLayoutManager().findViewByPosition(position).findViewById(R.id.image_view).performClick();
    }
}
