/*
 * Makes mapCapacity public by passing the size unchanged to CapacityHelper.mapCapacity.
 */
package u4;

public final class CapacityUtils extends CapacityBase {
    public static int mapCapacity(int i) {
        return CapacityHelper.mapCapacity(i);
    }
}
