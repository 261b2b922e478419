/*
 * Lets an implementer report whether extra horizontal padding is enabled.
 */
package padding;

public interface HorizontalPaddingSupport {
    boolean isExtraHorizontalPaddingEnable();
}
