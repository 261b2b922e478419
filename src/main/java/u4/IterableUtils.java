/*
 * Converts any Iterable into a List or Set, taking shortcuts when the input is a Collection whose
 * size is known. Empty and one-element results become the shared empty or singleton instances, and
 * larger results are fresh ArrayList or LinkedHashSet copies, so the input itself is never
 * returned. toCollection is the copy loop behind the slower paths.
 */
package u4;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class IterableUtils extends IterableBase {
    /**
     * Adds elements in iteration order and returns the destination it was given; in a
     * LinkedHashSet destination, a duplicate keeps its first position.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Iterable<? extends T> iterable, C destination) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Iterator<? extends T> it = iterable.iterator();
        while (it.hasNext()) {
            destination.add(it.next());
        }
        return destination;
    }

    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        int size;
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            size = collection.size();
            if (size != 0) {
                // For a List, the only element is read with get(0) instead of through a new
                // iterator.
                return size != 1 ? toMutableListFromCollection(collection) : SingletonList.create(iterable instanceof List ? (T) ((List) iterable).get(0) : iterable.iterator().next());
            }
            return ListUtils.emptyList();
        }
        // A plain Iterable has no size, so it is copied first and then shrunk: zero elements give
        // the empty list, one gives a singleton, and more give the copied ArrayList.
        return CollectionUtils.optimizeReadOnlyList(toMutableList(iterable));
    }

    public static final <T> List<T> toMutableList(Iterable<? extends T> iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        return iterable instanceof Collection ? toMutableListFromCollection((Collection) iterable) : (List) toCollection(iterable, new ArrayList());
    }

    public static final <T> List<T> toMutableListFromCollection(Collection<? extends T> collection) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        return new ArrayList(collection);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
        int size;
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        if (!(iterable instanceof Collection)) {
            // Gathers the elements into a LinkedHashSet, keeping first-seen order, and then
            // reduces small results to the empty or singleton form.
            return SetUtils.optimizeReadOnlySet((Set) toCollection(iterable, new LinkedHashSet()));
        }
        Collection collection = (Collection) iterable;
        size = collection.size();
        if (size != 0) {
            // The size counts duplicates, so [a, a] takes the LinkedHashSet branch and gives a
            // one-element LinkedHashSet rather than a singleton.
            return size != 1 ? (Set) toCollection(iterable, new LinkedHashSet(CapacityUtils.mapCapacity(collection.size()))) : SingletonSet.create(iterable instanceof List ? (T) ((List) iterable).get(0) : iterable.iterator().next());
        }
        return SetUtils.emptySet();
    }
}
