/*
 * Holds two fixed int identifier constants for other code to reference.
 */
package resourceids;

public final class ResourceIdsO {
    public static final int resIdFirst = 0x7f060313;
    public static final int resIdSecond = 0x7f060321;
}
