// Stand-in for the FlexibleAdapter 5.0.x library (not served by any registry): only the members this app calls.
package eu.davidea.flexibleadapter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Holder of a FlexibleAdapter row. A click on the row (or a call to {@link #onClick(View)} with
 * any child view) is passed to the adapter's OnItemClickListener with the row's position.
 */
public class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected final FlexibleAdapter<?> mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter<?> adapter) {
        this(view, adapter, false);
    }

    /** stickyHeader is accepted for headers; this stand-in shows headers as plain rows (see FlexibleAdapter). */
    public FlexibleViewHolder(View view, FlexibleAdapter<?> adapter, boolean stickyHeader) {
        super(view);
        this.mAdapter = adapter;
        view.setOnClickListener(this);
    }

    /** The row's root view. */
    public final View getContentView() {
        return itemView;
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (mAdapter == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        FlexibleAdapter.OnItemClickListener listener = mAdapter.getOnItemClickListener();
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }
}
