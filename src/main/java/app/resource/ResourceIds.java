/*
 * Holds one fixed integer resource id as a constant.
 */
package app.resource;

public final class ResourceIds {
    // R.id.cloud_obderia_list_title
    public static final int value = 2131362558;
}
