/*
 * Set counterpart of ListUtils: the shared EmptySet instance, and optimizeReadOnlySet, which gives
 * the empty set for size 0, a singleton of the first element for size 1, and the same set
 * otherwise.
 */
package u4;

import kotlin.jvm.internal.Intrinsics;
import java.util.Set;

class SetUtils extends SingletonSet {
    public static final <E> Set<E> emptySet() {
        return (Set<E>) EmptySet.INSTANCE;
    }

    public static final <T> Set<T> optimizeReadOnlySet(Set<? extends T> set) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        int size = set.size();
        return size != 0 ? size != 1 ? (Set<T>) set : SingletonSet.create(set.iterator().next()) : emptySet();
    }
}
