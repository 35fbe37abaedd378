/*
 * Shows a pull-up-to-load-more list of discussion feeds for the one symbol passed in the
 * arguments. initData reads that symbol and loads the first page, and each load-more call fetches
 * the next page using lastFeedId as the cursor, appending the results to the adapter. Like taps
 * send a request and copy the server's like state back onto the same item. Item and comment taps
 * open the detail activity with request code 6, and onActivityResult puts the returned feed back
 * into the list. Sharing first goes through a login check, then fetches share info, then shows a
 * dialog.
 */
package io.ixlatia.app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.View
import com.xiniu.librefresh.layout.api.RefreshLayout
import com.xiniu.librefresh.layout.listener.OnLoadMoreListener
import io.ixlatia.app.R
import io.ixlatia.app.model.FeedModel
import io.ixlatia.app.model.LikeModel
import io.ixlatia.app.model.ShareModel
import io.ixlatia.app.model.SymbolModel
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.ui.activity.MarketDiscussDetailActivity
import io.ixlatia.app.ui.adapter.MarketDiscussAdapter
import io.ixlatia.app.ui.widget.dialog.ShareDialog
import io.ixlatia.app.utils.CollectionUtils
import io.ixlatia.app.utils.DeviceUtils
import io.ixlatia.app.utils.LoginUtil
import io.ixlatia.app.utils.showToast
import kotlinx.android.synthetic.main.fragement_market_detail_comment.*

class MarketDetailDiscussFragment : BaseFragment(){

    // Set in initData from the "key_market" argument; fetchDiscussions returns without a request
    // while it is null.
    private var symbol:SymbolModel? = null
    private var adapter :MarketDiscussAdapter? = null
    // Id sent with the next list request, taken from the last item of the last page
    private var lastFeedId = ""
    // Also marks the end of the list: a page with fewer items than this turns off further loading.
    private var pageSize = 20
    companion object {
        /**
         * Stores the symbol under "key_market", the key that initData reads back.
         */
        fun newInstance(symbol: SymbolModel): MarketDetailDiscussFragment { val fragment = MarketDetailDiscussFragment()
            val bundle = Bundle()
            bundle.putParcelable("key_market", symbol)
            fragment.arguments = bundle
            return fragment }
    }


    override fun getLayoutId(): Int = R.layout.fragement_market_detail_comment

    override fun initViews() {
        recycler_view.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter = MarketDiscussAdapter(activity)

        adapter?.setActionListener(object : MarketDiscussAdapter.FeedActionListener{
            override fun onItemClick(discussModel: FeedModel) {
                val bundle = Bundle()
                bundle.putParcelable("key_market",symbol)
                bundle.putString("key_feed_id", discussModel._id)
                // Request code 6 is the one onActivityResult matches to take the updated feed
                // back.
                openActivityForResult(MarketDiscussDetailActivity::class.java, bundle, 6)
            }

            override fun onLikeClick(discussModel: FeedModel) {
                toggleLike(discussModel)
            }

            override fun onCommentClick(discussModel: FeedModel) {
                val bundle = Bundle()
                bundle.putParcelable("key_market",symbol)
                bundle.putString("key_feed_id", discussModel._id)
                // Uses the same extras and request code as onItemClick, so both paths return
                // through onActivityResult.
                openActivityForResult(MarketDiscussDetailActivity::class.java, bundle, 6)
            }

            override fun onMoreClick(discussModel: FeedModel) {
                shareWithLoginCheck(discussModel)
            }

        })

        recycler_view.adapter = adapter

        // Pull-to-refresh is disabled, so the list only grows downward. Each load-more reuses
        // lastFeedId as the cursor.
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                fetchDiscussions()
            }
        })
    }

    override fun initData() {
        // The `!!` throws if the fragment was created without arguments. newInstance always sets
        // them.
        symbol = arguments!!.getParcelable("key_market")
        fetchDiscussions()
    }

    // Each call requests one page after lastFeedId. The list is only appended to, never cleared.
    private fun fetchDiscussions(){

        if (symbol == null){
            return
        }
        addSubscription(
                ApiClient.INSTANCE.apiService.getFeedList(FeedModel.categoryDiscuss,lastFeedId,pageSize,DeviceUtils.getDeviceId(),symbol!!._id)
                        .compose(RxSchedulers.applySchedulers())
                        .subscribeWith(ApiSubscriber2<List<FeedModel>>(
                                {
                                    refresh_layout.finishRefresh()
                                    refresh_layout?.finishLoadMore()
                                    // With pageSize 20, a response of 12 items sets no-more-data.
                                    // A response of exactly 20 keeps load-more on, even if the
                                    // next page turns out to be empty.
                                    if (CollectionUtils.isEmpty(it) || it.size < pageSize) {
                                        refresh_layout.setNoMoreData(true)
                                    } else {
                                        refresh_layout.setNoMoreData(false)
                                    }
                                    if (!CollectionUtils.isEmpty(it)) {
                                        // The cursor moves only when items arrived, so an empty
                                        // page keeps the previous cursor.
                                        lastFeedId = it[it.size - 1]._id
                                        for (feedModel in it) {
                                            // Called on every feed before the page is handed to
                                            // the adapter.
                                            feedModel.initImages()
                                        }

                                        adapter?.addData(it)
                                    }

                                // The empty view appears only when this page is empty and
                                // lastFeedId is still empty, as it is before any page has returned
                                // items. A later empty page leaves the list showing.
                                if (CollectionUtils.isEmpty(it) && TextUtils.isEmpty(lastFeedId)) {
                                    empty_rl.visibility = View.VISIBLE
                                    empty_tv.setText("发表你对此币的想法")
                                } else {
                                    empty_rl.visibility = View.GONE
                                }
                                },
                                {

                                    // Both loading indicators are stopped so the user can try
                                    // again. The cursor is unchanged, so a retry asks for the same
                                    // page.
                                    showToast(activity, it.message)
                                    refresh_layout?.finishRefresh()
                                    refresh_layout?.finishLoadMore()
                                })))
    }

    // The new like count and liked flag come from the server response and are copied onto the same
    // object. The adapter then refreshes it, so the item shows the server's state rather than a
    // local toggle.
    private fun toggleLike(feed: FeedModel){
        addSubscription(
                ApiClient.INSTANCE.apiService.likeFeed(feed._id, LikeModel.TYPE_DYNAMIC, DeviceUtils.getDeviceId())
                        .compose(RxSchedulers.applySchedulers())
                        .subscribeWith(ApiSubscriber2<LikeModel>(
                                {
                                    feed.likes = it.likes
                                    feed.liked = it.liked
                                    adapter?.updateFeed(feed)
                                },
                                {

                                    showToast(activity,it.message)
                                })
                        )
        )
    }

    private fun showShareDialog(id: String, shareInfo: ShareModel) {

        // The dialog is shown through childFragmentManager, so it belongs to this fragment.
        val dialog = ShareDialog.newInstance(id, shareInfo, ShareDialog.TYPE_FEED)

        dialog.show(childFragmentManager)
    }

    // The dialog opens only after the share info loads. On failure, only a toast is shown.
    private fun shareFeed(id: String) {
        addSubscription(
                ApiClient.INSTANCE.apiService.getFeedShareInfo(id)
                        .compose(RxSchedulers.applySchedulers())
                        .subscribeWith(ApiSubscriber2<ShareModel>(
                                { shareInfo -> showShareDialog(id, shareInfo) },
                                { showToast(activity,it.message) }
                                 ))
        )
    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the detail activity (code 6) that carry data are applied. The "feed"
        // extra is passed to updateFeed.
        if (resultCode == Activity.RESULT_OK && requestCode == 6 && data != null) {
            val feed = data.getParcelableExtra<FeedModel>("feed")
            adapter?.updateFeed(feed)
        }
    }

    fun shareWithLoginCheck(feedVo: FeedModel) {
        // shareFeed runs as the callback that requireLogin is given. The `!!` throws if the
        // fragment is not attached.
        LoginUtil.getInstance().requireLogin(activity!!, { shareFeed(feedVo._id) })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
