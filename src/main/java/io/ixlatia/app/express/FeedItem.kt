/*
 * Renders one feed entry as a row in a FlexibleAdapter list, grouped under a DateTitleItem header,
 * by filling an ItemExpressBinding with the entry's text, images, source, like and hate counts and
 * up to two comments. bindViewHolder copies the FeedModel into the holder's binding on every bind.
 * FeedViewHolder wires its click listeners once, in init, and each listener reads binding.model
 * when tapped, so it acts on whichever feed the recycled row shows now. Like and hate taps write
 * the server's reply back into the shared FeedModel, so a later bind shows the new counts. Image
 * taps store on-screen bounds in the ImageModels before opening the preview with that same list.
 */
package io.ixlatia.app.express

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jaeger.ninegridimageview.NineGridImageViewAdapter
import com.previewlibrary.GPreviewBuilder
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.viewholders.FlexibleViewHolder
import io.ixlatia.app.R
import io.ixlatia.app.databinding.ItemExpressBinding
import io.ixlatia.app.image.ImageLoader
import io.ixlatia.app.model.FeedCommentModel
import io.ixlatia.app.model.FeedModel
import io.ixlatia.app.model.ImageModel
import io.ixlatia.app.model.LikeModel
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.utils.CollectionUtils
import io.ixlatia.app.utils.DensityUtils
import io.ixlatia.app.utils.DeviceUtils
import io.ixlatia.app.utils.showToast
import java.util.Collections

class FeedItem(val feed: FeedModel, header: DateTitleItem) : AbstractSectionableItem<FeedItem.FeedViewHolder, DateTitleItem>(header) {

    private var expanded = false

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): FeedViewHolder {
        return FeedViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: FeedViewHolder, position: Int, payloads: List<Any?>?) {
        // binding.position gets one of two values, 9999 or 5, picked from expanded;
        // ExpandClickListener flips between the same pair on the binding alone.
        holder.binding.position = if (expanded) 9999 else 5
        holder.binding.model = feed
        // The grid appears only for two or more images; exactly one goes to the single-image view
        // below, and null or empty images hide both.
        if (feed.images != null && feed.images.size > 1) {
            holder.binding.imagesView.visibility = VISIBLE
            holder.binding.imagesView.setImagesData(feed.images)
        } else {
            holder.binding.imagesView.visibility = GONE
        }
        //处理单张图
        if (feed.images != null && feed.images.size == 1) {
            holder.binding.imageSingleContainer.visibility = VISIBLE
            // The fixed width is 150dp turned into pixels, so its pixel value depends on screen
            // density.
            val imageWidth = with(DensityUtils.Companion) { dp2px(150) }
            // Keeps the image's aspect ratio at a fixed width of 150dp. For example, with a width
            // of 450px and an 800x400 image, the ratio is 2.0, so the height is 225px. An image of
            // unknown size (a zero side) gets a square.
            val imageHeight = if (feed.images[0].width > 0 && feed.images[0].height > 0) (imageWidth / (feed.images[0].width * 1.0 / feed.images[0].height)).toInt() else imageWidth
            holder.binding.imageSingleView.layoutParams = LinearLayout.LayoutParams(imageWidth, imageHeight)
            ImageLoader.load(Glide.with(holder.itemView.context).load(feed.images[0].fullUrl("400w")).asBitmap()).into(holder.binding.imageSingleView)
        } else {
            holder.binding.imageSingleContainer.visibility = GONE
        }

        //处理发布来源
        if (feed.sourceTitle != "") {
            holder.binding.sourceContainer.visibility = VISIBLE
            holder.binding.sourceTitle.text = feed.sourceTitle
            ImageLoader.load(Glide.with(holder.itemView.context).load(feed.sourceImage).asBitmap()).into(holder.binding.sourceImage)
        } else {
            holder.binding.sourceContainer.visibility = GONE
        }
        holder.binding.contentText.visibility = if (feed.content == "") GONE else VISIBLE
        // A null isRed, or any value but 1, gives the normal font colour; only 1 turns the text
        // red.
        if (feed.isRed == null || feed.isRed != 1) {
            holder.binding.contentText.setTextColor(holder.itemView.context.resources.getColor(R.color.colorFont))
        } else {
            holder.binding.contentText.setTextColor(holder.itemView.context.resources.getColor(R.color.colorRed))
        }
        holder.binding.likeButton.isSelected = feed.liked
        holder.binding.hateButton.isSelected = feed.hated
        // Counts show only when positive: with 3 likes the label gets the number 3 after it, and
        // with 0 it shows the bare label.
        holder.binding.expressLikesText.text = if (feed.likes > 0) String.format("利好 %d", feed.likes) else "利好"
        holder.binding.expressHatesText.text = if (feed.hates > 0) String.format("利空 %d", feed.hates) else "利空"
        holder.binding.commentTv.text = if (feed.comments > 0) String.format("%d", feed.comments) else "评论"
        // Three cases by comment count: more than two, exactly two and exactly one; a null or
        // empty list hides the whole comment block.
        if (!CollectionUtils.isEmpty(feed.commentList)) {
            // With more than two comments the list is sorted in place, which reorders the
            // FeedModel's own list, and the two with the most likes are shown. For likes 1, 5, 3
            // the order becomes 5, 3, 1, so the comments with 5 and 3 appear, plus the see-more
            // text.
            if (feed.commentList.size > 2) {
                holder.binding.commentLl.visibility = VISIBLE
                holder.binding.commentLlF.visibility = VISIBLE
                holder.binding.commentLlS.visibility = VISIBLE
                holder.binding.seeMoreText.visibility = VISIBLE
                //将评论列表根据like排序
                Collections.sort(feed.commentList, LikesComparator())
                bindComment(feed.commentList[0], holder.binding.commentNameTvF, holder.binding.commentContentTvF)
                bindComment(feed.commentList[1], holder.binding.commentNameTvS, holder.binding.commentContentTvS)
            } else if (feed.commentList.size > 1) {
                holder.binding.commentLl.visibility = VISIBLE
                holder.binding.commentLlF.visibility = VISIBLE
                holder.binding.commentLlS.visibility = VISIBLE
                holder.binding.seeMoreText.visibility = GONE
                bindComment(feed.commentList[0], holder.binding.commentNameTvF, holder.binding.commentContentTvF)
                bindComment(feed.commentList[1], holder.binding.commentNameTvS, holder.binding.commentContentTvS)
            } else {
                holder.binding.commentLl.visibility = VISIBLE
                holder.binding.commentLlF.visibility = VISIBLE
                holder.binding.commentLlS.visibility = GONE
                holder.binding.seeMoreText.visibility = GONE
                bindComment(feed.commentList[0], holder.binding.commentNameTvF, holder.binding.commentContentTvF)
            }
        } else {
            holder.binding.commentLl.visibility = GONE
        }
    }

    /**
     * A null comment leaves both views untouched, so a recycled row keeps the text it had before.
     */
    private fun bindComment(model: FeedCommentModel?, nameView: TextView, contentView: TextView) {
        if (model != null) {
            nameView.text = String.format("%s：", model.username)
            contentView.text = model.content
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_express
    }

    /**
     * Items are equal when their feeds share _id; header and all other feed fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is FeedItem) {
            other.feed._id == feed._id
        } else false
    }

    /**
     * Orders by likes, most first: for o1 with 2 likes and o2 with 7, the result is 5, so o1 sorts
     * after o2.
     */
    private class LikesComparator : Comparator<FeedCommentModel> {
        override fun compare(o1: FeedCommentModel, o2: FeedCommentModel): Int {
            return o2.likes - o1.likes
        }
    }

    class FeedViewHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {

        val rootView: View = view
        private val flexAdapter: FlexibleAdapter<out IFlexible<*>>
        val binding: ItemExpressBinding
        /**
         * Loaded once per holder and used by both the like and the hate add text.
         */
        private val likeAnimation: Animation

        /**
         * Throws if no model is bound. The add-text animation plays at once, and only if the feed
         * isn't liked yet, before the server answers. A failed request shows its message as a
         * toast and leaves the model unchanged.
         */
        fun onLikeClicked() {
            val model = binding.model!!

            if (!model.liked) {
                binding.likeAddText.startAnimation(likeAnimation)
            }
            ApiClient.INSTANCE.apiService.likeFeed(model._id, LikeModel.TYPE_DYNAMIC, DeviceUtils.getDeviceId())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribeWith(ApiSubscriber2({
                        // All four fields are overwritten, so the like and hate buttons both
                        // follow the server's state, not just the one that was tapped. The row is
                        // redrawn only while this holder still shows the feed.
                        model.likes = it.likes
                        model.liked = it.liked
                        model.hates = it.hates
                        model.hated = it.hated
                        // This is an identity check: if the holder was rebound to another feed
                        // while the request was running, its views are left alone, but the old
                        // model is still updated.
                        if (binding.model === model) {
                            binding.model = model
                            binding.likeButton.isSelected = model.liked
                            binding.hateButton.isSelected = model.hated
                            binding.expressLikesText.text = if (model.likes > 0) String.format("利好 %d", model.likes) else "利好"
                            binding.expressHatesText.text = if (model.hates > 0) String.format("利空 %d", model.hates) else "利空"
                        }
                    }) { rootView.context.showToast(it.message) })
        }

        /**
         * Mirrors onLikeClicked for the hate button: it animates only when not yet hated and takes
         * all four counts from the reply.
         */
        fun onHateClicked() {
            val model = binding.model!!

            if (!model.hated) {
                binding.hateAddText.startAnimation(likeAnimation)
            }
            ApiClient.INSTANCE.apiService.hateFeed(model._id, LikeModel.TYPE_DYNAMIC, DeviceUtils.getDeviceId())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribeWith(ApiSubscriber2({
                        model.likes = it.likes
                        model.liked = it.liked
                        model.hates = it.hates
                        model.hated = it.hated
                        if (binding.model === model) {
                            binding.model = model
                            binding.likeButton.isSelected = model.liked
                            binding.hateButton.isSelected = model.hated
                            binding.expressLikesText.text = if (model.likes > 0) String.format("利好 %d", model.likes) else "利好"
                            binding.expressHatesText.text = if (model.hates > 0) String.format("利空 %d", model.hates) else "利空"
                        }
                    }) { rootView.context.showToast(it.message) })
        }

        /**
         * Any position other than 5 becomes 5, and 5 becomes 9999; expanded in FeedItem is not
         * changed.
         */
        class ExpandClickListener(private val binding: ItemExpressBinding) : View.OnClickListener {

            override fun onClick(v: View) {
                binding.position = if (binding.position == 5) 9999 else 5
            }
        }

        /**
         * Feeds the nine-image grid, loading each cell with the "200m" form of the image URL.
         */
        class ImagePreviewAdapter(private val holder: FeedViewHolder) : NineGridImageViewAdapter<ImageModel>() {

            override fun onDisplayImage(context: Context, imageView: ImageView, image: ImageModel) {
                ImageLoader.load(Glide.with(context).load(image.fullUrl("200m")).asBitmap()).into(imageView)
            }

            /**
             * Bounds are recorded before the preview starts, which then opens at the tapped index
             * i over the whole list.
             */
            override fun onItemImageClick(context: Context, i: Int, imageList: List<ImageModel>) {
                holder.setImageBounds(imageList)
                GPreviewBuilder.from(context as Activity).setData(imageList).setCurrentIndex(i).setSingleFling(false).setDrag(false).setType(GPreviewBuilder.IndicatorType.Dot).start()
            }
        }

        /**
         * Sets bounds only on the first image, from the tapped view's visible rectangle, and opens
         * the preview at index 0. The view's context must be an Activity or the cast throws.
         */
        class ImageClickListener(private val binding: ItemExpressBinding) : View.OnClickListener {

            override fun onClick(v: View) {
                val rect = Rect()
                v.getGlobalVisibleRect(rect)
                val feed = binding.model!!
                val imageList = feed.images
                imageList[0].setBounds(rect)
                GPreviewBuilder.from(v.context as Activity).setData(imageList).setCurrentIndex(0).setSingleFling(false).setDrag(false).setType(GPreviewBuilder.IndicatorType.Dot).start()
            }
        }

        /**
         * Hands the tap to the holder's own onClick as a tap on sourceContainer, so the adapter's
         * click handling sees that view.
         */
        class FirstActionClickListener(private val binding: ItemExpressBinding, private val holder: FeedViewHolder) : View.OnClickListener {

            override fun onClick(v: View) {
                holder.onClick(binding.sourceContainer)
            }
        }

        /**
         * Same as FirstActionClickListener, but reports topLayout as the clicked view.
         */
        class SecondActionClickListener(private val binding: ItemExpressBinding, private val holder: FeedViewHolder) : View.OnClickListener {

            override fun onClick(v: View) {
                holder.onClick(binding.topLayout)
            }
        }

        /**
         * Pairs grid child i with imageList[i], so imageList needs at least as many entries as the
         * grid has children. A null child leaves its rectangle empty.
         */
        fun setImageBounds(imageList: List<ImageModel>) {
            for (i in 0 until binding.imagesView.childCount) {
                val imageView = binding.imagesView.getChildAt(i)
                val rect = Rect()
                imageView?.getGlobalVisibleRect(rect)
                imageList[i].setBounds(rect)
            }
        }

        /**
         * The binding is made once, and the listeners hold it instead of a model, so they stay
         * right across recycling; onLikeClicked and onHateClicked rely on binding.model being set
         * by bindViewHolder before any tap.
         */
        init {
            this.flexAdapter = adapter
            this.binding = ItemExpressBinding.bind(rootView)
            this.likeAnimation = AnimationUtils.loadAnimation(rootView.context, R.anim.add_alpha_anim)
            binding.imagesView.setAdapter(ImagePreviewAdapter(this))
            binding.imageSingleView.setOnClickListener(ImageClickListener(binding))
            binding.contentText.setOnClickListener(ExpandClickListener(binding))
            binding.likeButton.setOnClickListener { onLikeClicked() }
            binding.hateButton.setOnClickListener { onHateClicked() }
            binding.sourceContainer.setOnClickListener(FirstActionClickListener(binding, this))
            binding.topLayout.setOnClickListener(SecondActionClickListener(binding, this))

        }
    }
}
