/*
 * Shows a feed list grouped under date headers, with a header of symbols above it, and loads it
 * page by page using the id of the last loaded feed as the cursor. The adapter and the fragment
 * share one items list. loadFeeds either resets that list or appends to it, then pushes the whole
 * list to the adapter. Scrolling, pull-to-refresh, load-more, handleEvent and user updates all
 * lead into loadFeeds. Results from the detail screen patch matching items in place.
 */
package io.ixlatia.app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.xiniu.librefresh.layout.api.RefreshLayout
import com.xiniu.librefresh.layout.listener.OnLoadMoreListener
import com.xiniu.librefresh.layout.listener.OnRefreshListener
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.ixlatia.app.R
import io.ixlatia.app.express.DateTitleItem
import io.ixlatia.app.express.ExpressHeaderItem
import io.ixlatia.app.express.FeedItem
import io.ixlatia.app.model.FeedModel
import io.ixlatia.app.model.ShareModel
import io.ixlatia.app.model.SymbolModel
import io.ixlatia.app.model.UserUpdateEvent
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.ui.activity.DisclosureDetailActivity
import io.ixlatia.app.ui.activity.WebActivity
import io.ixlatia.app.ui.widget.dialog.ShareDialog
import io.ixlatia.app.utils.DeviceUtils
import io.ixlatia.app.utils.FlexAdapter
import io.ixlatia.app.utils.showToast
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_express.*
import org.greenrobot.eventbus.Subscribe
import java.util.Date
import kotlin.properties.Delegates

class ExpressFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

    /**
     * Set true when a feed request starts and false on success or error; only the scroll listener
     * checks it.
     */
    private var loading = false
    /**
     * Delegates.notNull makes any read before initViews assigns it throw IllegalStateException.
     */
    private var adapter: FlexAdapter by Delegates.notNull()

    /**
     * Date header of the most recently appended feed; kept across appended pages so a page that
     * continues the same date reuses it instead of starting a new header.
     */
    var currentGroup: DateTitleItem? = null
    var symbolHeader: ExpressHeaderItem? = null

    var firstFeedId = ""
    /**
     * Cursor sent with every feed request; cleared on refresh and moved to the last feed of each
     * non-empty reply.
     */
    var lastFeedId = ""

    /**
     * The same list is handed to the adapter and to updateDataSet, so loadFeeds and
     * onActivityResult change what is displayed.
     */
    val items = arrayListOf<FeedItem>()

    /**
     * Passed unchanged to every feed request.
     */
    private var feedType = 2
    /**
     * Holds only the latest feed request, so a refresh can dispose it.
     */
    private var loadSubscription: Disposable? = null

    override fun getLayoutId(): Int = R.layout.fragment_express

    override fun initViews() {
        adapter = FlexAdapter(items, this, true)
        symbolHeader = ExpressHeaderItem()
        // Kept in symbolHeader so loadSymbols can fill it once symbols arrive.
        adapter.addScrollableHeader(symbolHeader!!)

        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true)

        recycler_view.setAdapter(adapter)
        recycler_view.setLayoutManager(LinearLayoutManager(activity))
        recycler_view.setHasFixedSize(true)
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = recyclerView.layoutManager as LinearLayoutManager
                val lastP = lm.findLastVisibleItemPosition()
                // Load the next page once half of the list has been scrolled past
                if (lastP >= recyclerView.adapter!!.itemCount.div(2)) {
                    if (!loading) {
                        // Set after a short page, so scrolling stops asking for pages past the
                        // end.
                        if (!refresh_layout.isNoMoreData()) {
                            loadFeeds(false)
                        }
                    }
                }
            }
        })
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadFeeds()
            }
        })
        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadFeeds(false)
            }
        })
    }

    override fun initData() {
        loadFeeds()
    }

    override fun handleEvent(event: Int, data: Bundle) {
        // Acts only while this fragment's tab is the selected one: it jumps to the top and starts
        // the layout's refresh.
        if (event == 6 && parentFragment is MainFragment) {
            val mainFragment = parentFragment as MainFragment
            if (mainFragment.currentTab == MainFragment.TabType.EXPRESS.index) {
                recycler_view.scrollToPosition(0)
                refresh_layout.autoRefresh()
            }
        }
    }

    fun loadFeeds(refresh: Boolean = true) {
        if (refresh) {
            // A page still in flight is dropped, so its reply can't land after the new list.
            loadSubscription?.dispose()
            currentGroup = null
            items.clear()
            lastFeedId = ""
        }

        loading = true
        // Also serves as the short-page check below: a response with fewer than this many feeds
        // leads to refresh_layout.setNoMoreData(true).
        var pageSize = 20
        // The request carries feedType, the device id, the cursor and the page size.
        addSubscription (ApiClient.INSTANCE.apiService
                .getFeedListForDevice(feedType, DeviceUtils.getDeviceId(), lastFeedId, pageSize)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<List<FeedModel>>({ list ->
                    loading = false
                    if (refresh) {
                        (parentFragment as MainFragment).selectTab(MainFragment.TabType.EXPRESS.index)
                    }

                    list.forEachIndexed { index, item ->
                        if (refresh && index == 0) {
                            // Only a reload from the top sets it: an appended page's first feed
                            // is older, and would light the red dot against the newest id.
                            firstFeedId = item._id
                        }
                        item.initImages()
                        // createdAt is in seconds and is multiplied by 1000 for Date. For feeds
                        // dated A, A, B, one header A is made and shared by the first two, and a
                        // new header B is made for the third.
                        if (currentGroup == null || currentGroup!!.dateKey != item.dateStr) {
                            currentGroup = DateTitleItem(Date(item.createdAt.times(1000L)))
                        }
                        items.add(FeedItem(item, currentGroup!!))
                    }

                    // An empty reply leaves the cursor where it was.
                    if (list.size > 0) lastFeedId = list.last()._id

                    // The full list goes to the adapter each time, including earlier pages.
                    adapter.updateDataSet(items)
                    val refreshLayout = refresh_layout
                    if (refresh) {
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }

                    // With 20 requested, a reply of 13 ends paging. A reply of exactly 20 allows
                    // one more request, and if that returns nothing, paging ends then.
                    if (list.size < pageSize) {
                        refreshLayout?.setNoMoreData(true)
                    }
                }, {
                    // The error path does not know whether this was a refresh or a load-more, so
                    // it finishes both.
                    loading = false
                    val refreshLayout = refresh_layout
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                    activity.showToast(it.getMessage())
                }).also { loadSubscription = it }))

        // Symbols are fetched again on every feed load, including appended pages.
        loadSymbols()
    }

    override fun onItemClick(view: View, position: Int): Boolean {
        val item = adapter.getItem(position)
        if (item is FeedItem) {
            val feed = item.feed
            // The !! throws if the feed has no sourceUrl.
            if (view.id == R.id.source_container) {
                with(WebActivity.Companion) { startWithUrl(activity, feed.sourceUrl!!) }
            } else if (view.id == R.id.share) {
                onShare(feed._id)
            } else {
                val bundle = Bundle()
                bundle.putString("key_feed_id", feed._id)
                bundle.putInt("from_type", DisclosureDetailActivity.FROM_TYPE_EXPRESS)
                // The result comes back through onActivityResult under this request code.
                openActivityForResult(DisclosureDetailActivity::class.java, bundle, REQUEST_CODE_FEED_DETAIL)
            }
        }
        // Every click is reported as handled, even on non-feed rows.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the like, hate and comment fields are copied back, and every item whose id matches
        // is updated.
        if (requestCode == REQUEST_CODE_FEED_DETAIL && resultCode == Activity.RESULT_OK) {
            data?.let {
                val feed = it.getParcelableExtra<FeedModel>("feed")
                feed?.let { l ->
                    for (item in items) {
                        if (item.feed._id == l._id) {
                            item.feed.liked = l.liked
                            item.feed.likes = l.likes
                            item.feed.hated = l.hated
                            item.feed.hates = l.hates
                            item.feed.comments = l.comments
                            item.feed.commentList = l.commentList

                            adapter.updateItem(item)

                        }
                    }
                }
            }
        }
    }

    /**
     * Any UserUpdateEvent causes a full reload from the top.
     */
    @Subscribe
    fun onUserUpdate(event: UserUpdateEvent) {
        loadFeeds()
    }

    fun onShare(feedId: String) {
        showShareDialog(feedId)
    }

    private fun loadSymbols() {
        addSubscription(ApiClient.INSTANCE.apiService
            .getSymbolList()
            .compose(RxSchedulers.applySchedulers())
            .subscribeWith(ApiSubscriber2<List<SymbolModel>>({
                // On failure the header keeps the symbols it already had.
                symbolHeader?.setSymbols(it)
            }, {
                activity.showToast(it.getMessage())
            })))
    }


    private fun showShareDialog(feedId: String) {
        // The dialog opens only after the share info arrives; on failure only a toast is shown.
        addSubscription(ApiClient.INSTANCE.apiService
                .getFeedShareInfo(feedId)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<ShareModel>({
                    val dialog = ShareDialog.newInstance(feedId, it, ShareDialog.TYPE_FEED)
                    dialog.show(childFragmentManager)
                }, {
                    activity.showToast(it.getMessage())
                })))


    }

    companion object {
        /**
         * Ties the request made in onItemClick to the check in onActivityResult.
         */
        const val REQUEST_CODE_FEED_DETAIL = 1
    }


}
