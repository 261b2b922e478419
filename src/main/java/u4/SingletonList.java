/*
 * Wraps an element with Collections.singletonList into an immutable one-element list, then checks
 * through Intrinsics that the result is not null.
 */
package u4;

import kotlin.jvm.internal.Intrinsics;
import java.util.Collections;
import java.util.List;

class SingletonList {
    public static final <T> List<T> create(T t) {
        List<T> listSingletonList = Collections.singletonList(t);
        Intrinsics.checkNotNullExpressionValue(listSingletonList, "singletonList(element)");
        return listSingletonList;
    }
}
