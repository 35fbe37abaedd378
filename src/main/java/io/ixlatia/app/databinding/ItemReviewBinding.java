/*
 * Holds the views of the item_review layout and writes a DynamicModel's username, human-readable
 * time, content and a rating of half the point value into them. The content's max line count is
 * set separately. The constructor looks up 16 views, exposing the ID-only ones, such as the
 * avatar, biticon image, name, point text and like and hate controls, for callers to fill.
 * setModel and setMaxLines store a value, OR a dirty bit and request a rebind. executeBindings()
 * snapshots and clears the bits under a lock and updates only the views whose masks match.
 */
package io.ixlatia.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import io.ixlatia.app.R;
import io.ixlatia.app.model.DynamicModel;

public class ItemReviewBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds =
            new SparseIntArray();

    static {
        // Slots 5 to 15 follow the bound slots: 0 is the root, and 1 to 4 are the username, rating
        // bar, time and content.
        sViewsWithIds.put(R.id.user_avatar_img, 5);
        sViewsWithIds.put(R.id.biticon_img, 6);
        sViewsWithIds.put(R.id.bit_name_tv, 7);
        sViewsWithIds.put(R.id.point_text, 8);
        sViewsWithIds.put(R.id.like_add_tv, 9);
        sViewsWithIds.put(R.id.like_button, 10);
        sViewsWithIds.put(R.id.feed_likes_tv, 11);
        sViewsWithIds.put(R.id.hate_add_tv, 12);
        sViewsWithIds.put(R.id.hate_button, 13);
        sViewsWithIds.put(R.id.feed_hates_tv, 14);
        sViewsWithIds.put(R.id.share, 15);
    }

    public final TextView bitNameText;
    public final ImageView biticonImg;
    public final TextView contentText;
    public final TextView feedHatesText;
    public final TextView feedLikesText;
    public final TextView hateAddText;
    public final LinearLayout hateButton;
    public final TextView likeAddText;
    public final LinearLayout likeButton;
    private final LinearLayout rootLayout;
    public final TextView pointText;
    public final LinearLayout footerLayout;
    public final SimpleRatingBar ratingBar;
    public final TextView timeText;
    public final ImageView avatar;
    public final TextView usernameText;
    private DynamicModel model;
    /**
     * Starts at 0, which the first pass applies because invalidateAll's bit lies in the max-lines
     * mask.
     */
    private int maxLines;
    /**
     * setModel sets 0x1, setMaxLines sets 0x2 and invalidateAll sets 0x4. executeBindings() tests 0x5 for the
     * model fields and 0x6 for max lines.
     */
    private long dirtyFlags = -1;

    public ItemReviewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.bitNameText = (TextView) bindings[7];
        this.biticonImg = (ImageView) bindings[6];
        this.contentText = (TextView) bindings[4];
        this.contentText.setTag(null);
        this.feedHatesText = (TextView) bindings[14];
        this.feedLikesText = (TextView) bindings[11];
        this.hateAddText = (TextView) bindings[12];
        this.hateButton = (LinearLayout) bindings[13];
        this.likeAddText = (TextView) bindings[9];
        this.likeButton = (LinearLayout) bindings[10];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // pointText is looked up by ID only; this class shows the point only through the rating
        // bar.
        this.pointText = (TextView) bindings[8];
        this.footerLayout = (LinearLayout) bindings[15];
        this.ratingBar = (SimpleRatingBar) bindings[2];
        this.ratingBar.setTag(null);
        this.timeText = (TextView) bindings[3];
        this.timeText.setTag(null);
        this.avatar = (ImageView) bindings[5];
        this.usernameText = (TextView) bindings[1];
        this.usernameText.setTag(null);
        setRootTag(root);
        // The first pass, with a null model, writes null texts, a rating of 0 and a max of 0
        // lines.
        invalidateAll();
    }

    public static ItemReviewBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the found tag unless the view is tagged
        // "layout/item_review_0".
        if (!"layout/item_review_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemReviewBinding(bindingComponent, view);
    }

    public static ItemReviewBinding bind(View view) {
        // Same tag check, using the default binding component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public void setModel(DynamicModel model) {
        this.model = model;
        // Locked because executeBindings() clears the field under this lock; an unlocked OR could
        // be lost in that clear.
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear in one locked step, so a setter running during this pass leaves its
        // bit for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DynamicModel model = this.model;
        String humanTime = null;
        int maxLines = this.maxLines;
        String content = null;
        String username = null;
        float point = 0.0F;
        float rating;

        if ((dirtyFlags & 0x5L) != 0) {


            // A null model leaves the texts null and the point 0, so the rating becomes 0.
            if (model != null) {
                // read model.humanTime
                humanTime = model.getHumanTime();
                // read model.content
                content = model.getContent();
                // read model.username
                username = model.getUsername();
                // read model.point
                point = model.getPoint();
            }

            // the rating bar shows half of the point value
            rating = point / 2.0F;
        } else {
            rating = 0.0F;
        }
        // After setMaxLines(5) alone the snapshot is 0x2, so only setMaxLines(5) runs and the
        // model is not read. After setModel alone it is 0x1, and this block is skipped.
        if ((dirtyFlags & 0x6L) != 0) {

            this.contentText.setMaxLines(maxLines);
        }
        // Written only when 0x5 matched, so a pass that only changes max lines leaves the rating
        // and texts as they were; a point of 9 shows as a rating of 4.5.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.contentText, content);
            this.ratingBar.setRating(rating);
            TextViewBindingAdapter.setText(this.timeText, humanTime);
            TextViewBindingAdapter.setText(this.usernameText, username);
        }
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        synchronized (this) {
            // Only 0x2 is marked, so changing the line limit never rereads the model.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x4 over any pending bits; the next pass still rewrites all views, since 0x4
            // matches both masks.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Getters for data binding
     */
    public DynamicModel getModel() {
        return model;
    }

    /**
     * Returns the last value set, which reaches the view only on the next executeBindings() pass.
     */
    public int getMaxLines() {
        return maxLines;
    }
}
