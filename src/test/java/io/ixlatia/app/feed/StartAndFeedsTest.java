/*
 * Runs the app from its launcher activity to MainActivity and checks the 快讯 and 爆料 tabs against
 * the stub server. The class starts the server itself and, through plain HTTP form posts in call,
 * logs in once for a token. That token is used to post feeds and, in some tests, as the app's
 * saved login. start() builds the launcher activity, moves the main looper past the splash delay,
 * then builds MainActivity from the intent the splash started. Every controller it creates is
 * recorded so tearDown can destroy it. Category 2 feeds are checked on the 快讯 tab and category 1
 * feeds on the 爆料 tab.
 */
package io.ixlatia.app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.ixlatia.app.R;
import io.ixlatia.app.TestSupport;
import io.ixlatia.app.express.FeedItem;
import io.ixlatia.app.model.FeedModel;
import io.ixlatia.app.model.FeedNewestModel;
import io.ixlatia.app.model.UserUpdateEvent;
import io.ixlatia.app.ui.activity.MainActivity;
import io.ixlatia.app.ui.activity.SplashActivity;
import io.ixlatia.app.ui.fragment.DisclosureFragment;
import io.ixlatia.app.ui.fragment.ExpressFragment;
import io.ixlatia.app.ui.fragment.MainFragment;
import io.ixlatia.app.utils.FlexAdapter;
import io.ixlatia.app.utils.LoginUtil;
import io.ixlatia.app.utils.RedDotManager;
import io.ixlatia.stub.ApiStubServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start (launcher splash to the main screen) and the 快讯 feed on it, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndFeedsTest {
    /**
     * One server is shared by all tests in the class and is never stopped here.
     */
    static ApiStubServer server;
    /**
     * The token from the class-level login, used to post feeds and to seed a saved login.
     */
    static String token;
    /**
     * Controllers created during one test; tearDown pauses, stops and destroys each so no activity
     * keeps running into the next test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
        call("account/getCode", "mobilephone=13700000001");
        // The phone and its code are joined by a colon, and the token is read from
        // data.loginToken.
        token = call("account/login", "type=3&token=13700000001:" + server.lastCode("13700000001"))
                .getAsJsonObject("data").get("loginToken").getAsString();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        // Clears any saved login a test seeded, so the next test starts without one.
        LoginUtil.Companion.getInstance().setLoginToken("");
    }

    @Test
    public void launcherReachesMainShowingExpressFromServer() throws Exception {
        String id = postFeed(2, "快讯 from the server");
        ExpressFragment express = expressOf(start());
        FeedItem.FeedViewHolder first = holders(express).get(0);
        assertEquals(id, first.getBinding().getModel().get_id());
        assertEquals("快讯 from the server", first.getBinding().contentText.getText().toString());
        assertEquals(id, express.getFirstFeedId());
    }

    @Test
    public void loadMoreAppendsNextPageWithoutLightingDot() throws Exception {
        // 25 feeds make more than one page, since the list first fills with 20.
        for (int i = 0; i < 25; i++) postFeed(2, "page item " + i);
        MainActivity main = start();
        ExpressFragment express = expressOf(main);
        String newest = express.getFirstFeedId();
        // Index 19 is the last entry of the first 20-item page.
        String lastOfFirstPage = express.getItems().get(19).getFeed().get_id();
        // Scrolling far past the end is what starts loading the next page.
        recycler(express).scrollBy(0, 20000);
        TestSupport.awaitMain(() -> express.getItems().size() > 20);
        assertEquals(newest, express.getFirstFeedId());
        // Ids parse as numbers, and the next page holds older feeds with lower ids than the first
        // page's last.
        assertTrue(Long.parseLong(express.getItems().get(20).getFeed().get_id()) < Long.parseLong(lastOfFirstPage));

        View dot = dot(main);
        // A poll right after the load-more must leave the dot hidden; only a feed newer than the
        // list's first lights it.
        poll();
        assertEquals("a load-more lit the dot", View.GONE, dot.getVisibility());
        postFeed(2, "newer than the list");
        poll();
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void likeShowsCountFromServer() throws Exception {
        String id = postFeed(2, "liked elsewhere first");
        // A like sent under another device id gives the feed a count of 1 before the app loads it.
        call("feed/like", "id=" + id + "&type=1&deviceId=another-phone");
        FeedItem.FeedViewHolder first = holders(expressOf(start())).get(0);
        assertEquals("利好 1", first.getBinding().expressLikesText.getText().toString());
        first.getBinding().likeButton.performClick();
        // The count goes from 1 to 2 only after the app's like has reached the server and its
        // reply has come back.
        TestSupport.awaitMain(() -> first.getBinding().expressLikesText.getText().toString().equals("利好 2"));
        assertTrue(first.getBinding().likeButton.isSelected());
    }

    /** Counts the user updates a login posts once its callback has run. */
    public static class UserUpdates {
        /**
         * Read by the test only after awaitMain has seen it rise above 0.
         */
        int count;

        @Subscribe
        public void on(UserUpdateEvent event) {
            count++;
        }
    }

    @Test
    public void aSavedLoginAnsweredAfterTheSplashDelayOpensMainOnce() {
        // Seeds a saved login so the splash checks it with the server.
        LoginUtil.Companion.getInstance().setLoginToken(token);
        UserUpdates updates = new UserUpdates();
        EventBus.getDefault().register(updates);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        started.add(splash);
        // Moves the looper clock 2.5 s ahead so the splash delay passes; the login reply may still
        // come after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The UserUpdateEvent marks that the login callback has run.
        TestSupport.awaitMain(() -> updates.count > 0);
        EventBus.getDefault().unregister(updates);
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // There is no second start: the delay and the login reply together open MainActivity only
        // once.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void aVoteReplyForARecycledRowLeavesTheFeedItNowShows() throws Exception {
        // Posted first, so it is older and listed below the feed that gets voted.
        String next = postFeed(2, "shown once the row is reused");
        postFeed(2, "voted, then scrolled away");
        ExpressFragment express = expressOf(start());
        FeedItem.FeedViewHolder row = holders(express).get(0);
        FeedModel voted = row.getBinding().getModel();
        FlexAdapter adapter = (FlexAdapter) recycler(express).getAdapter();
        // Scans the adapter for the older feed's position; it stays -1 if the feed is not found.
        int nextPosition = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof FeedItem && ((FeedItem) adapter.getItem(i)).getFeed().get_id().equals(next)) nextPosition = i;
        }
        int votedPosition = row.getAdapterPosition();

        // The like is clicked, then the same holder is bound to the other feed before the reply
        // comes back, as a recycled row would be.
        row.getBinding().likeButton.performClick();
        adapter.onBindViewHolder(row, nextPosition);
        FeedModel shown = row.getBinding().getModel();
        // The voted model turns liked once its reply has been handled.
        TestSupport.awaitMain(voted::getLiked);
        // The reply must not touch the reused row: it still shows the other feed and its bare 利好
        // label.
        assertSame(shown, row.getBinding().getModel());
        assertEquals("利好", row.getBinding().expressLikesText.getText().toString());

        // Binds the voted feed again, hates it and binds the row away again, to repeat the check
        // for the hate reply.
        adapter.onBindViewHolder(row, votedPosition);
        row.getBinding().hateButton.performClick();
        adapter.onBindViewHolder(row, nextPosition);
        TestSupport.awaitMain(voted::getHated);
        assertSame(shown, row.getBinding().getModel());
        assertEquals("利空", row.getBinding().expressHatesText.getText().toString());
    }

    @Test
    public void disclosureTabShowsListAndLikeCount() throws Exception {
        call("feed/add", "token=" + token + "&category=1&content=" + URLEncoder.encode("爆料 from the server", "UTF-8")
                + "&media=seed/photo1,0x240");
        MainActivity main = start();
        RecyclerView list = recycler(disclosureOf(main));
        TestSupport.awaitMain(() -> list.getChildCount() > 0 && "爆料 from the server".equals(text(list, R.id.content_text)));
        ViewGroup.LayoutParams box = list.getChildAt(0).findViewById(R.id.image_single_container).getLayoutParams();
        assertEquals("a picture of unknown size gets a square box", box.width, box.height);
        list.getChildAt(0).findViewById(R.id.like_button).performClick();
        TestSupport.awaitMain(() -> "哈哈 1".equals(text(list, R.id.feed_likes_tv)));
    }

    @Test
    public void aRefreshDropsTheDisclosurePageStillLoading() throws Exception {
        // 26 feeds in all, so the first page of 20 can't hold them all.
        for (int i = 0; i < 25; i++) postFeed(1, "爆料 page item " + i);
        String newest = postFeed(1, "newest 爆料");
        DisclosureFragment disclosure = disclosureOf(start());
        RecyclerView list = recycler(disclosure);
        TestSupport.awaitMain(() -> list.getAdapter().getItemCount() == 20);

        // Starts a load-more (false) and waits only until its reply is queued, without running it.
        disclosure.loadFeeds(false);
        TestSupport.awaitQueued();
        // Clearing the latest id and refreshing (true) means the still-pending page must be
        // dropped when it runs.
        disclosure.setLatestFeedId("");
        disclosure.loadFeeds(true);
        // latestFeedId is filled again once the refresh reply is handled.
        TestSupport.awaitMain(() -> !disclosure.getLatestFeedId().isEmpty());

        assertEquals(newest, disclosure.getLatestFeedId());
        // Still 20 items: the stale page was not appended after the refresh.
        assertEquals(20, list.getAdapter().getItemCount());
        TestSupport.awaitMain(() -> list.getChildCount() > 0 && "newest 爆料".equals(text(list, R.id.content_text)));
    }

    /** The 爆料 tab of the main screen, selected. */
    private static DisclosureFragment disclosureOf(MainActivity main) {
        // Waits for the main fragments and the 快讯 list first, so the tab strip exists.
        expressOf(main);
        ((ViewGroup) tabStrip(main).getChildAt(1)).performClick();
        assertEquals(1, mainFragment(main).getCurrentTab());
        for (Fragment f : mainFragment(main).getChildFragmentManager().getFragments()) {
            if (f instanceof DisclosureFragment) return (DisclosureFragment) f;
        }
        throw new AssertionError("no 爆料 tab");
    }

    private static String text(RecyclerView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void staleLoginShowsServerMessageAndStillReachesMain() throws Exception {
        // The server doesn't know this token; the toast shows the server's message and start still
        // has to reach MainActivity.
        LoginUtil.Companion.getInstance().setLoginToken("token-the-server-forgot");
        expressOf(start());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** The manifest's launcher activity, then the activity it starts, as Android would. */
    private MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the test follows whatever activity is
        // declared as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<?> splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
        started.add(splash);
        // Moves the looper clock 2.5 s ahead so that the splash's delayed start can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // peek leaves the intent in place for getNextStartedActivity to take next.
        TestSupport.awaitMain(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(main);
        return main.get();
    }

    private static MainFragment mainFragment(MainActivity main) {
        // MainFragment is looked up by its class name used as a tag.
        return (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
    }

    private static ExpressFragment expressOf(MainActivity main) {
        ExpressFragment[] found = new ExpressFragment[1];
        TestSupport.awaitMain(() -> {
            for (Fragment f : mainFragment(main).getChildFragmentManager().getFragments()) {
                if (f instanceof ExpressFragment) found[0] = (ExpressFragment) f;
            }
            // Ready only once the 快讯 fragment has items, which means its first page has arrived.
            return found[0] != null && !found[0].getItems().isEmpty();
        });
        // The main screen opens on tab 0.
        assertEquals(0, mainFragment(main).getCurrentTab());
        return found[0];
    }

    private static RecyclerView recycler(Fragment feeds) {
        return feeds.getView().findViewById(R.id.recycler_view);
    }

    private static List<FeedItem.FeedViewHolder> holders(ExpressFragment express) {
        RecyclerView rv = recycler(express);
        // Waits for a finished layout with children, so the holders are bound.
        TestSupport.awaitMain(() -> !rv.isLayoutRequested() && rv.getChildCount() > 0);
        List<FeedItem.FeedViewHolder> list = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
            if (h instanceof FeedItem.FeedViewHolder) list.add((FeedItem.FeedViewHolder) h);
        }
        return list;
    }

    private static ViewGroup tabStrip(MainActivity main) {
        // The strip of tab views is the first child of the toolbar's tab layout.
        return (ViewGroup) ((ViewGroup) mainFragment(main).getView().findViewById(R.id.tbl_toolbar)).getChildAt(0);
    }

    /** The red dot of the 快讯 tab. */
    private static View dot(MainActivity main) {
        // Child 1 of the 快讯 tab view is its red dot.
        return ((ViewGroup) tabStrip(main).getChildAt(0)).getChildAt(1);
    }

    /** Lets the main screen's 30 s newest-feed poll run and its answer arrive. */
    private static void poll() {
        FeedNewestModel[] got = new FeedNewestModel[1];
        // The listener tells the test when the poll's answer has come back.
        RedDotManager.FeedListener listener = m -> got[0] = m;
        RedDotManager.Companion.getInstance().addFeedListener(listener);
        // Moves the clock 30 s, the poll interval, so the next poll fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.awaitMain(() -> got[0] != null);
        // Removed so that listeners don't pile up across calls.
        RedDotManager.Companion.getInstance().removeFeedListener(listener);
    }

    private static String postFeed(int category, String content) throws Exception {
        // Posts over raw HTTP with type 1 and URL-encoded content, returning the new feed's id
        // from data._id.
        return call("feed/add", "token=" + token + "&category=" + category + "&type=1&content=" + URLEncoder.encode(content, "UTF-8"))
                .getAsJsonObject("data").get("_id").getAsString();
    }

    private static JsonObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // Output enabled makes the connection send the form as a POST body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            JsonObject reply = new JsonParser().parse(in).getAsJsonObject();
            // When the reply's code isn't 200, the test fails with the whole reply as its message.
            assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
            return reply;
        }
    }
}
