// Stand-in for the FlexibleAdapter 5.0.x library (not served by any registry): only the members this app calls.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/** A section header: shown before the first item of its section when headers are displayed. */
public interface IHeader<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
}
