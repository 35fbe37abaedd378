/*
 * Sends JPush's notification-opened broadcast to the app's own package, so the receiver declared
 * in the manifest handles it, then checks which activity the app starts. Each started intent must
 * name the expected activity and carry the feed id under "key_feed_id". If MainActivity already
 * exists, the push opens DisclosureDetailActivity directly. If not, it starts SplashActivity,
 * which passes the id on to MainActivity, which then opens the detail.
 */
package io.ixlatia.app.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import io.ixlatia.app.TestSupport;
import io.ixlatia.app.WithServer;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.ui.activity.DisclosureDetailActivity;
import io.ixlatia.app.ui.activity.MainActivity;
import io.ixlatia.app.ui.activity.SplashActivity;
import io.ixlatia.app.utils.common.ActivityStack;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped push for a feed, delivered to the manifest's receiver as Android does, opens that feed's detail. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithServer {

    @After
    public void closeApp() {
        // Finishes every activity ActivityStack tracks, because the two tests differ only in
        // whether MainActivity is already running.
        ActivityStack.getInstance().finishAll();
    }

    private static String aFeedId() {
        // Takes the id of the first feed the server lists in category 1.
        return ApiClient.INSTANCE.getApiService().getFeedList(1, null, 10, "push-device", null)
                .blockingFirst().getData().get(0).get_id();
    }

    /** Broadcasts the notification-opened intent JPush sends and returns the activity the app starts. */
    private static Intent tapPush(String feedId) {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes the intent it returns, so the empty loop drains the queue
        // until it yields null.
        while (shadowOf(app).getNextStartedActivity() != null) { } // keep only what the push starts
        // Sets the app's package as both category and target package, so only the app's own
        // receiver gets the broadcast. The extra is the JSON payload, with type 1 and the feed id
        // as data.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1,\"data\":\"" + feedId + "\"}"));
        // Runs the receiver and any work it posts before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> activity, String feedId, Intent started) {
        assertEquals(activity.getName(), started.getComponent().getClassName());
        assertEquals(feedId, started.getStringExtra("key_feed_id"));
    }

    @Test
    public void whileTheAppRunsAPushOpensTheFeedsDetail() {
        // Setting MainActivity up first is what makes the app count as running.
        Robolectric.buildActivity(MainActivity.class).setup();
        String feedId = aFeedId();

        assertOpens(DisclosureDetailActivity.class, feedId, tapPush(feedId));
    }

    @Test
    public void whenTheAppIsNotRunningAPushStartsItAndThenOpensTheFeedsDetail() {
        String feedId = aFeedId();
        Intent splash = tapPush(feedId);
        assertOpens(SplashActivity.class, feedId, splash);

        SplashActivity started = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Advances 2.5 seconds of looper time, so the splash's delayed start of MainActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent main = shadowOf(started).getNextStartedActivity();
        assertOpens(MainActivity.class, feedId, main);

        // MainActivity is built from the intent the splash sent, so it carries the feed id.
        // Robolectric records started activities in one shared queue, so the splash's shadow also
        // returns the intent MainActivity starts.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertOpens(DisclosureDetailActivity.class, feedId, shadowOf(started).getNextStartedActivity());
    }
}
