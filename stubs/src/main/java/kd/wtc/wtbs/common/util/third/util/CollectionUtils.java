// Stand-in for the platform's repackaged null-safe collection helpers.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Takes only collections, unlike commons-collections' size(Object).
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
