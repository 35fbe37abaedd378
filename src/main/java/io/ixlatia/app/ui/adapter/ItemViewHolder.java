/*
 * Caches the child views of one list row and forwards row taps and long presses to the adapter's
 * listeners. It turns the adapter position into an item index that skips header rows.
 */
package io.ixlatia.app.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();
    private BaseHeaderFooterAdapter adapter;
    private View rootView;

    public <T> ItemViewHolder(View rootView, final BaseHeaderFooterAdapter<T> adapter) {
        super(rootView);
        this.rootView = rootView;
        // Listeners are read once here, so a listener set on the adapter after this holder is
        // created is not attached to it.
        if (adapter.getViewClickListener() != null) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: adapter position 3 with 1 header gives item index 2.
                    adapter.getViewClickListener().onItemViewClick(v, getAdapterPosition() - adapter.getHeaderCount());
                }
            });
        }
        if (adapter.getHolderClickListener() != null) {
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    adapter.getHolderClickListener().onItemClick(ItemViewHolder.this, getAdapterPosition() - adapter.getHeaderCount());
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
        this.adapter = adapter;

    }

    /**
     * This constructor wires no listeners and leaves adapter null.
     */
    protected ItemViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
