// Stand-in for the FlexibleAdapter 5.0.x library (not served by any registry): only the members this app calls.
package eu.davidea.flexibleadapter.items;

import java.io.Serializable;

/** An item that can be kept or dropped by {@code FlexibleAdapter.filterItems} for the current filter. */
public interface IFilterable<F extends Serializable> {

    /** @return true to keep this item for the given filter */
    boolean filter(F constraint);
}
