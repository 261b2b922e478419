/*
 * Holds one integer constant; the constructor does nothing.
 */
package app.res2;

public final class ResIdBlockB {
    public static final int value = 2131100358;

        public ResIdBlockB() {
        
    }
}
