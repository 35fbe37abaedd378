/*
 * Shows a paged feed of reviews in a list, fetched from the API's dynamic list 20 entries at a
 * time. Pull-to-refresh, initData and user-update events reload from page 1, while scrolling past
 * the middle or the footer's load-more fetches the next page. All loads share isLoading, page and
 * the items list that the adapter displays. The adapter is a notNull delegate, so initViews must
 * run before any reply or click touches it. Tapping an entry opens its market detail for a result
 * that copies like and hate counts back, and the share button fetches share info after login.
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
import io.ixlatia.app.express.ReviewItem
import io.ixlatia.app.model.SymbolCommentModel
import io.ixlatia.app.model.UserUpdateEvent
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.ui.activity.DisclosurePublishActivity
import io.ixlatia.app.ui.activity.MarketDetailActivity
import io.ixlatia.app.ui.widget.dialog.ShareDialog
import io.ixlatia.app.utils.FlexAdapter
import io.ixlatia.app.utils.LoginUtil
import io.ixlatia.app.utils.showToast
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_review.*
import kotlin.properties.Delegates
import org.greenrobot.eventbus.Subscribe

class ReviewFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {


    /**
     * Keeps the scroll listener from starting a second load while one is pending; it is set at the
     * start of each load and cleared on success and on error.
     */
    private var isLoading = false
    var anchorId = ""
    /**
     * Next page to request: reset to 1 on reload and advanced only after a successful reply.
     */
    var page = 1
    val items = ArrayList<ReviewItem>()
    private var adapter by Delegates.notNull<FlexAdapter>()
    private var retryCount = 1
    /**
     * The newest list request, kept so a reset can dispose it.
     */
    private var loadSubscription: Disposable? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 matches the one onItemClick uses to open the detail screen.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            val entity = data?.getParcelableExtra<SymbolCommentModel>("market_comment")
            if (entity != null) {
                // Every item whose feed id matches is updated, and only the like and hate fields
                // are copied.
                items.forEach {
                    if (it.feed._id == entity._id) {
                        it.feed.liked = entity.liked
                        it.feed.likes = entity.likes
                        it.feed.hated = entity.hated
                        it.feed.hates = entity.hates
                        adapter.updateItem(it)
                    }
                }
            }
        }
    }



    fun loadDynamics(reset: Boolean = true) {

        isLoading = true

        if (reset) {
            // A page still in flight is dropped, so its reply can't land in the reloaded list.
            loadSubscription?.dispose()
            page = 1
        }

        // Also marks the end of the list, since a reply shorter than this sets no-more-data.
        val pageSize = 20

        val subscription = ApiClient.INSTANCE.apiService.getDynamicList(page, pageSize)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2({
                    // The parent's red dot is hidden only on a reset, and only when the parent is
                    // a MarketMainFragment.
                    if (reset && parentFragment is MarketMainFragment) {
                        (parentFragment as MarketMainFragment).hideRedDot()
                    }
                    if (reset) {
                        // Emptied only now, when page 1 is here to replace what the adapter shows.
                        items.clear()
                    }
                    it.forEachIndexed { index, t ->
                        if (index == 0 && reset) {
                            // Only the first entry of a reset (page 1) is recorded, so anchorId
                            // holds the newest review shown; a load-more leaves it unchanged.
                            anchorId = t._id
                        }
                        items.add(ReviewItem(t))
                    }
                    // For example, a reset sets page to 1, and its reply moves it to 2, so the
                    // next load-more asks for page 2.
                    page++
                    adapter.updateDataSet(items)
                    if (reset) {
                        refresh_layout?.finishRefresh()
                    } else {
                        refresh_layout?.finishLoadMore()
                    }
                    // A reply of 7 entries, say, sets no-more-data, which also stops the scroll
                    // listener from loading.
                    if (it.size < pageSize) {
                        refresh_layout?.setNoMoreData(true)
                    }
                    isLoading = false
                }, {
                    isLoading = false
                    activity.showToast(it.message)
                    refresh_layout?.finishRefresh()
                    refresh_layout?.finishLoadMore()
                }))

        // Recorded before the next call so a later reset can cancel this request.
        loadSubscription = subscription
        addSubscription(subscription)
    }


    /**
     * The share button shares the feed, and any other view opens its detail; the click is reported
     * as handled for every position.
     */
    override fun onItemClick(view: View, position: Int): Boolean {
        val item = adapter.getItem(position)
        if (item is ReviewItem) {
            val dynamic = item.feed
            if (view.id == R.id.share_button) {
                shareFeed(dynamic._id)
            } else {
                val bundle = Bundle().apply {
                    // The detail screen gets the feed's targetId, not its own _id.
                    putString("id", dynamic.targetId)
                }

                openActivityForResult(MarketDetailActivity::class.java, bundle, 2)
            }
        }
        return true

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_review
    }

    fun shareFeed(feedId: String) {
        // The share info is loaded only once the login check passes; activity!! throws if the
        // fragment is detached.
        LoginUtil.getInstance().requireLogin(activity!!, {
            loadShareInfo(feedId)
        })
    }

    override fun initViews() {
        adapter = FlexAdapter(items, this, true)
        recycler_view.adapter = adapter
        recycler_view.setLayoutManager(LinearLayoutManager(activity))
        recycler_view.setHasFixedSize(true)
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                // load the next page once the list is scrolled past its middle
                val position = layoutManager.findLastVisibleItemPosition()
                // With 40 items, for example, reaching position 20 triggers a load, unless one is
                // pending or no more data is flagged.
                if (position >= recyclerView.adapter!!.itemCount / 2 && !isLoading
                    && !refresh_layout.isNoMoreData()) {
                    loadDynamics(false)

                }
            }
        })
        refresh_layout.setOnRefreshListener(OnRefreshListener {
            loadDynamics(true)
        })
        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadDynamics(false)
            }
        })
        pub_button.setOnClickListener {
            startActivity(Intent(activity, DisclosurePublishActivity::class.java))
        }

    }


    override fun initData() {
        loadDynamics(true)
    }

    private fun loadShareInfo(feedId: String) {

        val subscription = ApiClient.INSTANCE.apiService.getDynamicShareInfo(feedId)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2({
                    // The dialog gets the feed id, the fetched share info and the dynamic share
                    // type.
                    val dialog = ShareDialog.newInstance(feedId, it, ShareDialog.TYPE_DYNAMIC)
                    dialog.show(childFragmentManager)
                }, {
                    activity.showToast(it.message)
                }))
        addSubscription(subscription)
    }

    /**
     * Any user update reloads the list from page 1, dropping a page that is still in flight.
     */
    @Subscribe
    fun onUserUpdate(event: UserUpdateEvent) {
        loadDynamics(true)
    }

    companion object

}
