/*
 * Holds the views of the item_disclosure_comment layout and shows a FeedCommentModel in them:
 * content, time and like count, plus a like icon and count color picked by whether the comment is
 * liked. Only the avatar and the likes container are public, found by ID for callers to use.
 * setCommentModel stores the model, ORs a dirty bit and requests a rebind. executeBindings() takes
 * and clears the bits under a lock and rewrites all five bound views together.
 */
package io.ixlatia.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.ixlatia.app.R;
import io.ixlatia.app.model.FeedCommentModel;

public class ItemDisclosureCommentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds =
            new SparseIntArray();

    static {
        // Slots 5 and 6 follow the bound slots: 0 is the root, and 1 to 4 are the content, time,
        // like icon and like count.
        sViewsWithIds.put(R.id.comment_avatar, 5);
        sViewsWithIds.put(R.id.likes_view, 6);
    }

    public final View commentAvatar;
    public final LinearLayout likesView;
    private final FrameLayout root;
    private final TextView content;
    private final TextView time;
    private final ImageView likeIcon;
    private final TextView likeCount;
    private FeedCommentModel commentModel;
    /**
     * executeBindings() tests this field only against 0x3, and invalidateAll's 0x2 falls inside it.
     */
    private long dirtyFlags = -1;

    public ItemDisclosureCommentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.commentAvatar = (View) bindings[5];
        this.likesView = (LinearLayout) bindings[6];
        this.root = (FrameLayout) bindings[0];
        this.root.setTag(null);
        this.content = (TextView) bindings[1];
        this.content.setTag(null);
        this.time = (TextView) bindings[2];
        this.time.setTag(null);
        this.likeIcon = (ImageView) bindings[3];
        this.likeIcon.setTag(null);
        this.likeCount = (TextView) bindings[4];
        this.likeCount.setTag(null);
        setRootTag(root);
        // Makes the first pass write every view even before a model is set, which then shows the
        // empty, unliked state.
        invalidateAll();
    }

    /**
     * Throws a RuntimeException naming the found tag unless the view is tagged
     * "layout/item_disclosure_comment_0".
     */
    public static ItemDisclosureCommentBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/item_disclosure_comment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDisclosureCommentBinding(bindingComponent, view);
    }

    /**
     * Marks 0x1, inside the 0x3 mask, so the next pass shows the comment.
     */
    public void setCommentModel(FeedCommentModel commentModel) {
        this.commentModel = commentModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and reset share one lock with the setter, so a model set mid-pass keeps its
        // bit for the following pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Stays 0 for a null model, so the count then reads "0".
        int likes = 0;
        String humanTime = null;
        FeedCommentModel commentModel = this.commentModel;
        Drawable likeDrawable;
        String likesText;
        String content;
        int likeColor;

        if ((dirtyFlags & 0x3L) != 0) {
            Boolean liked;
            if (commentModel != null) {
                // read model.content
                content = commentModel.getContent();
                // read model.liked
                liked = commentModel.getLiked();
                // read model.humanTime
                humanTime = commentModel.getHumanTime();
                // read model.likes
                likes = commentModel.getLikes();
            } else {
                // A null model leaves liked null. safeUnbox turns that into false, so the plain
                // icon and remark color are shown, with no content or time.
                liked = null;
                content = null;
            }
            boolean isLiked = DynamicUtil.safeUnbox(liked);
            // Plain decimal text, so 12 likes show as "12".
            likesText = Integer.toString(likes);
            if ((dirtyFlags & 0x3L) != 0) {
                if (isLiked) {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
                }
            }
            // Liked comments get the accent color and the selected icon, others the remark color
            // and the plain icon. Both are resolved from resources on every pass, through the
            // count's and the icon's own views.
            likeColor = isLiked ? getColorFromResource(this.likeCount, R.color.colorAccent) : getColorFromResource(this.likeCount, R.color.colorFontRemark);
            likeDrawable = isLiked ? getDrawableFromResource(this.likeIcon, R.drawable.particulars_icon_littlegoodselected)
                    : getDrawableFromResource(this.likeIcon, R.drawable.particulars_icon_littlegood);
        } else {
            // Only reached when no bit in 0x3 is set; the write block below is then skipped too,
            // so these defaults never reach a view.
            likesText = null;
            humanTime = null;
            content = null;
            likeDrawable = null;
            likeColor = 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.content, content);
            TextViewBindingAdapter.setText(this.time, humanTime);
            ImageViewBindingAdapter.setImageDrawable(this.likeIcon, likeDrawable);
            TextViewBindingAdapter.setText(this.likeCount, likesText);
            this.likeCount.setTextColor(likeColor);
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
            // Replaces the flags instead of ORing. A pending 0x1 is not lost, because 0x2 falls in
            // the same mask and the pass reads the current model anyway.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
