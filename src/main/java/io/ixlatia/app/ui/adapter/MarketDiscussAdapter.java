/*
 * Binds market discussion posts into item_market_detail_discuss rows. Each row shows a circular
 * avatar, name, formatted time, text, images as a nine-grid or one sized picture that opens the
 * full-screen preview, and like and comment counts. Every tap goes to the FeedActionListener set
 * through setActionListener, and nothing here changes a post. The owner pushes results back
 * through updateFeed, which copies the new like and comment values onto the matching row and
 * redraws it.
 */
package io.ixlatia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaeger.ninegridimageview.NineGridImageView;

import com.previewlibrary.GPreviewBuilder;
import io.ixlatia.app.R;
import io.ixlatia.app.model.FeedModel;
import io.ixlatia.app.model.ImageModel;
import io.ixlatia.app.utils.BitmapUtils;
import io.ixlatia.app.utils.CollectionUtils;
import io.ixlatia.app.utils.DensityUtils;
import io.ixlatia.app.utils.glide.CircleCropTransformation;

/**
 * Extends BaseHeaderFooterAdapter, which holds the data list that both convert and updateFeed
 * read.
 */
public class MarketDiscussAdapter extends BaseHeaderFooterAdapter<FeedModel> {

    /**
     * Stays null until setActionListener is called. Each click handler reads it at tap time.
     */
    private FeedActionListener listener;

    public MarketDiscussAdapter(Context context) {
        super(context);
    }

    /**
     * 更新帖子点赞
     */
    public void updateFeed(FeedModel feedModel) {
        // A null model is ignored. Only the first item with the same id is updated, and only its
        // like count, liked flag and comment count are copied.
        if (feedModel != null) {
            for (int i = 0; i < data.size(); i++) {
                FeedModel item = data.get(i);
                if (item.get_id().equals(feedModel.get_id())) {
                    item.setLikes(feedModel.getLikes());
                    item.setLiked(feedModel.getLiked());
                    item.setComments(feedModel.getComments());
                    // Notifies position i, which is the item's index within data.
                    notifyItemChanged(i);
                    break;
                }
            }
        }

    }

    /**
     * Replaces any earlier listener. Rows that are already bound use the new one on their next
     * tap, because the handlers read the field.
     */
    public void setActionListener(FeedActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every view type uses the same layout.
        return R.layout.item_market_detail_discuss;
    }

    @Override
    public void convert(ItemViewHolder holder, int position, FeedModel feedModel) {
        LinearLayout itemLl = (LinearLayout) holder.findView(R.id.item_ll);
        ImageView avatarIv = (ImageView) holder.findView(R.id.user_avatar_img);
        TextView nameTv = (TextView) holder.findView(R.id.name_text);
        TextView timeTv = (TextView) holder.findView(R.id.create_time_text);
        TextView contentTv = (TextView) holder.findView(R.id.content_text);
        NineGridImageView imagesView = (NineGridImageView) holder.findView(R.id.images_view);
        RelativeLayout singleContainer = (RelativeLayout) holder.findView(R.id.image_single_container);
        ImageView singleIv = (ImageView) holder.findView(R.id.image_single_view);
        LinearLayout likeLayout = (LinearLayout) holder.findView(R.id.like_ll);
        ImageView likeImg = (ImageView) holder.findView(R.id.like_img);
        TextView likeTv = (TextView) holder.findView(R.id.like_num_Tv);
        LinearLayout commentLayout = (LinearLayout) holder.findView(R.id.comment_ll);
        TextView commentTv = (TextView) holder.findView(R.id.comment_num_tv);
        LinearLayout moreLayout = (LinearLayout) holder.findView(R.id.action_ll);

        // The avatar path goes through BitmapUtils.getImageUrl before loading. It is cropped to a
        // circle, and the round default avatar shows while loading and on failure.
        Glide
                .with(context)
                .load(BitmapUtils.INSTANCE.getImageUrl(feedModel.getUseravatar()))
                .transform(new CircleCropTransformation(context))
                .placeholder(R.drawable.default_avatar_round)
                .error(R.drawable.default_avatar_round)
                .into(avatarIv);

        nameTv.setText(feedModel.getUsername());
        // The time text comes ready-made from the model's getFormateTime.
        timeTv.setText(feedModel.getFormateTime());
        contentTv.setText(feedModel.getContent());

        // Two or more images use the grid, exactly one uses the sized single container, and null
        // or empty hides both. Visibility is set in every branch because holders are reused for
        // other feeds.
        if (feedModel.getImages() != null && feedModel.getImages().size() > 1) {
            imagesView.setVisibility(View.VISIBLE);
            singleContainer.setVisibility(View.GONE);
            // A new grid adapter is attached on each bind before the image list is set.
            imagesView.setAdapter(new NineGridImageAdapter(imagesView));
            imagesView.setImagesData(feedModel.getImages());
        } else if (!CollectionUtils.isEmpty(feedModel.getImages())) {
            imagesView.setVisibility(View.GONE);
            singleContainer.setVisibility(View.VISIBLE);
            final ImageModel image = feedModel.getImages().get(0);
            if (image != null) {
                // The container is 150dp wide and its height follows the image's aspect ratio: a
                // 600x300 image gives ratio 2.0, so the height is half the width. An image of
                // unknown size (a zero side) gets a square box.
                int imageWidth = DensityUtils.Companion.dp2px(150);
                double ratio = image.getWidth() > 0 && image.getHeight() > 0 ? image.getWidth() * 1.0 / image.getHeight() : 1;
                // The height is truncated to an int. A width of 300 with a 3:4 image gives a ratio
                // of 0.75 and a height of 400, while a ratio of 1.6 gives 187.5, which becomes
                // 187.
                int imageHeight = (int) (imageWidth / ratio);

                // The cast requires the container's parent in the layout to be a LinearLayout. The
                // params object is changed in place.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)singleContainer.getLayoutParams();
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;

                // The tag remembers the URL last requested for this reused container, so rebinding
                // the same image starts no new load. A different URL, or no tag yet, loads again.
                if (singleContainer.getTag() == null || !singleContainer.getTag().equals(image.fullUrl())) {
                    singleContainer.setTag(image.fullUrl());
                    Glide
                            .with(context)
                            .load(image.fullUrl())
                            .placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.image_errorholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(singleIv);
                }
                // Context must be an Activity here or the cast throws on click. The image's
                // on-screen bounds are stored on its ImageModel just before the preview opens.
                singleContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Rect bounds = new Rect();
                        // Reads the screen coordinates of the visible part of the single image at
                        // click time, so they match where the row sits now.
                        singleIv.getGlobalVisibleRect(bounds);
                        image.setBounds(bounds);
                        // The post's image list goes to the preview from index 0 with a dot
                        // indicator. In this branch that list holds only this one image.
                        GPreviewBuilder.from((Activity) context)
                                .setData(feedModel.getImages())
                                .setCurrentIndex(0)
                                .setSingleFling(false)
                                .setDrag(false)
                                .setType(GPreviewBuilder.IndicatorType.Dot)
                                .start();
                    }
                });
            }
        } else {
            imagesView.setVisibility(View.GONE);
            singleContainer.setVisibility(View.GONE);
        }
        // Counts and liked state are set on every bind so a reused holder never shows another
        // feed's values.
        commentTv.setText(String.valueOf(feedModel.getComments()));
        // Both the icon and the count take the liked flag as their selected state.
        likeImg.setSelected(feedModel.getLiked());
        likeTv.setSelected(feedModel.getLiked());
        likeTv.setText(String.valueOf(feedModel.getLikes()));

        // Listeners are recreated on each bind so they capture this row's model. The listener
        // field is read at click time. Clicks do nothing while it is null, and a listener set
        // later is picked up.
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLikeClick(feedModel);
                }
            }
        });

        // The more area only reports onMoreClick. What it offers is up to the listener.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(feedModel);
                }
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(feedModel);
                }
            }
        });

        itemLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(feedModel);
                }
            }
        });
    }

    /**
     * Each callback receives the model bound to the row that was tapped.
     */
    public interface FeedActionListener {
        /**
         * Fired from the like area whether or not the post is already liked. The handler does not
         * check getLiked, so the listener receives both cases.
         */
        public void onLikeClick(FeedModel feedModel);

        public void onCommentClick(FeedModel feedModel);

        public void onMoreClick(FeedModel feedModel);

        /**
         * Fired by taps on the row outside its clickable areas.
         */
        public void onItemClick(FeedModel feedModel);
    }

}
