/*
 * Holds four fixed int identifier constants for other code to reference.
 */
package resourceids;

public final class ResourceIdsU {
    public static final int resIdFirst = 0x7f120150;
    public static final int resIdSecond = 0x7f120153;
    public static final int resIdThird = 0x7f12015e;
    public static final int resIdFourth = 0x7f12015f;
}
