// Stand-in for the platform's repackaged set factories.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.Collections;
import java.util.HashSet;

public class Sets {

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        HashSet<E> set = new HashSet<>();
        Collections.addAll(set, elements);
        return set;
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
        // Guava pads the capacity so expectedSize elements fit without resizing; this passes it
        // raw.
        return new HashSet<>(expectedSize);
    }
}
