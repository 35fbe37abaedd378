/*
 * Shows a paged feed list in a pull-to-refresh RecyclerView and loads each page from the API by
 * device id. loadFeeds handles both reloads and load-mores. A reload clears the adapter and the
 * cursor. A load-more sends lastFeedId so the next page follows the last item received. isLoading
 * and the layout's no-more-data flag gate the scroll-triggered load-more, and loadSubscription
 * lets a reload drop a pending page. Like, hate and detail-screen results all patch one item in
 * place through updateItem.
 */
package io.ixlatia.app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import com.xiniu.librefresh.layout.api.RefreshLayout
import com.xiniu.librefresh.layout.listener.OnLoadMoreListener
import com.xiniu.librefresh.layout.listener.OnRefreshListener
import io.ixlatia.app.R
import io.ixlatia.app.model.FeedModel
import io.ixlatia.app.model.LikeModel
import io.ixlatia.app.model.UserUpdateEvent
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.ui.activity.DisclosureDetailActivity
import io.ixlatia.app.ui.activity.DisclosurePublishActivity
import io.ixlatia.app.ui.activity.WebActivity
import io.ixlatia.app.ui.adapter.DisclosureAdapter
import io.ixlatia.app.ui.widget.dialog.ShareDialog
import io.ixlatia.app.utils.DeviceUtils
import io.ixlatia.app.utils.LoginUtil
import io.ixlatia.app.utils.showToast
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_review.*
import kotlin.properties.Delegates
import org.greenrobot.eventbus.Subscribe

class DisclosureFragment : BaseFragment() {

    /**
     * Assigned in initViews, and reading it earlier throws, so initViews must run before initData,
     * loadFeeds or any item action.
     */
    private var mAdapter: DisclosureAdapter by Delegates.notNull()
    var latestFeedId:String = "" //最新的一期id
    /**
     * Paging cursor: reset to an empty string on each reload and set to the id of the last item of
     * each non-empty reply.
     */
    var lastFeedId = ""
    private var feedType = 1
    /**
     * Set when any list request starts and cleared on either reply; only the scroll listener reads
     * it.
     */
    private var isLoading = false
    /**
     * Holds only the most recent list request, which is the one a reload disposes.
     */
    private var loadSubscription: Disposable? = null

    override fun getLayoutId(): Int = R.layout.fragment_review

    /**
     * Does nothing for a null model. The reply carries all four counters, which are copied onto
     * the same model object before updateItem redraws it. A failure only shows a toast.
     */
    private fun hateFeed(model: FeedModel?){
        model?.let {
            val subscription = ApiClient.INSTANCE.apiService.hateFeed(it._id, LikeModel.TYPE_DYNAMIC, DeviceUtils.getDeviceId())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribeWith(ApiSubscriber2({
                        model!!.likes = it.likes
                        model.liked = it.liked
                        model.hates = it.hates
                        model.hated = it.hated
                        mAdapter!!.updateItem(model)
                    }, {
                        activity.showToast(it.message)
                    }))
            addSubscription(subscription)
        }
    }
    /**
     * Same flow as hateFeed with the like endpoint; both overwrite likes and hates, since one vote
     * can change the other.
     */
    private fun likeFeed(model: FeedModel?){
        model?.let {
            val subscription = ApiClient.INSTANCE.apiService.likeFeed(it._id, LikeModel.TYPE_DYNAMIC, DeviceUtils.getDeviceId())
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2({
                    model!!.likes = it.likes
                    model.liked = it.liked
                    model.hates = it.hates
                    model.hated = it.hated
                    mAdapter!!.updateItem(model)
                }, {
                    activity.showToast(it.message)
                }))
            addSubscription(subscription)
        }

    }
    /**
     * The dialog opens only after the share info arrives, because that info is passed into it; on
     * failure only a toast appears.
     */
    private fun showShareDialog(feedId: String) {
        val subscription = ApiClient.INSTANCE.apiService.getFeedShareInfo(feedId)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2({
                    val dialog = ShareDialog.newInstance(feedId, it, ShareDialog.TYPE_FEED)
                    dialog.show(childFragmentManager)
                }, {
                    activity.showToast(it.message)
                }))
        addSubscription(subscription)
    }

    fun shareFeed(feedId: String) {
        // The share info request is made only from inside the requireLogin callback.
        LoginUtil.getInstance().requireLogin(activity!!, {
            showShareDialog(feedId)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the one onItemClick passes when opening the detail screen; the
        // returned "feed" replaces its item in the adapter.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            data.getParcelableExtra<FeedModel>("feed")?.let {
                mAdapter!!.updateItem(it)
            }
        }
    }

    override fun handleEvent(what: Int, bundle: Bundle) {
        // Acts only when the parent MainFragment's current tab is the disclosure tab; it scrolls
        // to the top before starting the layout's refresh.
        if (what == 6) {
            // 当前在爆料页时回到顶部并刷新
            if (parentFragment is MainFragment && (parentFragment as MainFragment).currentTab == MainFragment.TabType.DISCLOSURE.index) {
                recycler_view.scrollToPosition(0)
                refresh_layout.autoRefresh()
            }
        }
    }

    @Subscribe
    fun onUserUpdate(event: UserUpdateEvent) {
        // Reloads from the first page, since refresh defaults to true.
        loadFeeds()
    }

    /**
     * Example: a reload returning 20 items sets latestFeedId to item 0 and lastFeedId to item 19.
     * A following load-more returning 7 items moves lastFeedId to its last item, and since 7 < 20
     * the layout is marked as having no more data.
     */
    fun loadFeeds(refresh: Boolean = true) {

        if (refresh) {
            // A load-more still in flight is dropped, so its reply can't land after the new list.
            loadSubscription?.dispose()
            mAdapter!!.clearData()
            lastFeedId = ""
        }

        // Set before the request so scroll events arriving meanwhile do not start another load.
        isLoading = true

        // Also the end-of-data threshold: a reply shorter than this marks the list finished, while
        // exactly 20 leaves paging open.
        var pageSize = 20

        // feedType is never changed in this class, so every request sends 1 and paging goes by the
        // lastFeedId cursor.
        val subscription = ApiClient.INSTANCE.apiService
                .getFeedListForDevice(feedType, DeviceUtils.getDeviceId(), lastFeedId, pageSize)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2({ list ->
                    isLoading = false

                    // Each successful reload also selects the disclosure tab on the parent
                    // MainFragment.
                    if(refresh) (parentFragment as MainFragment).selectTab(MainFragment.TabType.DISCLOSURE.index)

                    list.forEachIndexed { i, feedModel ->
                        if(refresh && i == 0) {
                            // Taken from the first item of a reload only, so it keeps the newest
                            // id shown at the top of the list; a load-more leaves it alone.
                            latestFeedId = feedModel._id
                        }
                        // Run on every item before the list reaches the adapter.
                        feedModel.initImages()
                    }

                    // An empty reply keeps the cursor, so a later load-more asks after the same
                    // last feed.
                    if (list.size > 0) lastFeedId = list.last()._id
                    // Appends; for a reload the adapter was already cleared, so the list holds
                    // only this reply.
                    mAdapter!!.addData(list)

                    // Safe calls because the view may be gone while the fragment lives on.
                    if (refresh) {
                        refresh_layout?.finishRefresh()
                    } else {
                        refresh_layout?.finishLoadMore()
                    }

                    if (list.size < pageSize) {
                        refresh_layout?.setNoMoreData(true)
                    }
                }, { err ->
                    isLoading = false
                    // Both finish calls run because the error path does not check refresh; the
                    // cursor is untouched, so a retry asks for the same page.
                    activity.showToast(err.message)
                    refresh_layout?.finishRefresh()
                    refresh_layout?.finishLoadMore()
                }))
        // Kept separately from addSubscription so that the next reload can dispose only this
        // request.
        loadSubscription = subscription
        addSubscription(subscription)
    }

    override fun initViews() {
        mAdapter = DisclosureAdapter(activity)
        mAdapter!!.listener = object : DisclosureAdapter.FeedActionListener {
            override fun onHate(model: FeedModel?) {
                hateFeed(model)
            }
            override fun onLike(model: FeedModel?) {
                likeFeed(model)
            }
            override fun onComment(model: FeedModel?) {
                // Routes the item's comment action to shareFeed with its id.
                model?.let {
                    shareFeed(it._id)
                }
            }
            override fun onItemClick(model: FeedModel?) {
                model?.let {
                    val bundle = Bundle()
                    bundle.putString("key_feed_id", it._id)
                    bundle.putInt("from_type",DisclosureDetailActivity.fromType)
                    // Opened with request code 1 so the edited feed comes back through
                    // onActivityResult.
                    openActivityForResult(DisclosureDetailActivity::class.java,bundle,1)
                }
            }

            override fun onSourceClick(model: FeedModel?) {
                model?.let {
                    // Opens the item's sourceUrl in WebActivity.
                    with(WebActivity.Companion) { startWithUrl(activity, it.sourceUrl!!) }
                }
            }
        }
        recycler_view.layoutManager = LinearLayoutManager(activity)
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_view.itemAnimator!!.changeDuration = 0
        recycler_view.setHasFixedSize(true)
        recycler_view.adapter = mAdapter

        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Integer half of the item count. With 40 items, last visible position 20 ≥ 20
                // triggers a load.
                if (layoutManager.findLastVisibleItemPosition() >= recyclerView.adapter!!.itemCount / 2) { // 滚动过半时加载更多
                    // Scroll events fire repeatedly, so isLoading keeps them from stacking
                    // requests, and the no-more-data flag stops them after a short page.
                    if (!isLoading && !refresh_layout.isNoMoreData()) {
                        loadFeeds(false)
                    }
                }
            }
        })

        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                loadFeeds()
            }
        })

        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            // The layout's own load-more gesture calls loadFeeds(false) without checking
            // isLoading.
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                loadFeeds(false)
            }
        })
        pub_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Started without a request code, so publishing does not update this list through
                // onActivityResult.
                startActivity(Intent(activity, DisclosurePublishActivity::class.java))
            }
        })
    }

    override fun initData() {
        // First load once the views and adapter exist.
        loadFeeds()
    }

    companion object
}
