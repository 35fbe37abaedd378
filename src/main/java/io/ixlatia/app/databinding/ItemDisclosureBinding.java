/*
 * Holds the views of the item_disclosure layout and writes a FeedModel's content and source title,
 * plus a max line count, into them. The constructor resolves fifteen views through mapBindings,
 * exposes them as fields for callers to fill, and ends with invalidateAll. setModel and
 * setMaxLines each store a value, OR a bit into dirtyFlags and request a rebind. executeBindings()
 * then takes and clears the bits under the object's lock and updates only the views whose masks
 * match.
 */
package io.ixlatia.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.ninegridimageview.NineGridImageView;

import io.ixlatia.app.R;
import io.ixlatia.app.model.FeedModel;

public class ItemDisclosureBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds =
            new SparseIntArray();

    static {
        // Each ID here is found by ID alone and lands in the given slot of the bindings array.
        // Slots 0 to 2 hold the root, content and source title, so these start at 3.
        sViewsWithIds.put(R.id.images_view, 3);
        sViewsWithIds.put(R.id.image_single_container, 4);
        sViewsWithIds.put(R.id.image_single_view, 5);
        sViewsWithIds.put(R.id.source_container, 6);
        sViewsWithIds.put(R.id.source_image_view, 7);
        sViewsWithIds.put(R.id.like_add_tv, 8);
        sViewsWithIds.put(R.id.like_button, 9);
        sViewsWithIds.put(R.id.feed_likes_tv, 10);
        sViewsWithIds.put(R.id.hate_add_tv, 11);
        sViewsWithIds.put(R.id.hate_button, 12);
        sViewsWithIds.put(R.id.feed_hates_tv, 13);
        sViewsWithIds.put(R.id.share, 14);
    }

    public final TextView content;
    public final TextView feedHates;
    public final TextView feedLikes;
    public final TextView hateAdd;
    public final LinearLayout hateButton;
    public final RelativeLayout imageSingleContainer;
    public final ImageView imageSingleView;
    public final NineGridImageView imagesView;
    public final TextView likeAdd;
    public final LinearLayout likeButton;
    public final LinearLayout footerLayout;
    public final LinearLayout sourceContainer;
    public final ImageView sourceImage;
    public final TextView sourceTitle;
    private final LinearLayout rootLayout;
    /**
     * Null until setModel runs; a pass with a null model writes null to both text views.
     */
    private FeedModel feedModel;
    /**
     * Starts at 0 and is applied on the first pass as well, since the constructor's invalidateAll
     * sets a bit inside the max-lines mask.
     */
    private int maxLines;
    /**
     * executeBindings() tests 0x5 to re-read the model texts and 0x6 to reapply max lines, and 0x4 lies in both.
     * The field starts with every bit set until the constructor's invalidateAll replaces it.
     */
    private long dirtyFlags = -1;

    public ItemDisclosureBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.content = (TextView) bindings[1];
        this.content.setTag(null);
        this.feedHates = (TextView) bindings[13];
        this.feedLikes = (TextView) bindings[10];
        this.hateAdd = (TextView) bindings[11];
        this.hateButton = (LinearLayout) bindings[12];
        this.imageSingleContainer = (RelativeLayout) bindings[4];
        this.imageSingleView = (ImageView) bindings[5];
        this.imagesView = (NineGridImageView) bindings[3];
        this.likeAdd = (TextView) bindings[8];
        this.likeButton = (LinearLayout) bindings[9];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.footerLayout = (LinearLayout) bindings[14];
        this.sourceContainer = (LinearLayout) bindings[6];
        this.sourceImage = (ImageView) bindings[7];
        this.sourceTitle = (TextView) bindings[2];
        this.sourceTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Accepts only a root tagged "layout/item_disclosure_0"; any other tag, null included, throws
     * a RuntimeException naming the tag found.
     */
    public static ItemDisclosureBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/item_disclosure_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDisclosureBinding(bindingComponent, view);
    }

    /**
     * Rebinds the content and source title; max lines are left alone because 0x1 is outside 0x6.
     */
    public void setModel(FeedModel model) {
        this.feedModel = model;
        // Locked because executeBindings() reads and clears dirtyFlags under the same lock; an
        // unlocked OR could be wiped by that clear, and the change would never be shown.
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Marks only 0x2, so the next pass reapplies the content's max lines.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear happen in one locked step, so a setter called during this pass leaves
        // its bit for the next pass instead of losing it.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String modelGetSourceTitleModel1 = null;
        int maxLines = this.maxLines;
        FeedModel feedModel = this.feedModel;
        String modelGetContentModel1 = null;

        // For example, after only setMaxLines(3) the snapshot is 0x2. Since 0x2 & 0x5 is 0, the
        // model is not read and the texts stay as they are. Since 0x2 & 0x6 is non-zero, the
        // content is limited to three lines.
        if ((dirtyFlags & 0x5L) != 0) {


            if (feedModel != null) {
                // read model.content
                modelGetContentModel1 = feedModel.getContent();
                // read model.sourceTitle
                modelGetSourceTitleModel1 = feedModel.getSourceTitle();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            this.content.setMaxLines(maxLines);
        }
        // Same mask as the read above, so the texts are written only when they were freshly read;
        // otherwise the null locals are never applied.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.content, modelGetContentModel1);
            TextViewBindingAdapter.setText(this.sourceTitle, modelGetSourceTitleModel1);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, dropping any pending 0x1 or 0x2; nothing is lost because
            // 0x4 alone makes the next pass read the model and apply max lines.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
