/*
 * Shows one market discussion post with its comments, and lets the user like the post or a
 * comment, add a comment, and open a share dialog. The symbol and post sit in a header view added
 * to the comment adapter, and all widget fields are looked up from that header in initViews, so
 * they stay null until then. initListeners reads the post id and symbol from the intent and starts
 * the first loadFeed; each later refresh or new comment calls loadFeed again. bindFeed then
 * rewrites the header and the comment list. Likes and new comments send the changed post back as
 * the activity result, so the caller can update its own copy.
 */
package io.ixlatia.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jaeger.ninegridimageview.NineGridImageView
import com.previewlibrary.GPreviewBuilder
import com.xiniu.librefresh.layout.SmartRefreshLayout
import com.xiniu.librefresh.layout.api.RefreshLayout
import com.xiniu.librefresh.layout.listener.OnRefreshListener
import es.dmoral.toasty.Toasty
import io.ixlatia.app.R
import io.ixlatia.app.model.FeedCommentModel
import io.ixlatia.app.model.FeedModel
import io.ixlatia.app.model.ImageModel
import io.ixlatia.app.model.LikeModel
import io.ixlatia.app.model.ShareModel
import io.ixlatia.app.model.SymbolModel
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.ui.adapter.CommentAdapter
import io.ixlatia.app.ui.adapter.NineGridImageAdapter
import io.ixlatia.app.ui.widget.dialog.ShareDialog
import io.ixlatia.app.utils.BitmapUtils
import io.ixlatia.app.utils.CollectionUtils
import io.ixlatia.app.utils.DeviceUtils
import io.ixlatia.app.utils.DensityUtils
import io.ixlatia.app.utils.LoginUtil
import io.ixlatia.app.utils.dismissHud
import io.ixlatia.app.utils.showHud
import io.ixlatia.app.utils.showToast
import io.ixlatia.app.utils.glide.CircleCropTransformation

class MarketDiscussDetailActivity : BaseActivity() {

    /**
     * Post id from the intent; loadFeed does nothing while it is empty, and sendComment and the
     * share click use it with !!, so a null value throws there.
     */
    private var feedId: String? = null
    private var symbol: SymbolModel? = null
    /**
     * Latest post from the server, replaced by every bindFeed; likeFeed and sendComment change it
     * in place and return it as the result.
     */
    private var feed: FeedModel? = null

    private var commentAdapter: CommentAdapter? = null

    // header: symbol info
    private var symbolIcon: ImageView? = null
    private var symbolNameText: TextView? = null
    private var usdText: TextView? = null
    private var rmbText: TextView? = null

    // header: feed
    private var avatarImage: ImageView? = null
    private var userNameText: TextView? = null
    private var createTimeText: TextView? = null
    private var contentText: TextView? = null
    private var imagesView: NineGridImageView<ImageModel>? = null
    private var singleImageContainer: RelativeLayout? = null
    private var singleImage: ImageView? = null

    private var likeLayout: LinearLayout? = null
    private var likeImage: ImageView? = null
    private var likeNumText: TextView? = null
    private var commentLayout: LinearLayout? = null
    private var commentNumText: TextView? = null

    /**
     * Placeholder shown in the header when the post has no comments.
     */
    private var noCommentLayout: RelativeLayout? = null

    override fun initPage(savedInstanceState: Bundle?, tag: String) {
        setContentView(R.layout.activity_discuss_detail)
    }

    override fun initViews() {
        val titleTxt = findViewById<TextView>(R.id.txt_toolbar_title)
        titleTxt.text = getString(R.string.title_discuss_detail)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // Turning off change animations lets updateItem redraw a liked comment in place without a
        // crossfade.
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        commentAdapter = CommentAdapter(this)
        //add header
        val header = layoutInflater.inflate(R.layout.item_discuss_detail_header, null)
        symbolIcon = header?.findViewById<ImageView>(R.id.symbol_icon)
        symbolNameText = header?.findViewById<TextView>(R.id.symbol_name_tv)
        usdText = header?.findViewById<TextView>(R.id.usd_text)
        rmbText = header?.findViewById<TextView>(R.id.rmb_text)
        avatarImage = header?.findViewById<ImageView>(R.id.user_avatar_img)
        userNameText = header?.findViewById<TextView>(R.id.name_text)
        createTimeText = header?.findViewById<TextView>(R.id.create_time_text)
        contentText = header?.findViewById<TextView>(R.id.content_text)
        imagesView = header?.findViewById<NineGridImageView<ImageModel>>(R.id.images_view)
        singleImageContainer = header?.findViewById<RelativeLayout>(R.id.image_single_container)
        singleImage = header?.findViewById<ImageView>(R.id.image_single_view)
        likeLayout = header?.findViewById<LinearLayout>(R.id.like_ll)
        likeImage = header?.findViewById<ImageView>(R.id.like_img)
        likeNumText = header?.findViewById<TextView>(R.id.like_num_Tv)
        commentLayout = header?.findViewById<LinearLayout>(R.id.comment_ll)
        commentNumText = header?.findViewById<TextView>(R.id.comment_num_tv)
        noCommentLayout = header?.findViewById<RelativeLayout>(R.id.no_comment_view)
        // Every header view field above must be assigned before bindSymbol or bindFeed runs,
        // because those methods write to them through null-safe calls and would silently skip
        // missing views.
        commentAdapter?.addHeaderView(header)

        commentAdapter?.setListener(
            object : CommentAdapter.CommentActionListener {
                override fun onLike(commentModel: FeedCommentModel) {
                    likeComment(commentModel)
                }
            })

        recyclerView.adapter = commentAdapter

        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // Only pull-to-refresh is enabled; the whole comment list arrives with the post detail, so
        // there are no further pages to load.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadFeed()
            }
        })

        val sentTv = findViewById<TextView>(R.id.send_tv)
        sentTv.setOnClickListener {
            sendComment()
        }
    }

    override fun initListeners() {
        // Set first so that leaving without a like or a new comment reports RESULT_CANCELED to the
        // caller.
        setResult(Activity.RESULT_CANCELED)
        feedId = intent.getStringExtra("key_feed_id")
        symbol = intent.getParcelableExtra<SymbolModel>("key_market")
        bindSymbol()
        showHud(this)
        // The progress HUD shown here is dismissed in both callbacks of loadFeed.
        loadFeed()
    }

    private fun bindSymbol() {
        symbol?.let {
            // If the intent has no symbol, this block is skipped and the symbol rows keep their
            // layout defaults.
            Glide.with(this).load(BitmapUtils.INSTANCE.getImageUrl(it.icon)).bitmapTransform(CircleCropTransformation(this)).into(symbolIcon)
            symbolNameText?.text = String.format("%s (%s)", it.name, it.abbreviate)
            usdText?.text = getString(R.string.dollor_formate, it.usd_format)
            rmbText?.text = getString(R.string.rmb_formate, it.rmb_format)
        }
    }

    private fun loadFeed() {
        // An empty or null id sends no request, so neither callback runs to end the refresh.
        if (!TextUtils.isEmpty(feedId)) {
            val subscription = ApiClient.INSTANCE.apiService.getFeedDetail(feedId!!)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<FeedModel>({
                    dismissHud()
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    // initImages runs before bindFeed because bindFeed reads the images list to
                    // choose between the grid and the single-image view.
                    it.initImages()
                    bindFeed(it)
                }, {
                    dismissHud()
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    showToast(it.message)
                }))
            addSubscription(subscription)
        }
    }

    fun requestShare(feedId: String) {
        // The share request runs only through requireLogin, which gets shareFeed as its callback.
        LoginUtil.getInstance().requireLogin(this, {shareFeed(feedId)})
    }

    private fun shareFeed(_id: String) {
        val subscription = ApiClient.INSTANCE.apiService.getFeedShareInfo(_id)
            .compose(RxSchedulers.applySchedulers())
            .subscribeWith(ApiSubscriber2<ShareModel>({ data ->
                val dialog = ShareDialog.newInstance(_id, data, ShareDialog.TYPE_FEED)
                dialog.show(supportFragmentManager)
            }, { err ->
                showToast(err.message)
            }))
        addSubscription(subscription)
    }

    private fun likeComment(commentModel: FeedCommentModel) {
        // A comment like goes through the same likeFeed endpoint as a post like, using
        // TYPE_COMMENT and the device id.
        val subscription = ApiClient.INSTANCE.apiService.likeFeed(commentModel._id, LikeModel.TYPE_COMMENT, DeviceUtils.getDeviceId())
            .compose(RxSchedulers.applySchedulers())
            .subscribeWith(ApiSubscriber2<LikeModel>({
                // The server's count and liked flag are copied onto the shown model before the row
                // is redrawn, so the row displays what the server returned.
                commentModel.likes = it.likes
                commentModel.liked = it.liked
                commentAdapter?.updateItem(commentModel)
            }, {
                showToast(it.message)
            }))
        addSubscription(subscription)
    }

    private fun likeFeed() {
        feed?.let {
            // Does nothing while no post has loaded; the header click listener that calls this is
            // set only in bindFeed.
            val subscription = ApiClient.INSTANCE.apiService.likeFeed(it._id, LikeModel.TYPE_DYNAMIC, DeviceUtils.getDeviceId())
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<LikeModel>({
                    feed?.likes = it.likes
                    feed?.liked = it.liked
                    // The icon and count use the selected state to show whether the post is liked.
                    likeImage?.isSelected = feed!!.liked
                    likeNumText?.isSelected = feed!!.liked
                    likeNumText?.text = "" + feed!!.likes

                    val intent = Intent()
                    intent.putExtra("feed", feed)
                    // Each successful like replaces the activity result with the updated post, so
                    // the last like wins.
                    setResult(Activity.RESULT_OK, intent)
                }, {
                    showToast(it.message)
                }))
            addSubscription(subscription)
        }
    }

    private fun sendComment() {
        val commentInputText = findViewById<EditText>(R.id.discuss_comment_input)
        // Leading and trailing whitespace is trimmed, so input made only of spaces counts as empty
        // and sends nothing.
        val content = commentInputText.text.trim().toString()
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空")
            return
        }

        showHud(this)
        val subscription = ApiClient.INSTANCE.apiService.commentFeed(feedId!!, content)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<FeedCommentModel>({
                     dismissHud()
                     commentInputText!!.text.clear()
                     Toasty.success(this, "评论成功").show()
                     // Reloads the post so the new comment shows up in the list.
                     loadFeed()
                    
                     // Increments the count on the feed object sent back to the caller. The detail
                     // request started above replaces feed when it returns; with no feed loaded
                     // yet there is nothing to send back.
                     feed?.let {
                         val intent = Intent()
                         it.comments++
                         intent.putExtra("feed", it)
                         setResult(Activity.RESULT_OK, intent)
                     }
                 }, {
                     dismissHud()
                     Toasty.error(this, it.message).show()
                 }))
        addSubscription(subscription)
    }

    /**
     * A null result leaves the header unchanged.
     */
    private fun bindFeed(result: FeedModel?) {
        result?.let {
            feed = it
            // useravatar is read with !!, so a post with no avatar throws here.
            Glide.with(this).load(BitmapUtils.INSTANCE.getImageUrl(it.useravatar!!))
                .bitmapTransform(CircleCropTransformation(this))
                .placeholder(R.drawable.default_avatar_round)
                .error(R.drawable.default_avatar_round)
                .into(avatarImage)
            userNameText?.text = it.username
            createTimeText?.text = it.formateTime
            contentText?.text = it.content
            val images = it.images
            // Three layouts: more than one image uses the nine-grid, exactly one uses the sized
            // single view, and null or none hides both. For example, 3 images go to the grid and 1
            // goes to the single view.
            if (images != null && images.size > 1) {
                imagesView?.visibility = View.VISIBLE
                singleImageContainer?.visibility = View.GONE
                // A new adapter is set on every bind, built from the grid view itself.
                imagesView?.run { setAdapter(NineGridImageAdapter(this)) }
                imagesView?.setImagesData(images)
            } else if (!CollectionUtils.isEmpty(images)) {
                imagesView?.visibility = View.GONE
                singleImageContainer?.visibility = View.VISIBLE

                val image = images!![0]
                image?.run {
                    // The single image always gets a fixed 150dp width; only its height depends on
                    // the image.
                    val imgWidth = (DensityUtils.Companion).dp2px(150)
                    // Height keeps the image's aspect ratio against a fixed 150dp width. For
                    // example, at a density of 3 the width is 450px, and an 800x400 image (ratio
                    // 2.0) gets a height of 225px. An image of unknown size (a zero side) gets a
                    // square.
                    val imgHeight = if (this.width > 0 && this.height > 0) (imgWidth / (this.width * 1.0/this.height)).toInt() else imgWidth
                    // These changes to the container's own layout params set its size before Glide
                    // loads the bitmap into it.
                    singleImageContainer?.layoutParams!!.width = imgWidth
                    singleImageContainer?.layoutParams!!.height = imgHeight

                    Glide.with(this@MarketDiscussDetailActivity)
                        .load(this.fullUrl())
                        .asBitmap()
                        .into(singleImage)
                    singleImageContainer?.setOnClickListener {
                        val srcRect = Rect()
                        singleImage?.getGlobalVisibleRect(srcRect)
                        // Stores the thumbnail's current on-screen rectangle on the image model
                        // right before the preview opens, so the value matches where the thumbnail
                        // is at that moment.
                        image.bounds = srcRect
                        GPreviewBuilder.from(this@MarketDiscussDetailActivity)
                            .setData(images)
                            .setCurrentIndex(0)
                            .setSingleFling(false)
                            .setDrag(false)
                            .setType(GPreviewBuilder.IndicatorType.Dot)
                            .start()
                    }
                }
            } else {
                imagesView?.visibility = View.GONE
                singleImageContainer?.visibility = View.GONE
            }
            likeImage?.isSelected = it.liked
            likeNumText?.run{
                isSelected = it.liked
                text = "" + it.likes
            }
            // Listeners are set again on each bind, which replaces the earlier ones rather than
            // adding more.
            likeLayout?.setOnClickListener { likeFeed() }
            // Clicking the comment-count area calls requestShare with the activity's post id.
            commentLayout?.setOnClickListener { requestShare(feedId!!) }
            commentNumText?.text = String.format("评论%d", it.comments)
            // With no comments only the placeholder is shown, and setData is not called, so the
            // adapter keeps the list it already has.
            if(CollectionUtils.isEmpty(it.commentList)) {
                noCommentLayout?.visibility = View.VISIBLE
            } else {
                noCommentLayout?.visibility = View.GONE
                commentAdapter?.run { setData(it.commentList) }
            }
        }
    }
}
