/*
 * Supplies the shared empty list, and optimizeReadOnlyList, which turns size 0 into that list,
 * size 1 into a new singleton, and returns any larger list as is, without copying.
 */
package u4;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

class ListUtils extends SingletonList {
    public static final <T> List<T> emptyList() {
        return (List<T>) EmptyList.INSTANCE;
    }

    public static <T> List<T> optimizeReadOnlyList(List<? extends T> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        int size = list.size();
        return size != 0 ? size != 1 ? (List<T>) list : SingletonList.create(list.get(0)) : emptyList();
    }
}
