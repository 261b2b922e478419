package app.res3;

/**
 * Generated resource identifiers.
 */
public final class ResourceIdsOne {

	/**
	 * This is a compile-time constant, so callers inline it, and changing it means recompiling
	 * them.
	 */
	public static final int resourceId = 0x7f060189;
}
