/*
 * Holds one fixed int identifier constant for other code to reference.
 */
package resourceids;

public final class ResourceIdsT {
    public static final int resId = 0x7f110195;
}
