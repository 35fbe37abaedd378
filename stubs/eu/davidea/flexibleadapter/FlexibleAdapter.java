// Stand-in for the FlexibleAdapter 5.0.x library (not served by any registry): only the members this app calls.
package eu.davidea.flexibleadapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter over a list of {@link IFlexible} items: each item names its layout,
 * creates its view holder and binds it.
 *
 * <p>Shown rows, top to bottom: the scrollable headers, then the items. When headers are
 * displayed ({@link #setDisplayHeadersAtStartUp(boolean)}), the header of an {@link ISectionable}
 * item is shown as a row before the first item of its section. With sticky headers
 * ({@link #setStickyHeaders(boolean)}) the header of the section at the top of the list is also
 * drawn pinned over the list's top edge, until the next section's header pushes it up.
 *
 * <p>Every change rebuilds the shown rows and notifies the RecyclerView. Filtering runs
 * synchronously.
 */
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Item click callback; the position is the row's position in this adapter. */
    public interface OnItemClickListener {
        boolean onItemClick(View view, int position);
    }

    private final List<T> scrollableHeaders = new ArrayList<>();
    private List<T> items;
    /** The rows as shown: scrollable headers, section headers (when displayed) and items. */
    private final List<T> shown = new ArrayList<>();
    /** The item that last reported each view type, used to create holders of that type. */
    private final SparseArray<T> typeOwners = new SparseArray<>();

    private OnItemClickListener itemClickListener;
    private boolean headersShown;
    private boolean stickyHeaders;
    private Serializable filter;
    private RecyclerView recyclerView;
    private StickyHeaderDecoration stickyDecoration;

    /** listeners: any object; an {@link OnItemClickListener} among them gets item clicks. */
    public FlexibleAdapter(List<T> items, Object listeners) {
        this(items, listeners, false);
    }

    public FlexibleAdapter(List<T> items, Object listeners, boolean stableIds) {
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        if (listeners instanceof OnItemClickListener) {
            itemClickListener = (OnItemClickListener) listeners;
        }
        setHasStableIds(stableIds);
        rebuild();
    }

    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    // ---- data ---------------------------------------------------------------------------------

    public void updateDataSet(List<T> items) {
        updateDataSet(items, false);
    }

    /** animate is accepted; the list is redrawn without item animations. */
    public void updateDataSet(List<T> items, boolean animate) {
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        rebuild();
    }

    /** Adds a header row above all items; it is not part of the items and is never filtered. */
    public boolean addScrollableHeader(T headerItem) {
        if (headerItem == null || scrollableHeaders.contains(headerItem)) {
            return false;
        }
        scrollableHeaders.add(headerItem);
        rebuild();
        return true;
    }

    public void removeAllScrollableHeaders() {
        if (!scrollableHeaders.isEmpty()) {
            scrollableHeaders.clear();
            rebuild();
        }
    }

    /** Rebinds the row of the item equal to the given one, if it is shown. */
    public void updateItem(T item) {
        updateItem(item, null);
    }

    public void updateItem(T item, Object payload) {
        int position = shown.indexOf(item);
        if (position >= 0) {
            if (item != shown.get(position)) {
                shown.set(position, item);
                int index = items.indexOf(item);
                if (index >= 0) {
                    items.set(index, item);
                }
            }
            notifyItemChanged(position, payload);
        }
    }

    /** @return the item shown at the position, or null outside the rows */
    public T getItem(int position) {
        if (position < 0 || position >= shown.size()) {
            return null;
        }
        return shown.get(position);
    }

    // ---- headers ------------------------------------------------------------------------------

    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean displayHeaders) {
        if (headersShown != displayHeaders) {
            headersShown = displayHeaders;
            rebuild();
        }
        return this;
    }

    /** Pins the header of the top section over the list (see the class comment). */
    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        stickyHeaders = sticky;
        updateStickyDecoration();
        return this;
    }

    private void updateStickyDecoration() {
        if (recyclerView == null) {
            return;
        }
        if (stickyHeaders && stickyDecoration == null) {
            stickyDecoration = new StickyHeaderDecoration();
            recyclerView.addItemDecoration(stickyDecoration);
        } else if (!stickyHeaders && stickyDecoration != null) {
            recyclerView.removeItemDecoration(stickyDecoration);
            stickyDecoration = null;
        }
    }

    /** The section header of the row at position: the row itself if it is one, else its item's header. */
    private IHeader sectionHeaderAt(int position) {
        T item = shown.get(position);
        if (scrollableHeaders.contains(item)) {
            return null;
        }
        if (item instanceof IHeader) {
            return (IHeader) item;
        }
        return item instanceof ISectionable ? ((ISectionable) item).getHeader() : null;
    }

    /** Draws the sticky header: a holder of the header's own layout, bound and drawn over the rows. */
    private final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
        private RecyclerView.ViewHolder holder;
        private int holderType;
        private IHeader boundHeader;

        @SuppressWarnings("unchecked")
        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (!headersShown || parent.getChildCount() == 0) {
                return;
            }
            int top = parent.getChildAdapterPosition(parent.getChildAt(0));
            if (top == RecyclerView.NO_POSITION || top >= shown.size()) {
                return;
            }
            IHeader header = sectionHeaderAt(top);
            if (header == null) {
                return;
            }
            if (holder == null || holderType != header.getLayoutRes()) {
                holderType = header.getLayoutRes();
                View view = LayoutInflater.from(parent.getContext()).inflate(holderType, parent, false);
                holder = header.createViewHolder(view, (FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) (FlexibleAdapter) FlexibleAdapter.this);
                boundHeader = null;
            }
            if (header != boundHeader) {
                header.bindViewHolder((FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) (FlexibleAdapter) FlexibleAdapter.this,
                        holder, top, new ArrayList<Object>());
                boundHeader = header;
            }
            View view = holder.itemView;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // The next section's header row, once it reaches the pinned one, pushes it up.
            int offset = 0;
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && position < shown.size() && shown.get(position) instanceof IHeader
                        && sectionHeaderAt(position) != null && sectionHeaderAt(position) != header) {
                    offset = Math.min(0, child.getTop() - view.getMeasuredHeight());
                    break;
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
            // The pinned header is only painted onto the canvas, so it never takes touches or
            // clicks. In the library, the sticky header is a real view laid over the RecyclerView.
            view.draw(canvas);
            canvas.restore();
        }
    }

    // ---- filter -------------------------------------------------------------------------------

    public void setFilter(Serializable filter) {
        this.filter = filter;
    }

    public boolean hasNewFilter(Serializable newFilter) {
        return filter == null ? newFilter != null : !filter.equals(newFilter);
    }

    /**
     * Shows the given items that pass the current filter: with no filter (null or empty text) all
     * of them, otherwise those that are {@link IFilterable} and accept it.
     */
    @SuppressWarnings("unchecked")
    public void filterItems(List<T> unfilteredItems) {
        List<T> result = new ArrayList<>();
        if (unfilteredItems != null) {
            boolean noFilter = filter == null || filter.toString().isEmpty();
            for (T item : unfilteredItems) {
                if (noFilter || (item instanceof IFilterable && ((IFilterable<Serializable>) item).filter(filter))) {
                    result.add(item);
                }
            }
        }
        items = result;
        rebuild();
    }

    // ---- RecyclerView.Adapter -----------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private void rebuild() {
        shown.clear();
        shown.addAll(scrollableHeaders);
        IHeader lastHeader = null;
        for (T item : items) {
            if (headersShown && item instanceof ISectionable) {
                IHeader header = ((ISectionable) item).getHeader();
                if (header != null && header != lastHeader && !shown.contains(header)) {
                    shown.add((T) header);
                }
                lastHeader = header;
            }
            shown.add(item);
        }
        if (stickyDecoration != null) {
            stickyDecoration.boundHeader = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        updateStickyDecoration();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (stickyDecoration != null) {
            recyclerView.removeItemDecoration(stickyDecoration);
            stickyDecoration = null;
        }
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = shown.get(position);
        int type = item.getLayoutRes();
        typeOwners.put(type, item);
        return type;
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(shown.get(position));
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T owner = typeOwners.get(viewType);
        if (owner == null) {
            throw new IllegalStateException("No item with layout " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return owner.createViewHolder(view, (FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) (FlexibleAdapter) this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        T item = shown.get(position);
        item.bindViewHolder((FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) (FlexibleAdapter) this, holder, position,
                new ArrayList<Object>(payloads));
    }
}
