/*
 * Copies a range of one array into another; an overload first fills in default offsets from a bit
 * mask.
 */
package u4;

import kotlin.jvm.internal.Intrinsics;

class ArrayCopyUtils extends ArrayCopyBase {
    /**
     * Copies source[i2, i3) into destination starting at index i; for example, i=1, i2=2, i3=5
     * puts source[2..4] into destination[1..3].
     */
    public static final <T> T[] copyInto(T[] tArr, T[] destination, int i, int i2, int i3) {
        Intrinsics.checkNotNullParameter(tArr, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(tArr, i2, destination, i, i3 - i2);
        return destination;
    }

    // Each set bit of i4 replaces the matching argument with its default value.
    public static Object[] copyInto(Object[] objArr, Object[] copyInto, int i, int i2, int i3, int i4, Object obj) {
        Object[] arr = objArr;
        // With i4 = 14 (bits 2, 4 and 8), the result is a copy of the whole source to the front of
        // the destination.
        int i5 = (i4 & 2) != 0 ? 0 : i;
        int i6 = (i4 & 4) != 0 ? 0 : i2;
        if ((i4 & 8) != 0) {
            i3 = arr.length;
        }
        return copyInto(arr, copyInto, i5, i6, i3);
    }
}
