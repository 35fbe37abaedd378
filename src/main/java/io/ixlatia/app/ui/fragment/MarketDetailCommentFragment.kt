/*
 * Shows a paged list of comments for one market symbol passed in through the fragment arguments,
 * and lets the user like, hate or share a comment. newInstance stores the symbol under
 * "key_market", and initData reads it back and requests the first page. Each load-more pull from
 * the refresh layout requests the next page through the same loadSymbolDetail, which appends the
 * results to SymbolCommentAdapter. The adapter's listener routes row actions into network calls
 * gated by a login check, and like and hate responses are written back into the comment, redrawn,
 * and handed to the host activity as its result. The page counter is the paging state shared
 * between loads.
 */
package io.ixlatia.app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import com.xiniu.librefresh.layout.api.RefreshLayout
import com.xiniu.librefresh.layout.listener.OnLoadMoreListener
import io.ixlatia.app.R
import io.ixlatia.app.model.LikeModel
import io.ixlatia.app.model.ShareModel
import io.ixlatia.app.model.SymbolCommentModel
import io.ixlatia.app.model.SymbolModel
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.ui.adapter.SymbolCommentAdapter
import io.ixlatia.app.ui.widget.dialog.ShareDialog
import io.ixlatia.app.utils.CollectionUtils
import io.ixlatia.app.utils.DeviceUtils
import io.ixlatia.app.utils.LoginUtil
import io.ixlatia.app.utils.dismissHud
import io.ixlatia.app.utils.showToast
import kotlinx.android.synthetic.main.fragement_market_detail_comment.*

class MarketDetailCommentFragment:BaseFragment() {
    private var symbolModel:SymbolModel ?= null
    private var adapter:SymbolCommentAdapter ?= null
    // page is the next page to request. It starts at 1 and advances only when a response carries
    // comments, so a failed or empty load leaves it in place and the next pull asks for the same
    // page again.
    private var page = 1
    private var pageSize = 20
    companion object Factory {
        /**
         * The symbol must travel in the arguments bundle because initData reads it from there; a
         * fragment created without it has no symbol and never loads.
         */
        fun newInstance(symbol:SymbolModel):MarketDetailCommentFragment{
            val fragment =  MarketDetailCommentFragment()
            val bundle = Bundle()
            bundle.putParcelable("key_market",symbol)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragement_market_detail_comment
    }

    override fun initViews() {
        recycler_view.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter = SymbolCommentAdapter(this.activity)
        adapter!!.setListener(object :SymbolCommentAdapter.SymbolCommentActionListener{
            override fun onLike(symbolComment: SymbolCommentModel?) {
                // likeComment runs only if requireLogin invokes the callback; a null comment
                // is ignored.
                LoginUtil.getInstance().requireLogin(this@MarketDetailCommentFragment.activity!!, {
                    if (symbolComment != null) {
                        likeComment(symbolComment)
                    }
                })
            }

            override fun onHate(symbolComment: SymbolCommentModel?) {
                LoginUtil.getInstance().requireLogin(this@MarketDetailCommentFragment.activity!!, {
                    if (symbolComment != null) {
                        hateComment(symbolComment)
                    }
                })
            }

            // The comment action opens the share flow rather than a comment editor, and
            // shareComment applies the login check itself.
            override fun onComment(symbolComment: SymbolCommentModel?) {
                if (symbolComment != null) {
                    shareComment(symbolComment)
                }
            }

        })
        recycler_view.adapter = adapter
        // Only pull-up load-more is enabled and there is no pull-to-refresh, so the list only
        // grows while this fragment instance lives.
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.setOnLoadMoreListener(object: OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                loadSymbolDetail()
            }
        })
    }

    override fun initData() {
        // If the bundle lacks the symbol, this stays null and loadSymbolDetail silently does
        // nothing.
        symbolModel = arguments?.getParcelable("key_market")
        loadSymbolDetail()
    }

    fun shareComment(symbolComment: SymbolCommentModel){
        LoginUtil.getInstance().requireLogin(this@MarketDetailCommentFragment.activity!!, {
            // The comment's _id is passed as the dynamic id, so the share info and dialog are
            // built for that comment.
            this@MarketDetailCommentFragment.fetchDynamicShareInfo(symbolComment._id)
        })
    }
    private fun showShareDialog(dynamicId: String, shareModel: ShareModel) {
        // The dialog is shown through childFragmentManager, so it is attached to this fragment
        // rather than to the activity.
        ShareDialog.newInstance(dynamicId, shareModel, ShareDialog.TYPE_DYNAMIC).show(childFragmentManager)
    }

    private fun fetchDynamicShareInfo(dynamicId: String) {
        ApiClient.INSTANCE.apiService
                .getDynamicShareInfo(dynamicId)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<ShareModel>({
                    showShareDialog(dynamicId, it)
                }, { err ->
                    showToast(this.activity, err.message)
                }))
                .run { addSubscription(this) }
    }
    private fun loadSymbolDetail(){
        if (symbolModel != null){
            ApiClient.INSTANCE.apiService
                    .getSymbolDetail(symbolModel!!._id,page,pageSize)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribeWith(ApiSubscriber2<SymbolModel>({
                        dismissHud()
                        refresh_layout.finishRefresh()
                        refresh_layout?.finishLoadMore()
                        // a full page means more comments may follow
                        if (!CollectionUtils.isEmpty(it.commentList) && it.commentList.size >= pageSize){
                            refresh_layout.setNoMoreData(false)
                        }else{
                            refresh_layout.setNoMoreData(true)
                        }

                        if (!CollectionUtils.isEmpty(it.commentList)){
                            page += 1
                            adapter?.addData(it.commentList)
                        }
                        // This is tested after the increment above, so page is still 1 only when
                        // no page has ever returned comments. An empty first response shows
                        // empty_rl, while an empty later page hides it and keeps the loaded list.
                        if (CollectionUtils.isEmpty(it.commentList) && page == 1){
                            empty_rl.visibility = View.VISIBLE
                        }else{
                            empty_rl.visibility = View.GONE
                        }

                    },{

                        // The page is not advanced on error, so pulling again retries the same
                        // page.
                        dismissHud()
                        refresh_layout.finishRefresh()
                        refresh_layout.finishLoadMore()
                        showToast(this.activity, it.message)
                    }))
                    .run { addSubscription(this) }
        }
    }

    private fun likeComment(symbolCommentModel: SymbolCommentModel) {
        ApiClient.INSTANCE.apiService
                .likeSymbol(symbolCommentModel._id, DeviceUtils.getDeviceId())
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<LikeModel>({
                    // The server's counts and flags replace the local ones on the comment object
                    // passed in, so the row shows the server's state rather than a local toggle.
                    symbolCommentModel.likes = it.likes
                    symbolCommentModel.liked = it.liked
                    symbolCommentModel.hates = it.hates
                    symbolCommentModel.hated = it.hated
                    adapter?.updateItem(symbolCommentModel)
                    // Each successful vote replaces the activity's pending result with the latest
                    // state of this comment under "market_comment", which the caller receives when
                    // the activity finishes.
                    val intent = Intent()
                    intent.putExtra("market_comment",symbolCommentModel)
                    this.activity?.setResult(Activity.RESULT_OK,intent)
                }, {
                    showToast(this.activity, it.message)
                }))
                .run { addSubscription(this) }
    }

    // This mirrors likeComment but calls hateSymbol, then writes back the same four fields from
    // the LikeModel response and sets the same activity result.
    private fun hateComment(symbolCommentModel: SymbolCommentModel) {
        ApiClient.INSTANCE.apiService
                .hateSymbol(symbolCommentModel._id, DeviceUtils.getDeviceId())
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<LikeModel>({
                    symbolCommentModel.likes = it.likes
                    symbolCommentModel.liked = it.liked
                    symbolCommentModel.hates = it.hates
                    symbolCommentModel.hated = it.hated
                    adapter?.updateItem(symbolCommentModel)
                    val intent = Intent()
                    intent.putExtra("market_comment",symbolCommentModel)
                    this.activity?.setResult(Activity.RESULT_OK,intent)
                }, {
                    showToast(this.activity, it.message)
                }))
                .run { addSubscription(this) }
    }
}
