/*
 * Holds one integer constant; the constructor does nothing.
 */
package app.res2;

public final class ResIdBlockA {
    public static final int value = 2130969662;
    
    public ResIdBlockA() {

    }
}
