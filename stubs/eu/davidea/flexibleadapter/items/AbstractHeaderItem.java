// Stand-in for the FlexibleAdapter 5.0.x library (not served by any registry): only the members this app calls.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/** Base of a section header item. */
public abstract class AbstractHeaderItem<VH extends RecyclerView.ViewHolder>
        extends AbstractFlexibleItem<VH> implements IHeader<VH> {
}
