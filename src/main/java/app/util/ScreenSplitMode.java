/*
 * Four screen split sizes, from one third up to full.
 */
package app.util;

public enum ScreenSplitMode {
    ONE_THIRD, HALF, TWO_THIRD, FULL
}
