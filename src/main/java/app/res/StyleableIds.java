/*
 * Holds fixed int arrays and small integer constants; nothing here computes or links them.
 */
package app.res;

public final class StyleableIds {
    /**
     * typeFirst to typeThird run from 0 to 2, and modeFirst and modeSecond from 0 to 1, so each
     * group can serve as a zero-based position; no array is tied to them in this class.
     */
    public static final int typeFirst = 0;
    public static final int typeSecond = 1;
    public static final int typeThird = 2;
    public static final int modeFirst = 0;
    public static final int modeSecond = 1;
    /**
     * The arrays are final references, but any code that reads them can still assign their
     * elements.
     */
    public static final int[] itemAttrs = new int[]{
            0x010101a5, 0x0101031f, 0x01010647, 0x7f040080, 0x7f040288
    };
    public static final int[] chipAttrs = new int[]{
            0x7f040231, 0x7f040232, 0x7f040233, 0x7f040234, 0x7f040235,
            0x7f040236, 0x7f040237
    };
    public static final int[] toolbarAttrs = new int[]{
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570,
            0x7f04022f, 0x7f040238, 0x7f040239, 0x7f04023a, 0x7f0404f5
    };
    public static final int[] iconAttrs = new int[]{
            0x01010003, 0x010100d0, 0x010100d1
    };
    public static final int[] textAttrs = new int[]{
            0x01010003, 0x010100d1
    };
    public static final int[] switchAttrs = new int[]{
            0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3,
            0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511,
            0x01010512, 0x01010513
    };
    public static final int[] buttonAttrs = new int[]{
            0x010101a5, 0x01010514
    };
}
