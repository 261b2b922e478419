/*
 * Holds one integer constant; the constructor does nothing.
 */
package app.res2;

public final class ResIdBlockE {
    public static final int value = 2131886977;
        public ResIdBlockE() {
        
    }
}
