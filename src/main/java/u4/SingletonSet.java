/*
 * Set counterpart of SingletonList: wraps Collections.singleton and checks that the result is not
 * null.
 */
package u4;

import kotlin.jvm.internal.Intrinsics;
import java.util.Collections;
import java.util.Set;

class SingletonSet {
    public static final <T> Set<T> create(T t) {
        Set<T> setSingleton = Collections.singleton(t);
        Intrinsics.checkNotNullExpressionValue(setSingleton, "singleton(element)");
        return setSingleton;
    }
}
