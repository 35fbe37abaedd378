/*
 * Shows the detail page for one feed item: a header with its text, images, like/hate counts and
 * share button, above a scrolling list of its comments, with a bottom bar for posting a new
 * comment. The feed id and label mode arrive in the launching intent. loadFeed fetches the item,
 * and bindFeed fills the header and hands the comment list to CommentAdapter; pull-to-refresh runs
 * loadFeed again. Like and hate responses update the shared feed field in place and redraw only
 * the counts, and the updated feed is put into the activity result under "feed". A keyboard
 * listener swaps the input bar and share bar and is removed in onDestroy.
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
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jaeger.ninegridimageview.NineGridImageView
import com.previewlibrary.GPreviewBuilder
import com.xiniu.librefresh.layout.SmartRefreshLayout
import com.xiniu.librefresh.layout.listener.OnRefreshListener
import es.dmoral.toasty.Toasty
import io.ixlatia.app.R
import io.ixlatia.app.model.FeedCommentModel
import io.ixlatia.app.model.FeedModel
import io.ixlatia.app.model.ImageModel
import io.ixlatia.app.model.LikeModel
import io.ixlatia.app.model.ShareModel
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.ui.adapter.CommentAdapter
import io.ixlatia.app.ui.adapter.NineGridImageAdapter
import io.ixlatia.app.ui.widget.dialog.ShareDialog
import io.ixlatia.app.utils.DeviceUtils
import io.ixlatia.app.utils.DensityUtils
import io.ixlatia.app.utils.LayoutUtils
import io.ixlatia.app.utils.LoginUtil
import io.ixlatia.app.utils.CollectionUtils
import io.ixlatia.app.utils.dismissHud
import io.ixlatia.app.utils.showHud
import io.ixlatia.app.utils.showToast
import mehdi.sakout.fancybuttons.FancyButton

/**
 * Acts as the click listener for the comment, share and submit views registered in initViews;
 * onClick dispatches on the view id.
 */
class DisclosureDetailActivity : BaseActivity(), View.OnClickListener {
    private var shareButton: LinearLayout? = null

    private var commentTv: TextView? = null

    private var commentNumTv: TextView? = null

    private var commentListContainer: RelativeLayout? = null

    /**
     * Created on first use by loadAddAlphaAnim and then reused by both the like and hate labels.
     */
    private var addAlphaAnim: Animation? = null

    /**
     * Read from the intent in initListeners. An empty or null id makes loadFeed and
     * shareFeedWithPermission do nothing.
     */
    private var feedId: String? = null
    /**
     * Latest copy returned by getFeedDetail. The like and hate handlers change its fields in
     * place, and it is the object put into the result intent.
     */
    private var feed: FeedModel? = null
    private var adapter: CommentAdapter? = null

    /**
     * These header views stay null until initViews finds them in the inflated header; the safe
     * calls in bindFeed skip any that are still null.
     */
    private var contentText: TextView? = null
    private var imagesView: NineGridImageView<ImageModel>? = null
    private var imageSingleContainer: RelativeLayout? = null
    private var imageSingleView: ImageView? = null
    private var sourceContainer: LinearLayout? = null
    private var sourceTitleView: TextView? = null
    private var sourceImageView: ImageView? = null
    private var likeButton: LinearLayout? = null
    private var likeAddTv: TextView? = null
    private var feedLikesTv: TextView? = null
    private var hateButton: LinearLayout? = null
    private var hateAddTv: TextView? = null
    private var feedHatesTv: TextView? = null
    /**
     * Chooses the label pair in bindFeed and bindFeedCounts: modeLike (1) gives 利好/利空, any other
     * value gives 哈哈/呵呵.
     */
    private var fromType = 1

    override fun initPage(savedInstanceState: Bundle?, tag: String) {
        setContentView(R.layout.activity_disclosure_detail)
    }

    override fun initViews() {
        (findViewById(R.id.txt_toolbar_title) as TextView).setText(R.string.tilte_disclosure_detail)

        (findViewById(R.id.recycler_view) as RecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        (findViewById(R.id.recycler_view) as RecyclerView)
                .itemAnimator
                .let { it as SimpleItemAnimator }
                .supportsChangeAnimations = false

        // The header layout is added to the adapter, so the feed body scrolls together with the
        // comments rather than staying fixed above them.
        adapter = CommentAdapter(this)
        val headerView = layoutInflater.inflate(R.layout.item_disclosure_detail_top, null)
        contentText = headerView?.findViewById(R.id.content_text) as TextView?
        imagesView = headerView?.findViewById(R.id.images_view) as NineGridImageView<ImageModel>?
        imageSingleContainer = headerView?.findViewById(R.id.image_single_container) as RelativeLayout?
        imageSingleView = headerView?.findViewById(R.id.image_single_view) as ImageView?
        sourceContainer = headerView?.findViewById(R.id.source_container) as LinearLayout?
        sourceTitleView = headerView?.findViewById(R.id.source_title_view) as TextView?
        sourceImageView = headerView?.findViewById(R.id.source_image_view) as ImageView?
        likeButton = headerView?.findViewById(R.id.like_button) as LinearLayout?
        likeAddTv = headerView?.findViewById(R.id.like_add_tv) as TextView?
        feedLikesTv = headerView?.findViewById(R.id.feed_likes_tv) as TextView?
        hateButton = headerView?.findViewById(R.id.hate_button) as LinearLayout?
        hateAddTv = headerView?.findViewById(R.id.hate_add_tv) as TextView?
        feedHatesTv = headerView?.findViewById(R.id.feed_hates_tv) as TextView?
        shareButton = headerView?.findViewById(R.id.btn_requester_share) as LinearLayout?
        commentTv = headerView?.findViewById(R.id.comment_tv) as TextView?
        commentNumTv = headerView?.findViewById(R.id.comment_num_tv) as TextView?
        commentListContainer = headerView?.findViewById(R.id.comment_list_container) as RelativeLayout?

        adapter?.addHeaderView(headerView)
        // Routes like taps on a comment row to likeComment, which redraws just that comment
        // through updateItem.
        adapter?.setListener(object: CommentAdapter.CommentActionListener{
            override fun onLike(commentModel: FeedCommentModel) {
                likeComment(commentModel)
            }
        })
        (findViewById(R.id.recycler_view) as RecyclerView).adapter = adapter
        (findViewById(R.id.refresh_layout) as SmartRefreshLayout).setEnableLoadMore(false)
        (findViewById(R.id.refresh_layout) as SmartRefreshLayout)
                .setOnRefreshListener(OnRefreshListener {
                    // Uses the default shouldSetResult = false, so a pull-to-refresh reloads the
                    // page without writing an activity result. Load-more is switched off above
                    // because every comment arrives with the detail response.
                    loadFeed()
                })

        //add listener
        (findViewById(R.id.comment_button) as LinearLayout).setOnClickListener(this@DisclosureDetailActivity)
        (findViewById(R.id.share_button) as LinearLayout).setOnClickListener(this@DisclosureDetailActivity)
        (findViewById(R.id.btn_submit) as FancyButton).setOnClickListener(this@DisclosureDetailActivity)

        // Shows the input bar and hides the share bar while the keyboard is open, and reverses
        // this when it closes; showInput opens the keyboard, so the input bar appears only after a
        // comment tap.
        LayoutUtils.addKeyboardListener(this, object: LayoutUtils.OnKeyboardChangeListener {
            override fun onKeyboardChanged(keyboardHeight: Int, isShow: Boolean) {
                if (isShow) {
                    (findViewById(R.id.input_bar) as LinearLayout).visibility = View.VISIBLE
                    (findViewById(R.id.share_ll) as LinearLayout).visibility = View.GONE
                } else {
                    (findViewById(R.id.input_bar) as LinearLayout).visibility = View.GONE
                    (findViewById(R.id.share_ll) as LinearLayout).visibility = View.VISIBLE
                }
            }
        })
    }

    override fun initListeners() {
        // Without "key_feed_id", loadFeed makes no request. A missing "from_type" falls
        // back to modeLike.
        feedId = intent.getStringExtra("key_feed_id")
        fromType = intent.getIntExtra("from_type", Companion.modeLike)

        // The request is asynchronous, so the hud shown on the next line is dismissed later by
        // loadFeed's success or error callback.
        loadFeed()
        showHud(this)
    }

    /**
     * shouldSetResult is true only when called from sendComment, so the caller gets the refreshed
     * feed with the new comment after a post. Both callbacks dismiss the hud and end the refresh
     * animation, whichever way the request ends.
     */
    private fun loadFeed(shouldSetResult: Boolean = false) {
        if (TextUtils.isEmpty(feedId).not()) {
            addSubscription(ApiClient.INSTANCE.apiService
                    .getFeedDetail(feedId!!)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribeWith(ApiSubscriber2<FeedModel>(
                            { feedModel ->
                                dismissHud()
                                (findViewById(R.id.refresh_layout) as SmartRefreshLayout).finishRefresh()
                                feed = feedModel
                                feed?.let {
                                    // initImages runs before bindFeed, which reads c.images to
                                    // choose the image layout.
                                    it.initImages()
                                    bindFeed(it)
                                    if (shouldSetResult) {
                                        val result = Intent()
                                        result.putExtra("feed", feed)

                                        setResult(Activity.RESULT_OK, result)
                                    }
                                }
                            },
                            { errorResponse ->
                                dismissHud()
                                (findViewById(R.id.refresh_layout) as SmartRefreshLayout).finishRefresh()
                                showToast(this@DisclosureDetailActivity, errorResponse.message)
                            })))
        }
    }

    /**
     * Sends the comment's own id with LikeModel.TYPE_COMMENT. The returned likes and liked values
     * are copied onto the same model object the adapter holds, then updateItem redraws that row.
     */
    private fun likeComment(commentModel: FeedCommentModel) {
        addSubscription(ApiClient.INSTANCE.apiService.likeFeed(commentModel._id, LikeModel.TYPE_COMMENT, DeviceUtils.getDeviceId())
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<LikeModel>(
                        {
                            commentModel.likes = it.likes
                            commentModel.liked = it.liked
                            adapter?.updateItem(commentModel)
                        },
                        {
                            showToast(this@DisclosureDetailActivity, it.message)
                        }
                )))
    }


    /**
     * Fills every header view from the feed and sets fresh click listeners on each call, so a
     * refresh replaces the listeners that captured the previous model. The images choose one of
     * three layouts: more than one image uses the nine-grid, exactly one uses the sized single
     * view, and none hides both. For example, 3 images go to the grid and 1 image goes to the
     * single view.
     */
    private fun bindFeed(c: FeedModel) {
        contentText?.setText(c.content)

        if (c.images != null && c.images.size > 1) {
            imagesView?.visibility = View.VISIBLE
            imageSingleContainer?.visibility = View.GONE
            imagesView?.setAdapter(NineGridImageAdapter(imagesView))
            imagesView?.setImagesData(c.images)
        } else if(CollectionUtils.hasValue(c.images)) {
            imagesView?.visibility = View.GONE
            imageSingleContainer?.visibility = View.VISIBLE
            var image = c.images[0]
            image?.let {
                // The width is fixed at 150dp and the height follows the image's aspect ratio. For
                // example, if dp2px(150) is 450 and the image is 800x400, the ratio is 2.0 and the
                // height is 225. The fractional part is dropped before assignment. An image of
                // unknown size (a zero side) gets a square.
                var width = (DensityUtils.Companion).dp2px(150)
                var height = if (it.width > 0 && it.height > 0) width/(it.width * 1.0 / it.height) else width * 1.0
                height = height.toInt().toDouble()
                imageSingleContainer?.layoutParams!!.width = width
                imageSingleContainer?.layoutParams!!.height = height.toInt()
                // The image is loaded as a bitmap into imageSingleView, whose container was just
                // sized above.
                Glide.with(this).load(image.fullUrl()).asBitmap().into(imageSingleView)

                imageSingleContainer?.setOnClickListener {
                    // The thumbnail's on-screen rectangle is stored on the image model before the
                    // preview starts, so the preview can open from where the thumbnail sits.
                    val rect = Rect()
                    imageSingleView?.getGlobalVisibleRect(rect)
                    image.setBounds(rect)

                    // The full image list is passed and the preview starts at index 0, which in
                    // this branch is the only image.
                    GPreviewBuilder.from(this)
                            //传入图片列表
                            .setData(c.images)
                            //传入起始位置
                            .setCurrentIndex(0)
                            .setSingleFling(false)
                            .setDrag(false)
                            .setType(GPreviewBuilder.IndicatorType.Dot)
                            .start()
                }
            }
        } else{
            imagesView?.visibility = View.GONE
            imageSingleContainer?.visibility = View.GONE
        }

        // The selected state marks whether this device has already liked or hated the item.
        likeButton?.setSelected(c.liked)
        hateButton?.setSelected(c.hated)

        if (fromType == Companion.modeLike) {
            feedLikesTv?.text = if (c.likes > 0) String.format("利好 %d", c.likes) else "利好"
            feedHatesTv?.text = if (c.hates > 0) String.format("利空 %d", c.hates) else "利空"
        } else {
            feedLikesTv?.text = if (c.likes > 0) String.format("哈哈 %d", c.likes) else "哈哈"
            feedHatesTv?.text = if (c.hates > 0) String.format("呵呵 %d", c.hates) else "呵呵"
        }

        // c is the same object as the feed field, so likeFeed's updates to liked show up here on
        // later taps. The animation plays only when the item is not yet liked, but the request is
        // sent on every tap.
        likeButton?.setOnClickListener {
            if (c.liked.not()) {
                likeAddTv?.startAnimation(loadAddAlphaAnim())
            }
            likeFeed(c._id)
        }

        hateButton?.setOnClickListener{
            if (c.hated.not()) {
                hateAddTv?.startAnimation(loadAddAlphaAnim())
            }
            hateFeed(c._id)
        }

        shareButton?.setOnClickListener{
            shareFeedWithPermission(feedId)
        }

        // commentTv shows the bare count or the word 评论 when the count is 0, while commentNumTv
        // always includes the number, for example 评论0.
        if (c.comments > 0)
            commentTv?.text = c.comments.toString() + ""
        else
            commentTv?.text = "评论"
        commentNumTv?.text = String.format("评论%d", c.comments)

        // The comment list container is hidden when there are no comments, but the adapter is
        // still given the list so that rows from an earlier load are replaced.
        if (CollectionUtils.hasValue(c.commentList)) {
            commentListContainer?.visibility = View.VISIBLE
        } else {
            commentListContainer?.visibility = View.GONE
        }
        adapter?.setData(c.commentList)
    }

    /**
     * Repeats only the count part of bindFeed, so like and hate responses redraw the buttons and
     * labels without rebinding the images or the comment list.
     */
    private fun bindFeedCounts(model: FeedModel) {
        likeButton?.setSelected(model.liked)
        hateButton?.setSelected(model.hated)

        if (fromType == Companion.modeLike) {
            feedLikesTv?.text = if (model.likes > 0) String.format("利好 %d", model.likes) else "利好"
            feedHatesTv?.text = if (model.hates > 0) String.format("利空 %d", model.hates) else "利空"
        } else {
            feedLikesTv?.text = if (model.likes > 0) String.format("哈哈 %d", model.likes) else "哈哈"
            feedHatesTv?.text = if (model.hates > 0) String.format("呵呵 %d", model.hates) else "呵呵"
        }
    }

    /**
     * Sends the feed id with type 1 and the device id. Both the like and the hate fields are
     * copied from the response, so the two buttons match what the server returns. The result is
     * set on every success, so the caller gets the new counts even if the page is closed right
     * away.
     */
    private fun likeFeed(feed: String) {
        addSubscription(ApiClient.INSTANCE.apiService.likeFeed(feed, 1, DeviceUtils.getDeviceId())
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<LikeModel>(
                        {
                            this.feed?.likes = it.likes
                            this.feed?.liked = it.liked

                            this.feed?.hates = it.hates
                            this.feed?.hated = it.hated
                            this.feed?.let { bindFeedCounts(it) }

                            val result = Intent()
                            result.putExtra("feed", this.feed)
                            setResult(Activity.RESULT_OK, result)
                        },
                        {
                            showToast(this@DisclosureDetailActivity, it.message)
                        }
                )))
    }

    /**
     * Works the same way as likeFeed but calls hateFeed; the response has the same LikeModel shape
     * and is applied to both pairs of fields.
     */
    private fun hateFeed(feed: String) {
        addSubscription(ApiClient.INSTANCE.apiService.hateFeed(feed, 1, DeviceUtils.getDeviceId())
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<LikeModel>(
                        {
                            this.feed?.likes = it.likes
                            this.feed?.liked = it.liked

                            this.feed?.hates = it.hates
                            this.feed?.hated = it.hated
                            this.feed?.let { bindFeedCounts(it) }

                            val result = Intent()
                            result.putExtra("feed", this.feed)
                            setResult(Activity.RESULT_OK, result)
                        },
                        {
                            showToast(this@DisclosureDetailActivity, it.message)
                        }
                )))
    }

    //share related
    fun shareFeedWithPermission(feedId: String?) {
        // The share runs inside requireLogin. The empty check keeps a missing id from reaching
        // the share-info request.
        LoginUtil.getInstance().requireLogin(this, {
            // The check runs inside the requireLogin callback, so an empty id is caught only after
            // the login step.
            if (TextUtils.isEmpty(feedId).not()) {
                feedId?.let { shareFeed(it) }
            }
        })
    }

    /**
     * Fetches the share data for the feed and then opens a ShareDialog of type TYPE_FEED with it.
     * A failed request only shows a toast.
     */
    private fun shareFeed(feedId: String) {
        addSubscription(ApiClient.INSTANCE.apiService.getFeedShareInfo(feedId)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<ShareModel>(
                        { data ->
                            ShareDialog.newInstance(feedId, data, ShareDialog.TYPE_FEED).show(supportFragmentManager)
                        },
                        { err ->
                            showToast(this@DisclosureDetailActivity, err.message)
                        }
                )))
    }

    /**
     * The animation is loaded once and cached in addAlphaAnim; later calls return the same
     * instance.
     */
    private fun loadAddAlphaAnim(): Animation? {
        if (addAlphaAnim == null)
            addAlphaAnim = AnimationUtils.loadAnimation(this, R.anim.add_alpha_anim)

        return addAlphaAnim
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Opens the keyboard on the input field; the keyboard listener then shows the input
            // bar.
            R.id.comment_button -> showInput()
            R.id.btn_submit -> sendComment()
            R.id.share_button -> {
                shareFeedWithPermission(feedId)
            }
        }
    }

    private fun showInput() {
        LayoutUtils.showSoftInput(this, findViewById(R.id.input_text) as EditText)
    }

    /**
     * The text is trimmed first, so input made only of spaces, such as "  ", becomes "" and is
     * rejected with an error toast. On success the field is cleared and the feed is reloaded with
     * shouldSetResult = true so the new comment count reaches the caller.
     */
    fun sendComment() {
        val content = (findViewById(R.id.input_text) as EditText).text.toString().trim()
        if (content == "") {
            Toasty.error(this, "内容不能为空").show()
        } else {
            showHud(this)
            addSubscription(ApiClient.INSTANCE.apiService.commentFeed(feedId!!, content)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribeWith(ApiSubscriber2<FeedCommentModel>(
                            {
                                dismissHud()
                                (findViewById(R.id.input_text) as EditText).text.clear()
                                Toasty.success(this, "评论成功").show()
                                loadFeed(true)
                            },
                            {
                                dismissHud()
                                Toasty.error(this, it.message).show()
                            })))
        }
    }

    override fun onDestroy() {
        // Removes the keyboard listener added in initViews before the activity is torn down.
        LayoutUtils.removeKeyboardListener(this)
        super.onDestroy()
    }

    /**
     * modeLike is 1 and modeHate is 2. The named constants below copy one of these two values when
     * the companion is initialised, so callers can pass one of them as "from_type".
     */
    companion object {
        var modeLike = 1
        var modeHate = 2
        // "from_type" values by source: express (快讯) items get the 利好/利空 labels, disclosures 哈哈/呵呵
        val FROM_TYPE_EXPRESS = modeLike
        /**
         * The default and like aliases take modeLike, the same as the express value; the push and
         * feed aliases that follow take modeHate.
         */
        val fromTypeDefault = modeLike
        val fromTypeLike = modeLike
        val fromType = modeHate
        val fromTypePush = modeHate
        val fromTypeFeed = modeHate
    }

}
