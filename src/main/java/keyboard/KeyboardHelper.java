/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager.
 * getInstance delegates to a SingletonHolder whose create hook builds an instance from the Context
 * argument. The constructor looks the service up through the application context and keeps only
 * the manager.
 */
package keyboard;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import common.SingletonHolder;

public class KeyboardHelper {

    private static final SingletonHolder<KeyboardHelper> factory = new SingletonHolder<KeyboardHelper>() {
        @Override
        protected KeyboardHelper create(Object context) {
            return new KeyboardHelper((Context) context);
        }
    };

    public static KeyboardHelper getInstance(Context context) {
        return factory.get(context);
    }

    private InputMethodManager inputMethodManager;

    private KeyboardHelper(Context context) {
        inputMethodManager = (InputMethodManager) context.getApplicationContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void hideKeyboard(EditText editText) {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showKeyboard(EditText editText) {
        // Requesting focus and reporting viewClicked first makes the field the active input target
        // before showSoftInput asks for the keyboard.
        editText.requestFocus();
        inputMethodManager.viewClicked(editText);
        inputMethodManager.showSoftInput(editText, 0);
    }
}
