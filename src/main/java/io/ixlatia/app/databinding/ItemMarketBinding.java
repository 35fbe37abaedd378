/*
 * Holds the views of the item_market layout and fills them from a SymbolModel: abbreviation, name,
 * point value, signed change percent, and a rating bar at half the point. The icon, the USD and
 * RMB texts and the change container are exposed by ID for callers. setSymbol stores the model,
 * ORs 0x1 and requests a rebind. executeBindings() takes and clears the bits under a lock and,
 * when 0x3 matches, rewrites all five bound views at once.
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
import io.ixlatia.app.model.SymbolModel;

public class ItemMarketBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds =
            new SparseIntArray();

    static {
        // Slots 6 to 10 follow the bound slots: 0 is the root, and 1 to 5 are the abbreviation,
        // name, rating bar, point and change percent.
        sViewsWithIds.put(R.id.symbol_icon, 6);
        sViewsWithIds.put(R.id.usd_label, 7);
        sViewsWithIds.put(R.id.usd_text, 8);
        sViewsWithIds.put(R.id.rmb_text, 9);
        sViewsWithIds.put(R.id.symbol_change_view, 10);
    }

    private final LinearLayout rootLayout;
    private final TextView abbreviateText;
    private final TextView nameText;
    private final TextView pointText;
    private final TextView changePercentText;
    public final TextView usdText;
    public final TextView rmbText;
    public final LinearLayout symbolChangeView;
    public final ImageView icon;
    public final SimpleRatingBar ratingBar;
    public final TextView usdValueText;
    private SymbolModel symbol;
    /**
     * executeBindings() tests only 0x3: setSymbol's 0x1 or invalidateAll's 0x2. Inside
     * executeBindings(), 0x8 is set on the local copy to mean point is above zero.
     */
    private long dirtyFlags = -1;

    public ItemMarketBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.abbreviateText = (TextView) bindings[1];
        this.abbreviateText.setTag(null);
        this.nameText = (TextView) bindings[2];
        this.nameText.setTag(null);
        this.pointText = (TextView) bindings[4];
        this.pointText.setTag(null);
        this.changePercentText = (TextView) bindings[5];
        this.changePercentText.setTag(null);
        // usdText holds the view with the usd_label ID (slot 7), and usdValueText below holds the
        // one with the usd_text ID (slot 8).
        this.usdText = (TextView) bindings[7];
        this.rmbText = (TextView) bindings[9];
        this.symbolChangeView = (LinearLayout) bindings[10];
        this.icon = (ImageView) bindings[6];
        this.ratingBar = (SimpleRatingBar) bindings[3];
        this.ratingBar.setTag(null);
        this.usdValueText = (TextView) bindings[8];
        setRootTag(root);
        // With no symbol yet, the first pass writes null abbreviation and name, point "-", change
        // "0.0%" and a rating of 0.
        invalidateAll();
    }

    public static ItemMarketBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/item_market_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemMarketBinding(bindingComponent, view);
    }

    public static ItemMarketBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public void setSymbol(SymbolModel symbol) {
        this.symbol = symbol;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear share the setter's lock, so a symbol set mid-pass keeps its bit for
        // the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SymbolModel mSymbol = this.symbol;
        String name = null;
        float change = 0.0F;
        String abbreviate = null;
        float point = 0.0F;
        String changeText;
        float rating;
        boolean hasPoint;

        if ((dirtyFlags & 0x3L) != 0) {
            if (mSymbol != null) {
                // read model.name
                name = mSymbol.getName();
                // read model.change
                change = mSymbol.getChange();
                // read model.abbreviate
                abbreviate = mSymbol.getAbbreviate();
                // read model.point
                point = mSymbol.getPoint();
            }
            // Float.toString gives, for example, "1.5" for 1.5 and "2.0" for 2.
            String changeString = Float.toString(change);
            // Only values strictly above zero get a "+" prefix: 2.5 becomes "+2.5%", -1.2 keeps
            // its own minus as "-1.2%", and 0 becomes "0.0%".
            boolean isUp = change > 0.0F;
            // the rating bar shows half of the point value
            rating = point / 2.0F;
            // A point of 0 or below counts as none and is shown as "-" further down; a point of
            // 7.0 gives the rating 3.5 above.
            hasPoint = point > 0.0F;
            if ((dirtyFlags & 0x3L) != 0) {
                if (isUp) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            // 0x8 records a positive point on this local copy; the pointString line below reads it
            // to decide whether to format the number.
            if ((dirtyFlags & 0x3L) != 0) {
                if (hasPoint) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            String signedChange = (isUp ? "+" : "") + changeString;
            changeText = signedChange + "%";
        } else {
            rating = 0.0F;
            name = null;
            abbreviate = null;
            hasPoint = false;
            changeText = null;
        }
        // For point 8.5 the result is "8.5". For 0 the 0x8 bit is unset, so pointString starts
        // null and becomes "-" in the block below.
        String pointString = (dirtyFlags & 0x8L) != 0 ? Float.toString(point) : null;
        if ((dirtyFlags & 0x3L) != 0) {
            if (!hasPoint) {
                pointString = "-";
            }
        } else {
            // Only reached when nothing in 0x3 is set, in which case no view is written.
            pointString = null;
        }
        // All five bound views are rewritten together; the icon and the USD and RMB texts are left
        // to callers.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.abbreviateText, abbreviate);
            TextViewBindingAdapter.setText(this.nameText, name);
            TextViewBindingAdapter.setText(this.pointText, pointString);
            TextViewBindingAdapter.setText(this.changePercentText, changeText);
            this.ratingBar.setRating(rating);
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
            // Assigns 0x2, which lies in the 0x3 mask, so the next pass rereads the symbol even if
            // 0x1 was pending.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

}
