/*
 * Binds feed posts into item_disclosure_list rows. Each row has text that expands on tap, images
 * shown as a nine-grid or as one sized picture that opens the full-screen preview, an optional
 * source row, like and hate counts, and a comment button. convert rebuilds every listener on each
 * bind so that each one captures the row's model, and the listener field is read only at click
 * time. Like and hate state is never flipped here: the owner handles the callback and pushes the
 * server's result back through updateItem, which redraws that one row.
 */
package io.ixlatia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import io.ixlatia.app.utils.CollectionUtils;
import io.ixlatia.app.utils.DensityUtils;

/**
 * Feed list adapter. Taps are forwarded to the FeedActionListener when one is set.
 */
public class DisclosureAdapter extends BaseHeaderFooterAdapter<FeedModel> {
    /**
     * This may stay null. Every click checks it at tap time, so a listener set after rows are
     * bound still takes effect.
     */
    private FeedActionListener listener;
    /**
     * Loaded once from add_alpha_anim in the constructor, then started on the small add text of
     * either button.
     */
    private Animation animation;

    public DisclosureAdapter(Context context) {
        super(context);
        // One Animation instance is shared by every like and hate button.
        animation = AnimationUtils.loadAnimation(context, R.anim.add_alpha_anim);
    }

    /**
     * Copies like and hate state from the update onto the first item with the same id. The adapter
     * never changes this state itself; results arrive through here.
     */
    public void updateItem(FeedModel update) {
        if (update != null) {
            // A linear scan over data by id. When nothing matches, nothing is changed or redrawn.
            for (int i = 0; i < data.size(); i++) {
                FeedModel item = data.get(i);
                if (item.get_id().equals(update.get_id())) {
                    item.setLikes(update.getLikes());
                    item.setLiked(update.getLiked());
                    item.setHated(update.getHated());
                    item.setHates(update.getHates());
                    // Data indexes do not count header rows, so the header count is added to get
                    // the adapter position. For example, data index 2 with one header redraws
                    // position 3.
                    notifyItemChanged(i + getHeaderCount());
                    break;
                }
            }
        }
    }

    public FeedActionListener getListener() {
        return listener;
    }

    public void setListener(FeedActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ItemViewHolder holder, int position, final FeedModel model) {
        // The views are looked up again on every bind, then filled from the model.
        final LinearLayout itemLayout = (LinearLayout) holder.findView(R.id.item_ll);
        final TextView contentText = (TextView) holder.findView(R.id.content_text);
        final NineGridImageView imagesView = (NineGridImageView) holder.findView(R.id.images_view);
        final RelativeLayout imageSingleContainer = (RelativeLayout) holder.findView(R.id.image_single_container);
        final ImageView imageSingleView = (ImageView) holder.findView(R.id.image_single_view);

        final LinearLayout sourceContainer = (LinearLayout) holder.findView(R.id.source_container);
        final ImageView sourceImageView = (ImageView) holder.findView(R.id.source_image_view);
        final TextView sourceTitleView = (TextView) holder.findView(R.id.source_title_view);

        final LinearLayout likeButton = (LinearLayout) holder.findView(R.id.like_button);
        final TextView likeAddText = (TextView) holder.findView(R.id.like_add_tv);
        final TextView likesText = (TextView) holder.findView(R.id.feed_likes_tv);

        final LinearLayout hateButton = (LinearLayout) holder.findView(R.id.hate_button);
        final TextView hateAddText = (TextView) holder.findView(R.id.hate_add_tv);
        final TextView hatesText = (TextView) holder.findView(R.id.feed_hates_tv);

        final LinearLayout commentButton = (LinearLayout) holder.findView(R.id.comment_button);

        // A null model leaves the recycled views, including their click listeners, as the previous
        // bind left them.
        if (model != null) {
            contentText.setText(model.getContent());
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between 5 lines and 999 lines. Any limit of 5 or fewer expands.
                    contentText.setMaxLines(contentText.getMaxLines() <= 5 ? 999 : 5);
                }
            });

            // Two or more images use the grid, exactly one uses the sized single view, and none or
            // null hides both.
            if (model.getImages() != null && model.getImages().size() > 1) {
                imagesView.setVisibility(View.VISIBLE);
                imageSingleContainer.setVisibility(View.GONE);
                // A fresh grid adapter is set on each bind before the images are handed to the
                // grid.
                imagesView.setAdapter(new NineGridImageAdapter(imagesView));
                imagesView.setImagesData(model.getImages());
            } else if (!CollectionUtils.isEmpty(model.getImages())) {
                imagesView.setVisibility(View.GONE);
                imageSingleContainer.setVisibility(View.VISIBLE);

                // Only the first image is used in this branch, because the size checks have
                // already shown the list holds exactly one.
                final ImageModel image = model.getImages().get(0);
                if (image != null) {
                    // Width comes from DensityUtils.Companion.dp2px(150) and height follows the
                    // aspect ratio. If that width is 300 and the image is 1200 by 800, the ratio
                    // is 1.5 and the height is 200.
                    int imgWidth = DensityUtils.Companion.dp2px(150);
                    // An image of unknown size (a zero side) gets a square box.
                    double aspectRatio = image.getWidth() > 0 && image.getHeight() > 0 ? image.getWidth() * 1.0 / image.getHeight() : 1;
                    // The cast truncates toward zero. A width of 300 with a ratio of 0.7 gives
                    // 428.57, so the height is 428.
                    int imgHeight = (int) (imgWidth / aspectRatio);
                    // The params are changed in place. The cast holds only while the container's
                    // parent is a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageSingleContainer.getLayoutParams();
                    layoutParams.width = imgWidth;
                    layoutParams.height = imgHeight;
                    // The tag holds the URL last requested for this recycled container, so
                    // rebinding the same image does not start another load.
                    if (imageSingleContainer.getTag() == null || !imageSingleContainer.getTag().equals(image.fullUrl())) {
                        imageSingleContainer.setTag(image.fullUrl());
                        Glide.with(context)
                                .load(image.fullUrl())
                                .placeholder(R.drawable.image_placeholder)
                                .error(R.drawable.image_errorholder)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageSingleView);
                    }
                    imageSingleContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The model receives the image's on-screen rectangle before the GPreviewBuilder
                            // chain runs.
                            Rect bounds = new Rect();
                            // Fills bounds with the visible area of the view in screen
                            // coordinates. If the view is partly scrolled off, only the part that
                            // shows is measured.
                            imageSingleView.getGlobalVisibleRect(bounds);
                            // The bounds are stored on the same model object that setData below
                            // passes to the preview.
                            image.setBounds(bounds);
                            // The context must be an Activity, or this cast throws
                            // ClassCastException on tap.
                            GPreviewBuilder.from((Activity) context)
                                    .setData(model.getImages())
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
                imageSingleContainer.setVisibility(View.GONE);
            }

            // The source row appears only when the title is non-empty.
            if (!TextUtils.isEmpty(model.getSourceTitle())) {
                sourceContainer.setVisibility(View.VISIBLE);
                sourceTitleView.setText(model.getSourceTitle());
                // The source image is loaded without a tag check, so every bind requests it again.
                Glide.with(context)
                        .load(model.getSourceImage())
                        .into(sourceImageView);

                // Listeners are set again on every bind so each one captures the model currently
                // shown.
                sourceContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSourceClick(model);
                        }
                    }
                });
            } else {
                sourceContainer.setVisibility(View.GONE);
            }

            // The selected state mirrors the model's liked flag. How a selected button looks is
            // left to the layout's resources.
            likeButton.setSelected(model.getLiked());
            // The count is shown only when positive; zero or below shows the bare label.
            likesText.setText(model.getLikes() > 0 ? String.format("哈哈 %d", model.getLikes()) : "哈哈");

            hateButton.setSelected(model.getHated());
            // Hates follow the same rule as likes: 3 hates read 呵呵 3, and zero reads just 呵呵.
            hatesText.setText(model.getHates() > 0 ? String.format("呵呵 %d", model.getHates()) : "呵呵");

            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The animation plays only when the item is not yet liked, but the listener is
                    // called either way.
                    if (!model.getLiked()) {
                        // The one shared Animation instance is started on this row's add text.
                        likeAddText.startAnimation(animation);
                    }
                    if (listener != null) {
                        listener.onLike(model);
                    }
                }
            });

            hateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!model.getHated()) {
                        hateAddText.startAnimation(animation);
                    }
                    if (listener != null) {
                        listener.onHate(model);
                    }
                }
            });

            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onComment(model);
                    }
                }
            });

            // A tap anywhere else on the row reports an item click, because the clickable inner
            // buttons take their own taps.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(model);
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every view type uses this one layout.
        return R.layout.item_disclosure_list;
    }

    /**
     * Implemented by the screen that owns the list. Each callback gets the model bound to the
     * tapped row. The implementation decides what to request and sends like or hate results back
     * through updateItem.
     */
    public interface FeedActionListener {
        void onLike(FeedModel model);

        void onHate(FeedModel model);

        void onComment(FeedModel model);

        void onItemClick(FeedModel model);

        /**
         * Fired only from the source row, which is visible only for posts that have a source
         * title.
         */
        void onSourceClick(FeedModel feed);
    }
}
