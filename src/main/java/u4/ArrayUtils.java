/*
 * Public entry point that forwards copyInto to ArrayCopyUtils' mask-based overload and both single
 * overloads to ArraysBase, with no logic of its own.
 */
package u4;

public final class ArrayUtils extends ArraysBase {
    public static Object[] copyInto(Object[] objArr, Object[] copyInto, int i, int i2, int i3, int i4, Object obj) {
        return ArrayCopyUtils.copyInto(objArr, copyInto, i, i2, i3, i4, obj);
    }

    public static char single(char[] chars) {
        return ArraysBase.single(chars);
    }

    public static Object single(Object[] single) {
        return ArraysBase.single(single);
    }
}
