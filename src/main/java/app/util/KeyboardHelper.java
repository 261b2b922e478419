/*
 * Shows the soft keyboard for an EditText after giving it focus, or clears its focus and hides the
 * keyboard using its window token; a missing input method manager or a null EditText makes the
 * call do nothing.
 */
package app.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHelper {
    public static void setKeyboardVisible(Context context, boolean z, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        if (inputMethodManager == null || editText == null) {
            return;
        }
        if (z) {
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, 1);
            return;
        }
        editText.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 2);
    }
}
