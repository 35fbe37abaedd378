/*
 * Shows rated comments below the base adapter's headers. Each row has an avatar, name, text, time,
 * star rating, and useful, useless and reply buttons. convert fills a row and wires its buttons to
 * a SymbolCommentActionListener, playing a shared fade animation on the like or hate marker when
 * the comment is not already liked or hated. Count changes come back through updateItem, which
 * patches the stored comment and redraws only its row. Tapping the text toggles between a
 * five-line and an expanded view.
 */
package io.ixlatia.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import io.ixlatia.app.R;
import io.ixlatia.app.model.SymbolCommentModel;
import io.ixlatia.app.utils.BitmapUtils;
import io.ixlatia.app.utils.glide.CircleCropTransformation;

public class SymbolCommentAdapter extends BaseHeaderFooterAdapter<SymbolCommentModel> {
    private SymbolCommentActionListener listener;
    /**
     * Loaded once in the constructor and shared by the like and hate markers of every row.
     */
    private Animation animation;

    public SymbolCommentAdapter(Context context) {
        super(context);
        animation = AnimationUtils.loadAnimation(context, R.anim.add_alpha_anim);
    }

    /**
     * Matches by id and copies only the like and hate counts and flags, then redraws just the
     * matched row. An update whose id matches nothing changes nothing.
     */
    public void updateItem(SymbolCommentModel update) {
        if (update != null) {
            for (int i = 0; i < data.size(); i++) {
                SymbolCommentModel item = data.get(i);
                if (item.get_id().equals(update.get_id())) {
                    item.setLikes(update.getLikes());
                    item.setLiked(update.getLiked());
                    item.setHates(update.getHates());
                    item.setHated(update.getHated());
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public void setListener(SymbolCommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(final ItemViewHolder holder, final int position, final SymbolCommentModel comment) {
        ImageView userImage = (ImageView) holder.findView(R.id.user_img);
        TextView userNameText = (TextView) holder.findView(R.id.name_text);
        final TextView contentText = (TextView) holder.findView(R.id.content_text);
        TextView timeText = (TextView) holder.findView(R.id.time_text);
        SimpleRatingBar ratingBar = (SimpleRatingBar) holder.findView(R.id.rating_bar);

        final LinearLayout likeButton = (LinearLayout) holder.findView(R.id.like_button);
        final TextView likeAddText = (TextView) holder.findView(R.id.like_add_tv);
        final TextView likesText = (TextView) holder.findView(R.id.feed_likes_tv);

        final LinearLayout hateButton = (LinearLayout) holder.findView(R.id.hate_button);
        final TextView hateAddText = (TextView) holder.findView(R.id.hate_add_tv);
        final TextView hatesText = (TextView) holder.findView(R.id.feed_hates_tv);

        final LinearLayout commentButton = (LinearLayout) holder.findView(R.id.comment_button);

        // A null comment leaves the recycled row's views as they were and attaches no click
        // listeners.
        if (comment != null) {
            Glide.with(context)
                    .load(BitmapUtils.INSTANCE.getImageUrl(comment.getUseravatar()))
                    .transform(new CircleCropTransformation(context))
                    .placeholder(R.drawable.default_avatar_round)
                    .error(R.drawable.default_avatar_round)
                    .into(userImage);
            userNameText.setText(comment.getUsername());
            contentText.setText(comment.getContent());
            timeText.setText(comment.getHumanTime());
            // The point value is halved for the bar; for example, a point of 7 shows 3.5 stars.
            ratingBar.setRating(comment.getPoint() / 2.0f);

            likeButton.setSelected(comment.getLiked());
            hateButton.setSelected(comment.getHated());

            // The count is appended only when it is positive: 3 likes show the label followed by
            // 3, while zero likes show the label alone.
            likesText.setText(comment.getLikes() > 0 ? String.format("有用 %d", comment.getLikes()) : "有用");
            hatesText.setText(comment.getHates() > 0 ? String.format("无用 %d", comment.getHates()) : "无用");

            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches between 5 lines and 999, which acts as no practical limit, and any
                    // limit other than 5 collapses to 5. convert never resets maxLines, so the
                    // chosen limit survives the rebind that follows.
                    if (contentText.getMaxLines() == 5) {
                        contentText.setMaxLines(999);
                    } else {
                        contentText.setMaxLines(5);
                    }
                    notifyItemChanged(position);
                }
            });

            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The animation plays only when the tap would add a like, judged by the flag
                    // before the listener acts, and the listener is called either way. The hate
                    // button below follows the same rule with its own flag.
                    if (!comment.getLiked()) {
                        likeAddText.startAnimation(animation);
                    }
                    if (listener != null) {
                        listener.onLike(comment);
                    }
                }
            });

            hateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!comment.getHated()) {
                        hateAddText.startAnimation(animation);
                    }
                    if (listener != null) {
                        listener.onHate(comment);
                    }
                }
            });

            // Reply taps only hand the comment to the listener; no row state changes here.
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onComment(comment);
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_market_detail_comment;
    }

    public interface SymbolCommentActionListener {
        void onLike(SymbolCommentModel comment);

        void onHate(SymbolCommentModel comment);

        void onComment(SymbolCommentModel comment);
    }
}
