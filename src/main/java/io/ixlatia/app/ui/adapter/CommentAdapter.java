/*
 * Shows feed comments below the base adapter's headers, one row per comment with avatar, name,
 * time, text and a like control. convert fills each row and forwards like taps to a
 * CommentActionListener set through setListener. When the caller has new counts, it passes them to
 * updateItem, which copies them onto the matching stored comment and redraws. If no listener is
 * set, like taps are ignored.
 */
package io.ixlatia.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.ixlatia.app.R;
import io.ixlatia.app.model.FeedCommentModel;
import io.ixlatia.app.utils.BitmapUtils;
import io.ixlatia.app.utils.glide.CircleCropTransformation;

public class CommentAdapter extends BaseHeaderFooterAdapter<FeedCommentModel> {
    private CommentActionListener listener;

    public CommentAdapter(Context context) {
        super(context);
    }

    /**
     * Finds the stored comment by id and copies only the like and hate counts and flags onto it,
     * leaving other fields unchanged. It stops at the first match, and an update whose id matches
     * nothing changes nothing.
     */
    public void updateItem(FeedCommentModel update) {
        if (update != null) {
            for (int i = 0; i < data.size(); i++) {
                FeedCommentModel item = data.get(i);
                if (item.get_id().equals(update.get_id())) {
                    item.setLikes(update.getLikes());
                    item.setLiked(update.getLiked());
                    item.setHates(update.getHates());
                    item.setHated(update.getHated());
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ItemViewHolder holder, int position, final FeedCommentModel data) {
        ImageView avatarImage = (ImageView) holder.findView(R.id.user_avatar_img);
        TextView nameText = (TextView) holder.findView(R.id.name_text);
        TextView createTimeText = (TextView) holder.findView(R.id.create_time_text);
        TextView contentText = (TextView) holder.findView(R.id.content_text);
        LinearLayout likeLayout = (LinearLayout) holder.findView(R.id.like_ll);
        ImageView likeImage = (ImageView) holder.findView(R.id.like_img);
        TextView likeNumText = (TextView) holder.findView(R.id.like_num_Tv);
        TextView lineText = (TextView) holder.findView(R.id.line_tv);

        Glide.with(context)
                .load(BitmapUtils.INSTANCE.getImageUrl(data.getUseravatar()))
                .transform(new CircleCropTransformation(context))
                .placeholder(R.drawable.default_avatar_round)
                .error(R.drawable.default_avatar_round)
                .into(avatarImage);
        nameText.setText(data.getUsername());
        createTimeText.setText(data.getHumanTime());
        contentText.setText(data.getContent());
        // The container, icon and count all take the liked flag, so any selected-state styling on
        // the three views switches together.
        likeLayout.setSelected(data.getLiked());
        likeImage.setSelected(data.getLiked());
        likeNumText.setSelected(data.getLiked());
        likeNumText.setText(String.valueOf(data.getLikes()));
        // The tap only reports the comment; the row itself changes only after the caller passes
        // new counts to updateItem.
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLike(data);
                }
            }
        });
        // Here position is the data index, so the divider is hidden only under the last comment;
        // with 5 comments, index 4 has no line.
        lineText.setVisibility(position == getDataCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_discuss_detail;
    }

    public interface CommentActionListener {
        void onLike(FeedCommentModel comment);
    }
}
