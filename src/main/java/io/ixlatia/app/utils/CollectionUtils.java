/*
 * Null-tolerant checks of whether a Collection has elements.
 */
package io.ixlatia.app.utils;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean hasValue(Collection<?> collection) {
        // True only for a non-null collection with at least one element.
        return !isEmpty(collection);
    }
}
