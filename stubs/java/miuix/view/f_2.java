// Stand-in for the vendor UI library miuix (not served): an edit action mode with title buttons.
package miuix.view;

public interface f_2 {
    /**
     * Sets the title button id (android.R.id.button1 or button2) to the given text and icon. A tap
     * on it reaches the mode's callback as an item click with that id.
     */
    void a(int id, CharSequence text, int iconRes);
}
