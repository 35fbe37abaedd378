/*
 * Drives the market screens under Robolectric against the server that WithServer supplies, and
 * checks what they show by laying views out and reading their visible texts. Helpers open
 * MarketMainFragment in a bare FragmentActivity, pick category pages by title, open
 * MarketDetailActivity by symbol id and find its tab fragments. Each test acts on the views and
 * then waits with awaitMain for the network reply to reach the main thread before asserting. Tests
 * that write per-user data log in first, each with its own phone number. shown() has to run again
 * after each change, because the lists bind their rows only during measure and layout.
 */
package io.ixlatia.app.market;

import static io.ixlatia.app.TestSupport.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import io.ixlatia.app.R;
import io.ixlatia.app.TestSupport;
import io.ixlatia.app.WithServer;
import io.ixlatia.app.express.ReviewItem;
import io.ixlatia.app.item.MarketSearchItem;
import io.ixlatia.app.model.DynamicModel;
import io.ixlatia.app.model.FeedModel;
import io.ixlatia.app.model.ImageDeleteEvent;
import io.ixlatia.app.model.SymbolMarketKline;
import io.ixlatia.app.model.SymbolModel;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ApiService;
import io.ixlatia.app.ui.activity.MainActivity;
import io.ixlatia.app.ui.activity.MarketCommentActivity;
import io.ixlatia.app.ui.activity.MarketDetailActivity;
import io.ixlatia.app.ui.activity.MarketDiscussPubActivity;
import io.ixlatia.app.ui.activity.MarketSearchActivity;
import io.ixlatia.app.ui.fragment.MarketDetailCommentFragment;
import io.ixlatia.app.ui.fragment.MarketDetailDiscussFragment;
import io.ixlatia.app.ui.fragment.MarketMainFragment;
import io.ixlatia.app.ui.fragment.ReviewFragment;
import io.ixlatia.app.utils.FlexAdapter;
import io.ixlatia.app.utils.LoginUtil;

import io.ixlatia.stub.ApiStubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The 行情 screens against the server stand-in: categories, search and portfolio, detail, comments, discussions. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest extends WithServer {

    private static ApiService api() {
        // Returns the same service object the screens use, so API calls made here and by the
        // screens go through one client.
        return ApiClient.INSTANCE.getApiService();
    }

    /**
     * Scans the full symbol list for an exact abbreviation match and then refetches that symbol by
     * id, so callers get the getSymbolById model, whose market klines the chart test reads.
     */
    private static SymbolModel symbol(String abbreviate) {
        for (SymbolModel s : api().getAllSymbolList().blockingFirst().getData()) {
            if (s.getAbbreviate().equals(abbreviate)) return api().getSymbolById(s.get_id()).blockingFirst().getData();
        }
        // Reached only when no symbol has that abbreviation; the test then fails and the error
        // names the abbreviation that was not found.
        throw new AssertionError(abbreviate);
    }

    /** Lays the view out on a phone-sized screen and returns the texts it shows, '|' separated. */
    private static String shown(View v) {
        // Exact 1080×1920 specs force a full measure and layout, so a RecyclerView creates and
        // binds the rows that fit on screen. Idling the main looper afterwards runs any work the
        // layout posted.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so hidden
        // labels never reach the string.
        if (v.getVisibility() != View.VISIBLE) return;
        // Any TextView subclass counts, EditText and buttons included. Its text is appended before
        // its children, so the order follows a depth-first walk and "BTC|比特币|" means two text
        // views that are adjacent in that walk.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static MarketMainFragment openMarket(FragmentActivity activity) {
        MarketMainFragment main = new MarketMainFragment();
        // commitNow attaches the fragment synchronously, so its view exists when this returns. The
        // layout after it lets the outer view pager create its pages.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
        shown(main.getView());
        return main;
    }

    /** Selects the 行情 category tab with this title and returns the symbol list it shows. */
    private static RecyclerView category(MarketMainFragment main, String title) {
        // Page 0 of the outer pager holds its own inner pager of categories. This relies on
        // getItem returning the instance the pager shows, since that instance's view is read. The
        // inner adapter appears only once the categories load, hence the wait.
        Fragment market = ((FragmentPagerAdapter) ((ViewPager) main.getView().findViewById(R.id.viewpager)).getAdapter()).getItem(0);
        awaitMain(() -> ((ViewPager) market.getView().findViewById(R.id.viewpager)).getAdapter() != null);
        ViewPager pager = market.getView().findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).equals(title)) {
                // Selecting the page and laying the market view out again attaches that page's
                // view, and only then can its recycler view be found.
                pager.setCurrentItem(i);
                shown(market.getView());
                return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The 点评 tab of the 行情 screen, with its first page shown. */
    private static ReviewFragment reviews() {
        // Page 1 of the outer pager is the ReviewFragment. The wait needs both its view and at
        // least one loaded item, and the final layout creates the row view holders that the vote
        // test reads.
        MarketMainFragment main = openMarket(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        ViewPager pager = main.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        ReviewFragment reviews = (ReviewFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        awaitMain(() -> reviews.getView() != null && !reviews.getItems().isEmpty());
        shown(reviews.getView());
        return reviews;
    }

    private static MarketDetailActivity detail(String symbolId) {
        // The symbol id travels in the "id" extra. setup() takes the activity to resumed, and the
        // wait covers the detail reply that installs the tab pager's adapter.
        Intent intent = new Intent().putExtra("id", symbolId);
        MarketDetailActivity detail = Robolectric.buildActivity(MarketDetailActivity.class, intent).setup().get();
        awaitMain(() -> ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter() != null);
        shown(detail.getWindow().getDecorView());
        return detail;
    }

    private static View tab(MarketDetailActivity detail, Class<? extends Fragment> type) {
        // Returns the recycler view of the first fragment of that type among those the activity's
        // manager holds. It fails if that tab was never added.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void theCategoriesListTheirSeededSymbols() {
        MarketMainFragment main = openMarket(Robolectric.buildActivity(FragmentActivity.class).setup().get());

        // The 平台币 page must list exactly BNB and HT. The 全部 page must hold all six symbols, and
        // BTC's row must read CNY price, "USD ", dollar price and change as four adjacent texts.
        RecyclerView platform = category(main, "平台币");
        awaitMain(() -> platform.getAdapter().getItemCount() > 0);
        String rows = shown(platform);
        assertTrue(rows, rows.contains("BNB|币安币|") && rows.contains("HT|火币积分|"));
        assertEquals(2, platform.getAdapter().getItemCount());

        RecyclerView all = category(main, "全部");
        awaitMain(() -> all.getAdapter().getItemCount() == 6);
        rows = shown(all);
        assertTrue(rows, rows.contains("BTC|比特币|") && rows.contains("¥45,586.45|USD |6,512.35|+2.35%"));
    }

    @Test
    public void theMainScreensPricePollRedrawsTheAllTabsRows() {
        // Going through MainActivity's footer button, rather than a bare activity, uses the
        // MarketMainFragment that MainActivity adds under its class-name tag, together with that
        // screen's own refresh of prices.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.main_footbar_market)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        MarketMainFragment main = (MarketMainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MarketMainFragment.class.getName());
        RecyclerView all = category(main, "全部");
        awaitMain(() -> all.getAdapter().getItemCount() == 6);
        String rows = shown(all);
        assertTrue(rows, rows.contains("¥45,586.45|USD |6,512.35|+2.35%"));

        // 45,586.45 / 6,512.35 = 7, so a new BTC price of 7000 must show as ¥49,000.00 beside
        // 7,000.00 and -4.5%. Idling 10 seconds of looper time gives the screen's periodic refresh
        // a chance to fire.
        server.setPrice("BTC", 7000, -4.5);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            awaitMain(() -> shown(all).contains("¥49,000.00|USD |7,000.00|-4.5%"));
        } finally {
            // Runs even when the wait fails, so BTC goes back to its seeded price and change.
            server.setPrice("BTC", 6512.35, 2.35);
        }
    }

    @Test
    public void searchFiltersByNameAndAddsToThePortfolioThatItsTabLists() {
        // The portfolio belongs to the logged-in user, so login comes before the market screen
        // loads its 自选 page.
        TestSupport.login(server, "13800138201");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MarketMainFragment main = openMarket(activity);
        RecyclerView portfolio = category(main, "自选");

        main.getView().findViewById(R.id.nav_right_icon).performClick();
        // The search icon starts MarketSearchActivity for a result. The test builds that activity
        // from the captured intent so the result can be handed back later.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        MarketSearchActivity search = Robolectric.buildActivity(MarketSearchActivity.class, request).setup().get();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        FlexAdapter adapter = (FlexAdapter) list.getAdapter();
        // Waiting for the whole list before typing makes the 币安 filter run over all symbols.
        awaitMain(() -> adapter.getItemCount() >= 6);
        ((EditText) search.findViewById(R.id.market_search_input)).setText("币安");
        shown(list);
        MarketSearchItem found = null;
        int rows = 0;
        // Only MarketSearchItem rows are counted and clicked, since the adapter may also hold
        // items of other types. Exactly one row must match, and each matching row's view holder
        // exists because shown() laid the list out just before.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof MarketSearchItem) {
                found = (MarketSearchItem) adapter.getItem(i);
                rows++;
                list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.favorite_checkbox).performClick();
            }
        }
        assertEquals(1, rows);
        assertEquals("BNB", found.getSymbol().getAbbreviate());
        // found is reassigned inside the loop, so the lambda cannot capture it; added is an
        // effectively final copy.
        MarketSearchItem added = found;
        awaitMain(() -> added.getSymbol().getPortfolied());

        // Returning the search's own result code to the market activity is what makes the 自选 page
        // reload. It must then hold BNB alone.
        shadowOf(activity).receiveResult(request, shadowOf(search).getResultCode(), null);
        awaitMain(() -> portfolio.getAdapter().getItemCount() == 1);
        assertTrue(shown(portfolio).contains("BNB|币安币|"));
    }

    @Test
    public void theDetailShowsEachExchangesPricesAndTheServersChartPoints() {
        SymbolModel btc = symbol("BTC");
        // BTC has two exchange heads. With only two pages, both sit within ViewPager's default
        // offscreen limit, so both are attached children that the loop can search.
        ViewPager heads = detail(btc.get_id()).findViewById(R.id.market_vp);

        assertEquals(2, heads.getAdapter().getCount());
        View binance = null;
        for (int i = 0; i < heads.getChildCount(); i++) {
            String texts = shown(heads.getChildAt(i));
            if (texts.contains("Binance")) {
                binance = heads.getChildAt(i);
                assertTrue(texts, texts.contains("¥45,586.45|") && texts.contains("$6,512.35|") && texts.contains("+2.35%|"));
            }
        }
        // If no head mentions Binance, binance is still null here and the test fails with a
        // NullPointerException.
        LineChart chart = binance.findViewById(R.id.market_lc);
        // The chart is compared with the first market's klines. Each of the 30 points must carry
        // that kline's rmb value exactly, with a delta of 0.
        List<SymbolMarketKline> klines = btc.getMarket().get(0).getKline();
        List<Entry> points = ((LineDataSet) chart.getData().getDataSets().get(0)).getEntries();
        assertEquals(30, points.size());
        for (int i = 0; i < points.size(); i++) assertEquals(klines.get(i).getRmb(), points.get(i).getY(), 0f);
        String day = klines.get(24).getDate(); // the last x label, at the axis end, is the 5th (every 6th point)
        // The expected label is characters 4–5 and 6–7 of the kline date, joined by '-'.
        assertEquals(day.substring(4, 6) + "-" + day.substring(6, 8), chart.getXAxis().getFormattedLabel(points.get(29).getX(), 0));
    }

    @Test
    public void aRatingNeedsACommentAndThenAppearsInTheSymbolsComments() {
        TestSupport.login(server, "13800138202");
        MarketDetailActivity detail = detail(symbol("ETH").get_id());
        detail.findViewById(R.id.menu_comment).performClick();
        MarketCommentActivity comment = Robolectric.buildActivity(MarketCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((SimpleRatingBar) comment.findViewById(R.id.comment_rating_bar)).setRating(4f);

        // With a rating but no text, submitting must only show the toast and leave the activity
        // open.
        comment.findViewById(R.id.nav_right_button).performClick();
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        ((EditText) comment.findViewById(R.id.comment_content_text)).setText("升级之后值得期待");
        comment.findViewById(R.id.nav_right_button).performClick();
        awaitMain(comment::isFinishing);

        // A fresh detail activity requests the symbol again, so both the new comment and the
        // updated rating text come from the server's reply, not from state left in the first
        // activity.
        MarketDetailActivity again = detail(symbol("ETH").get_id());
        View comments = tab(again, MarketDetailCommentFragment.class);
        awaitMain(() -> shown(comments).contains("升级之后值得期待"));
        // The rating is compared as the header formats it: one decimal followed by 分.
        assertEquals("7.0分", ((TextView) again.findViewById(R.id.symbol_rating_text)).getText().toString());
    }

    @Test
    public void aDiscussionPostedAppearsInTheDiscussionTab() {
        TestSupport.login(server, "13800138203");
        MarketDetailActivity detail = detail(symbol("LTC").get_id());
        detail.findViewById(R.id.menu_discuss).performClick();
        MarketDiscussPubActivity publish = Robolectric.buildActivity(MarketDiscussPubActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.feed_text)).setText("莱特币减半行情来了吗？");
        publish.findViewById(R.id.nav_right_button).performClick();
        awaitMain(publish::isFinishing);

        // The discussion tab is read from a newly opened detail, so the post has to come back from
        // the server in that tab's list.
        View discussions = tab(detail(symbol("LTC").get_id()), MarketDetailDiscussFragment.class);
        awaitMain(() -> shown(discussions).contains("莱特币减半行情来了吗？"));
    }

    @Test
    public void aRefreshDropsTheReviewPageStillLoading() {
        TestSupport.login(server, "13800138204");
        String xrp = symbol("XRP").get_id();
        // Twenty-five comments are more than the 20 the first page holds, so a next page exists to
        // load.
        for (int i = 0; i < 25; i++) api().postSymbolComment(xrp, 8f, "第" + i + "条点评", 0).blockingFirst();
        ReviewFragment reviews = reviews();
        assertEquals(20, reviews.getItems().size());
        String newest = reviews.getItems().get(0).getFeed().get_id();

        // A next-page load is started, and awaitQueued runs before the anchor is cleared and the
        // refresh begins. The two requests overlap, and the awaitMain waits for the refresh reply,
        // which sets the anchor again.
        reviews.loadDynamics(false);
        TestSupport.awaitQueued();
        reviews.setAnchorId("");
        reviews.loadDynamics(true);
        awaitMain(() -> !reviews.getAnchorId().isEmpty());

        // The list still holds 20 items with the same newest first, and the page counter is 2, so
        // only the refresh's reply was applied.
        assertEquals(20, reviews.getItems().size());
        assertEquals(newest, reviews.getItems().get(0).getFeed().get_id());
        assertEquals(2, reviews.getPage());
    }

    @Test
    public void aVoteReplyForARecycledReviewRowLeavesTheReviewItNowShows() {
        TestSupport.login(server, "13800138205");
        RecyclerView list = reviews().getView().findViewById(R.id.recycler_view);
        ReviewItem.ViewHolder row = (ReviewItem.ViewHolder) list.findViewHolderForAdapterPosition(0);
        DynamicModel voted = row.getBinding().getModel();

        // The like is sent for position 0's model, and the same holder is rebound to position 1
        // before the reply arrives. The reply must update only voted, leaving the model and counts
        // the holder now shows untouched.
        row.getBinding().likeButton.performClick();
        list.getAdapter().onBindViewHolder(row, 1);
        DynamicModel shown = row.getBinding().getModel();
        String likes = row.getBinding().feedLikesText.getText().toString();
        String hates = row.getBinding().feedHatesText.getText().toString();
        awaitMain(voted::getLiked);
        assertSame(shown, row.getBinding().getModel());
        assertEquals(likes, row.getBinding().feedLikesText.getText().toString());

        // Rebinding to position 0 puts voted back on the holder so its hate button targets it. The
        // same recycle-then-reply check is then run for the hate.
        list.getAdapter().onBindViewHolder(row, 0);
        row.getBinding().hateButton.performClick();
        list.getAdapter().onBindViewHolder(row, 1);
        awaitMain(voted::getHated);
        assertSame(shown, row.getBinding().getModel());
        assertEquals(hates, row.getBinding().feedHatesText.getText().toString());
    }

    @Test
    public void aCoinWithNoPriceHistoryYetStillOpensItsDetail() {
        // With HT's history cleared, the detail must still build both heads. The chart keeps a
        // data set, but with zero entries.
        server.clearKlines("HT");
        ViewPager heads = detail(symbol("HT").get_id()).findViewById(R.id.market_vp);

        assertEquals(2, heads.getAdapter().getCount());
        LineChart chart = heads.getChildAt(0).findViewById(R.id.market_lc);
        assertEquals(0, ((LineDataSet) chart.getData().getDataSets().get(0)).getEntries().size());
    }

    @Test
    public void discussionPicturesStayWithinNineAndAFailedUploadLeavesNoneInTheTextPost() throws Exception {
        TestSupport.login(server, "13800138206");
        String bnb = symbol("BNB").get_id();
        // Writes a real 120×90 JPEG. The second path is never created, so its upload fails.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File gone = new File(RuntimeEnvironment.getApplication().getFilesDir(), "deleted since it was picked.jpg");
        MarketDiscussPubActivity publish = Robolectric.buildActivity(MarketDiscussPubActivity.class,
                new Intent().putExtra("id", bnb)).setup().get();
        RecyclerView pics = publish.findViewById(R.id.pics_view);
        // Tapping slot 0 opens the album for a result, and the reply under "key_picture_arraylist"
        // adds both paths.
        TestSupport.tapPicture(pics, 0);
        Intent album = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("key_picture_arraylist",
                new ArrayList<>(Arrays.asList(picture.getAbsolutePath(), gone.getAbsolutePath()))));
        // With two pictures, index 2 is the add slot. The album it opens may pick at most 9 − 2 =
        // 7 more.
        TestSupport.tapPicture(pics, 2);
        assertEquals(7, shadowOf(publish).getNextStartedActivityForResult().intent.getIntExtra("intent_max_num", 0));

        ((EditText) publish.findViewById(R.id.feed_text)).setText("第二张图传不上去");
        View send = publish.findViewById(R.id.nav_right_button);
        send.performClick();
        // Sending disables the button until the upload attempt ends.
        assertFalse(send.isEnabled());
        awaitMain(send::isEnabled); // the failed upload hands the button back
        // Deleting index 1 before index 0 removes the second picture while its index still points
        // at it. In the other order, the remaining picture would shift down to 0 and index 1 would
        // no longer exist.
        EventBus.getDefault().post(new ImageDeleteEvent(1));
        EventBus.getDefault().post(new ImageDeleteEvent(0));
        send.performClick();
        awaitMain(publish::isFinishing);

        // Reads the newest BNB discussion back from the server. It must carry the text and an
        // empty media string, so nothing from the failed attempt was posted.
        FeedModel posted = api().getFeedList(ApiStubServer.CATEGORY_DISCUSS, null, 1, "", bnb).blockingFirst().getData().get(0);
        assertEquals("第二张图传不上去", posted.getContent());
        assertEquals("", posted.getMedia());
    }
}
