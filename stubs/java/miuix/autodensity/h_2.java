// Stand-in for the vendor UI library miuix (not served): an application that says whether its
// screens follow the automatic density.
package miuix.autodensity;

public interface h_2 {
    boolean b();
}
