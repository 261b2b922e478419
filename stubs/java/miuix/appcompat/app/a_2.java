// Stand-in for the vendor UI library miuix (not served): a_2 is the letter name of ActionBar.
package miuix.appcompat.app;

public class a_2 extends ActionBar {
    public a_2(androidx.appcompat.app.ActionBar base) {
        super(base);
    }
}
