/*
 * Holds the views of the item_express layout and writes a FeedModel's content, time string and
 * source title into three text views. The content's max line count is taken from the position
 * value. The constructor looks up 26 views and exposes most of them, such as the comment rows,
 * like and hate buttons and image grid, as public fields for callers to fill. setModel and
 * setPosition each store a value, OR a dirty bit and request a rebind. executeBindings() snapshots
 * and clears the bits under a lock and touches only the views whose masks match.
 */
package io.ixlatia.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaeger.ninegridimageview.NineGridImageView;

import io.ixlatia.app.R;
import io.ixlatia.app.model.FeedModel;

public class ItemExpressBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds =
            new SparseIntArray();

    static {
        // IDs found by ID alone, in slots 4 to 25; slots 0 to 3 hold the root, time, content and
        // source title bound below.
        sViewsWithIds.put(R.id.top_time_view, 4);
        sViewsWithIds.put(R.id.images_view, 5);
        sViewsWithIds.put(R.id.image_single_container, 6);
        sViewsWithIds.put(R.id.image_single_view, 7);
        sViewsWithIds.put(R.id.source_container, 8);
        sViewsWithIds.put(R.id.source_image_view, 9);
        sViewsWithIds.put(R.id.comment_ll, 10);
        sViewsWithIds.put(R.id.comment_ll_f, 11);
        sViewsWithIds.put(R.id.comment_name_tv_f, 12);
        sViewsWithIds.put(R.id.comment_content_tv_f, 13);
        sViewsWithIds.put(R.id.comment_ll_s, 14);
        sViewsWithIds.put(R.id.comment_name_tv_s, 15);
        sViewsWithIds.put(R.id.comment_content_tv_s, 16);
        sViewsWithIds.put(R.id.see_more_tv, 17);
        sViewsWithIds.put(R.id.like_add_tv, 18);
        sViewsWithIds.put(R.id.like_button, 19);
        sViewsWithIds.put(R.id.express_likes_tv, 20);
        sViewsWithIds.put(R.id.hate_add_tv, 21);
        sViewsWithIds.put(R.id.hate_button, 22);
        sViewsWithIds.put(R.id.express_hates_tv, 23);
        sViewsWithIds.put(R.id.comment_tv, 24);
        sViewsWithIds.put(R.id.share, 25);
    }

    public final TextView commentContentTvF;
    public final TextView commentContentTvS;
    public final LinearLayout commentLl;
    public final LinearLayout commentLlF;
    public final LinearLayout commentLlS;
    public final TextView commentNameTvF;
    public final TextView commentNameTvS;
    public final TextView commentTv;
    public final TextView contentText;
    public final TextView expressHatesText;
    public final TextView expressLikesText;
    public final TextView hateAddText;
    public final LinearLayout hateButton;
    public final LinearLayout imageSingleContainer;
    public final ImageView imageSingleView;
    public final NineGridImageView imagesView;
    public final TextView likeAddText;
    public final LinearLayout likeButton;
    public final TextView seeMoreText;
    public final LinearLayout topLayout;
    public final LinearLayout sourceContainer;
    public final ImageView sourceImage;
    public final TextView sourceTitle;
    public final LinearLayout topTimeLayout;
    private final FrameLayout rootLayout;
    private final TextView timeText;
    private FeedModel model;
    /**
     * Its only use in this class is as the content text's max line count. It starts at 0, which
     * the first pass applies.
     */
    private int position;
    /**
     * setModel sets 0x1, setPosition sets 0x2 and invalidateAll sets 0x4. executeBindings() tests 0x5 for the
     * model texts and 0x6 for max lines.
     */
    private long dirtyFlags = -1;

    public ItemExpressBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Twenty-six slots, indices 0 to 25.
        final Object[] bindings = mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds);
        this.commentContentTvF = (TextView) bindings[13];
        this.commentContentTvS = (TextView) bindings[16];
        this.commentLl = (LinearLayout) bindings[10];
        this.commentLlF = (LinearLayout) bindings[11];
        this.commentLlS = (LinearLayout) bindings[14];
        this.commentNameTvF = (TextView) bindings[12];
        this.commentNameTvS = (TextView) bindings[15];
        this.commentTv = (TextView) bindings[24];
        this.contentText = (TextView) bindings[2];
        this.contentText.setTag(null);
        this.expressHatesText = (TextView) bindings[23];
        this.expressLikesText = (TextView) bindings[20];
        this.hateAddText = (TextView) bindings[21];
        this.hateButton = (LinearLayout) bindings[22];
        this.imageSingleContainer = (LinearLayout) bindings[6];
        this.imageSingleView = (ImageView) bindings[7];
        this.imagesView = (NineGridImageView) bindings[5];
        this.likeAddText = (TextView) bindings[18];
        this.likeButton = (LinearLayout) bindings[19];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.timeText = (TextView) bindings[1];
        this.timeText.setTag(null);
        this.seeMoreText = (TextView) bindings[17];
        // topLayout is the view with the share ID in slot 25, and topTimeLayout below is the one
        // with the top_time_view ID in slot 4.
        this.topLayout = (LinearLayout) bindings[25];
        this.sourceContainer = (LinearLayout) bindings[8];
        this.sourceImage = (ImageView) bindings[9];
        this.sourceTitle = (TextView) bindings[3];
        this.sourceTitle.setTag(null);
        this.topTimeLayout = (LinearLayout) bindings[4];
        setRootTag(root);
        // The first pass, with a null model and position 0, writes null texts and a max of 0
        // lines.
        invalidateAll();
    }

    public static ItemExpressBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the found tag unless the view is tagged
        // "layout/item_express_0".
        if (!"layout/item_express_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemExpressBinding(bindingComponent, view);
    }

    public static ItemExpressBinding bind(View view) {
        // Same tag check, using the default binding component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public void setModel(FeedModel model) {
        this.model = model;
        synchronized (this) {
            // Locked since executeBindings() clears the field under this lock; the OR must not
            // slip between its read and its reset.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear happen together, so bits set by a setter during this pass survive
            // for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        FeedModel model = this.model;
        String modelGetSourceTitleModel = null;
        int position1 = this.position;
        String modelGetTimeStrModel1 = null;
        String modelGetContentModel1 = null;

        // A null model leaves all three strings null, so the time, content and source title are
        // cleared.
        if ((dirtyFlags & 0x5L) != 0) {


            if (model != null) {
                // read model.content
                modelGetContentModel1 = model.getContent();
                // read model.timeStr
                modelGetTimeStrModel1 = model.getTimeStr();
                // read model.sourceTitle
                modelGetSourceTitleModel = model.getSourceTitle();
            }
        }
        // After setPosition(2) alone the snapshot is 0x2, so only setMaxLines(2) runs and the
        // texts are untouched. After setModel alone it is 0x1, so only the texts change.
        if ((dirtyFlags & 0x6L) != 0) {

            this.contentText.setMaxLines(position1);
        }
        // Rechecks 0x5 so the texts are written only when they were read in the first block.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.contentText, modelGetContentModel1);
            TextViewBindingAdapter.setText(this.timeText, modelGetTimeStrModel1);
            TextViewBindingAdapter.setText(this.sourceTitle, modelGetSourceTitleModel);
        }
    }

    public void setPosition(int position) {
        this.position = position;
        synchronized (this) {
            // Only 0x2 is marked, so the model is not reread when just the position changes.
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
            // Assigns 0x4 over any pending bits; the next pass still rewrites everything, since
            // 0x4 matches both masks.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Getters for data binding
     */
    public FeedModel getModel() {
        // Return the last values set. The views reflect them only after the next executeBindings() pass.
        return model;
    }

    /**
     * This is the value the content's max line count is taken from.
     */
    public int getPosition() {
        return position;
    }
}
