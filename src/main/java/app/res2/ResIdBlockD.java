/*
 * Holds two integer constants; the constructor does nothing.
 */
package app.res2;

public final class ResIdBlockD {
    public static final int firstId = 2131820573;
    public static final int secondId =  2131820574;

    public ResIdBlockD() {
        
    }
}
