/*
 * Holds three int identifiers as constant variables, which javac copies into each class that reads
 * them.
 */
package app.resources;

/**
 * Resource identifiers.
 */
public final class ResourceIdsPrimary {
    public static final int resourceIdA = 2131886579;
    public static final int resourceIdB = 2131886591;
    public static final int resourceIdC = 2131886592;
}
