/*
 * Adds every element of an Iterable to a collection and reports whether the collection changed.
 */
package u4;

import kotlin.jvm.internal.Intrinsics;
import java.util.Collection;
import java.util.Iterator;

class MutableCollectionUtils extends MutableCollectionBase {
    public static <T> boolean addAll(Collection<? super T> collection, Iterable<? extends T> iterable) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        Intrinsics.checkNotNullParameter(iterable, "elements");
        // A Collection argument uses the target's bulk addAll; any other Iterable is added element
        // by element, and the result is true if any add returned true. For example, [1, 2] added
        // to a set holding 1 gives true, and [1] gives false.
        if (iterable instanceof Collection) {
            return collection.addAll((Collection) iterable);
        }
        Iterator<? extends T> it = iterable.iterator();
        boolean z = false;
        while (it.hasNext()) {
            if (collection.add(it.next())) {
                z = true;
            }
        }
        return z;
    }
}
