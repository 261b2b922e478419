/*
 * Three fixed int constants, written as literals and not computed.
 */
package app.res;

public final class ViewIds {
    public static final int firstId = 0x7f0a0125;
    public static final int secondId = 0x7f0a027b;
    public static final int thirdId = 0x7f0a0301;
}
