/*
 * Text-entry dialog for a file name. The constructor inflates the input, prefills initialText and
 * preselects its base name, and show() wires the confirm button with validation. A confirm click
 * checks, in order: empty, surrounding whitespace, weighted length over 160, and only dots or
 * disallowed characters. The first failure shows a toast and restores the original text and
 * selection. A valid name hides the keyboard, calls confirmListener and dismisses; with no
 * listener set, a valid name does nothing. Focus changes show or hide the soft keyboard.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import miuix.appcompat.app.o_2;
import miuix.hybrid.R;

import app.filebrowser.NameValidator;
import app.log.Logger;
import app.util.KeyboardHelper;

public class FileNameInputDialog extends o_2 {
    private Context context;
    private EditText inputEdit;
    private String initialText;
    private View.OnClickListener confirmListener;
    private View inputView;
    private boolean selectFullText;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, and
     * the delayed keyboard display runs there.
     */
    private Handler handler = new Handler();
    private DialogInterface.OnClickListener cancelListener;

    public FileNameInputDialog(Context context, String initialText) {
        super(context);
        this.context = context;
        this.initialText = initialText;
        setupInput();
    }

    /**
     * Counts per UTF-16 index: "ab中" gives 1 + 1 + 2 = 4. The confirm check rejects totals above
     * 160, so 80 such characters pass and 81 fail.
     */
    private int countChars(String str) {
        int count = 0;

        for (int i = 0; i < str.length(); i++) {
            int intStr = Character.codePointAt(str, i);
            if (intStr < 0 || intStr > 255) {
                count++;
                // 非ascii码则多计算一次，计算字节长度时中文占2字节
                count++;
            } else {
                count++;
            }
        }
        Logger.debug("getStringCount: " + count);
        return count;
    }

    private void hideKeyboard() {
        KeyboardHelper.setKeyboardVisible(getContext(), false, inputEdit);
    }

    private void setupInput() {
        LayoutInflater inflater = getLayoutInflater();
        inputView = inflater.inflate(com.miui.newmidrive.R.layout.textinput_dialog, null);
        inputEdit = (EditText) inputView.findViewById(R.id.text);
        // Runs from the constructor while selectFullText is still false, so the first selection
        // leaves out the extension. setSelectAllOnShow reapplies the selection later.
        if (!TextUtils.isEmpty(initialText)) {
            inputEdit.setText(initialText);
            setInputTextSelection();
        }
        inputEdit.requestFocus();
    }

    private void showKeyboard() {
        KeyboardHelper.setKeyboardVisible(getContext(), true, inputEdit);
    }

    private void setInputTextSelection() {
        Logger.debug("setInputTextSelection: " + selectFullText);
        if (!TextUtils.isEmpty(initialText)) {
            // In "report.pdf" the last dot is at 6, so "report" is selected. A name with no dot,
            // or selectFullText true, selects everything, and ".bashrc" yields the empty range 0
            // to 0.
            int cursorIndex = initialText.lastIndexOf('.');
            if (selectFullText || cursorIndex == -1) {
                Selection.selectAll(inputEdit.getEditableText());
            } else {
                Selection.setSelection(inputEdit.getEditableText(), 0, cursorIndex);
            }
        }
    }

    /**
     * 延迟100毫秒后展示软键盘
     */
    private void scheduleShowKeyboard() {
        handler.postDelayed(()-> showKeyboard(), 100);
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    public void setHintText(int resId) {
        inputEdit.setHint(resId);
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setSelectAllOnShow(boolean needSelectAll) {
        selectFullText = needSelectAll;
        setInputTextSelection();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-schedules the keyboard each time the showing dialog regains focus, and hides it on
        // any focus loss, including while the dialog is dismissed.
        if (hasFocus && isShowing()) {
            scheduleShowKeyboard();
        } else {
            hideKeyboard();
        }
    }

    @Override
    public void show() {
        C(inputView);

        A(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), cancelListener);
        // The positive entry is registered with a null listener. Its real handler is attached to
        // the Button from o(BUTTON_POSITIVE) inside onShow, and that handler calls dismiss() only
        // for a valid name with a listener set.
        A(BUTTON_POSITIVE, context.getString(android.R.string.ok), null);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = o(BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String inputText = inputEdit.getText().toString();
                        Toast toast = null;
                        if (TextUtils.isEmpty(inputText)) {
                            toast = Toast.makeText(context, com.miui.newmidrive.R.string.error_filename_is_null, Toast.LENGTH_SHORT);
                        } else if (!inputText.equals(inputText.trim())) {
                            toast = Toast.makeText(context, com.miui.newmidrive.R.string.error_filename_contain_space, Toast.LENGTH_SHORT);
                        } else if (countChars(inputText) > 160) {
                            toast = Toast.makeText(context, com.miui.newmidrive.R.string.error_filename_too_long, Toast.LENGTH_SHORT);
                        } else if (inputText.matches("^\\.*$") ||
                                    !NameValidator.hasOnlyAllowedChars(inputText)) {
                            toast = Toast.makeText(context, com.miui.newmidrive.R.string.error_filename_contain_illegal_char, Toast.LENGTH_SHORT);
                        } else if (confirmListener != null) {
                            KeyboardHelper.setKeyboardVisible(getContext(), false, inputEdit);
                            confirmListener.onClick(positiveButton);
                            dismiss();
                        }

                        // On any validation error the field is reset to initialText, discarding
                        // the user's edit, and the initial selection rule is applied again.
                        if (toast != null) {
                            toast.show();
                            inputEdit.setText(initialText);
                            setInputTextSelection();
                        }
                    }
                });
                scheduleShowKeyboard();
            }
        });
        super.show();
    }
}
