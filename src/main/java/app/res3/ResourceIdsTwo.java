/*
 * Two int identifier constants, inlined at compile time wherever they are used.
 */
package app.res3;

/**
 * Generated resource identifiers.
 */
public final class ResourceIdsTwo {

	public static final int firstId = 0x7f0d0084;

	public static final int secondId = 0x7f0d00ac;
}
