/*
 * Public facade whose methods forward to package helpers: toList and toSet to IterableUtils,
 * optimizeReadOnlyList to ListUtils, addAll to MutableCollectionUtils, and elementAt to
 * ElementUtils. IterableUtils.toList calls back through optimizeReadOnlyList here.
 */
package u4;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class CollectionUtils extends IterableUtils {
    public static List optimizeReadOnlyList(List list) {
        return ListUtils.optimizeReadOnlyList(list);
    }

    public static int elementAt(Iterable iterable, int i) {
        return ElementUtils.elementAt(iterable, i);
    }

    public static boolean addAll(Collection collection, Iterable iterable) {
        return MutableCollectionUtils.addAll(collection, iterable);
    }

    public static List toList(Iterable iterable) {
        return IterableUtils.toList(iterable);
    }

    public static Set toSet(Iterable iterable) {
        return IterableUtils.toSet(iterable);
    }
}
