/*
 * Renders one review in a FlexibleAdapter list and lets the user vote it useful or not useful.
 * ReviewItem holds the DynamicModel and an expanded flag, and bindViewHolder copies both into the
 * data-bound row. The ViewHolder wires its click listeners once, in init. Vote taps pass like() or
 * hate() to LoginUtil's requireLogin as a callback. Those methods write the server's reply into
 * the same DynamicModel the item holds, so later binds show the new counts.
 */
package io.ixlatia.app.express

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import com.bumptech.glide.Glide
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.viewholders.FlexibleViewHolder
import io.ixlatia.app.R
import io.ixlatia.app.databinding.ItemReviewBinding
import io.ixlatia.app.model.DynamicModel
import io.ixlatia.app.model.LikeModel
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.ErrorResponse
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.utils.BitmapUtils
import io.ixlatia.app.utils.DeviceUtils
import io.ixlatia.app.utils.LoginUtil
import io.ixlatia.app.utils.glide.CircleCropTransformation
import io.ixlatia.app.utils.showToast

class ReviewItem(feed: DynamicModel) : AbstractFlexibleItem<ReviewItem.ViewHolder>() {

    /**
     * Only the holder's vote callbacks change this object, and they change its fields in place
     * rather than replacing it.
     */
    var feed: DynamicModel = feed
        private set

    /**
     * Written by the holder's content-text click handler, which nested-class access allows. It
     * survives view recycling because it lives on the item, not the view.
     */
    private var expanded = false

    override fun getLayoutRes(): Int {
        return R.layout.item_review
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        val context = holder.itemView.context
        // Collapsed reviews show 5 lines, expanded ones are effectively unlimited
        holder.binding.maxLines = if (expanded) 9999 else 5
        holder.binding.model = feed
        // An empty or null content hides the text view entirely instead of leaving a blank gap.
        holder.binding.contentText.visibility = if (TextUtils.isEmpty(feed.content)) View.GONE else View.VISIBLE
        holder.binding.likeButton.isSelected = feed.liked
        // A review with name "Foo" and abbreviate "F" shows "Foo (F)".
        holder.binding.bitNameText.text = String.format("%s (%s)", feed.name, feed.abbreviate)
        // One decimal place, so a point of 7 shows as "7.0 分".
        holder.binding.pointText.text = String.format("%.1f 分", feed.point)
        // The avatar falls back to default_avatar both while loading and when the load fails.
        Glide.with(context)
                .load(BitmapUtils.INSTANCE.getImageUrl(feed.useravatar))
                .bitmapTransform(CircleCropTransformation(context))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(holder.binding.avatar)
        Glide.with(context)
                .load(BitmapUtils.INSTANCE.getImageUrl(feed.icon))
                .transform(CircleCropTransformation(context))
                .into(holder.binding.biticonImg)

        holder.binding.likeButton.isSelected = feed.liked
        holder.binding.hateButton.isSelected = feed.hated
        // The count appears only when positive: likes 3 gives "有用 3", while likes 0 gives the bare
        // label.
        holder.binding.feedLikesText.text = if (feed.likes > 0) String.format("有用 %d", feed.likes) else "有用"
        holder.binding.feedHatesText.text = if (feed.hates > 0) String.format("无用 %d", feed.hates) else "无用"
    }

    /**
     * Items compare equal by _id alone, so two items for the same review match even when their
     * vote counts differ.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ReviewItem) {
            (other.feed)._id == (this.feed)._id
        } else false
    }

    class ViewHolder(
            val view: View,
            private val adapter: FlexibleAdapter<out IFlexible<*>>
    ) : FlexibleViewHolder(view, adapter) {

        val binding: ItemReviewBinding = ItemReviewBinding.bind(view)
        /**
         * Loaded once per holder and shared by the like and hate animations.
         */
        private val alphaAnim = AnimationUtils.loadAnimation(view.context, R.anim.add_alpha_anim)

        init {

            binding.likeButton.setOnClickListener {
                // The view's context is cast to Activity, so a row inflated with any other context
                // throws here on click.
                LoginUtil.getInstance().requireLogin(view.context as Activity, {
                    like()
                })
            }

            binding.hateButton.setOnClickListener {
                LoginUtil.getInstance().requireLogin(view.context as Activity, {
                    hate()
                })
            }

            binding.footerLayout.setOnClickListener {
                // Footer taps go through FlexibleViewHolder.onClick, the same path as a tap on the
                // row itself.
                onClick(binding.footerLayout)
            }

            // Toggles the review text between collapsed and expanded
            binding.contentText.setOnClickListener {
                // From 5 lines the text goes to 9999, and from anything else back to 5. The flag
                // then follows whichever value was set.
                binding.maxLines = if (binding.maxLines == 5) 9999 else 5
                // Kept on the item, so a rebind after scrolling shows the same state.
                (adapter.getItem(adapterPosition) as? ReviewItem)?.expanded = binding.maxLines != 5
            }
        }

        fun like() {
            // binding.model is set in bindViewHolder, so this throws if clicked before a bind. The
            // callback updates this captured feed instance, which is the object the item holds,
            // and redraws the row only while the holder still shows it.
            val feed = binding.model!!
            // The animation plays only when turning a like on, and it starts before the server
            // replies.
            if (!feed.liked) {
                binding.likeAddText.startAnimation(alphaAnim)
            }
            ApiClient.INSTANCE.apiService
                    .likeSymbol(feed._id, DeviceUtils.getDeviceId())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(ApiSubscriber2({ like: LikeModel ->
                        feed.likes = like.likes
                        // The reply carries both counters and both flags, so all four are
                        // overwritten, not just the like side.
                        feed.liked = like.liked
                        feed.hates = like.hates
                        feed.hated = like.hated
                        // A holder rebound to another review in the meantime keeps that review.
                        if (binding.model === feed) {
                            // Setting the same object again makes the generated binding
                            // re-evaluate its layout expressions, which read the fields changed
                            // above.
                            binding.model = feed
                            binding.likeButton.isSelected = feed.liked
                            binding.hateButton.isSelected = feed.hated
                            binding.feedLikesText.text = if (feed.likes > 0) String.format("有用 %d", feed.likes) else "有用"
                            binding.feedHatesText.text = if (feed.hates > 0) String.format("无用 %d", feed.hates) else "无用"
                        }
                    }, { error: ErrorResponse ->
                        showToast(view.context, error.message)
                    }))
        }

        fun hate() {
            // Works the same way as like(), but calls hateSymbol and animates hateAddText. It has
            // the same requirement that the row was bound first.
            val feed = binding.model!!
            // The animation plays only when turning a hate on.
            if (!feed.hated) {
                binding.hateAddText.startAnimation(alphaAnim)
            }
            ApiClient.INSTANCE.apiService
                    .hateSymbol(feed._id, DeviceUtils.getDeviceId())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(ApiSubscriber2({ like: LikeModel ->

                        feed.likes = like.likes
                        feed.liked = like.liked
                        feed.hates = like.hates
                        // The reply again replaces all four vote values on the shared model.
                        feed.hated = like.hated
                        // A holder rebound to another review in the meantime keeps that review.
                        if (binding.model === feed) {
                            // Reassigned for the same reason as in like(): the binding must
                            // re-read the updated fields.
                            binding.model = feed
                            binding.likeButton.isSelected = feed.liked
                            binding.hateButton.isSelected = feed.hated
                            binding.feedLikesText.text = if (feed.likes > 0) String.format("有用 %d", feed.likes) else "有用"
                            binding.feedHatesText.text = if (feed.hates > 0) String.format("无用 %d", feed.hates) else "无用"
                        }
                    }, { error: ErrorResponse ->
                        showToast(view.context, error.message)
                    }))
        }
    }
}
