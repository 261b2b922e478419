/*
 * Shows a message, a checkbox and a protocol text whose link spans can be tapped. The object
 * returned by o(-1), registered with positiveButtonText and the caller's listener, is enabled only
 * while the checkbox is ticked. show() disables it again after each display.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import miuix.appcompat.app.o_2;
import miuix.hybrid.R;

public class ConfirmDialog extends o_2 implements View.OnClickListener {
    private CharSequence protocolText;
    private CheckBox checkBox;
    private View contentView;
    private String message;
    private String positiveButtonText;
    private DialogInterface.OnClickListener positiveListener;

    public ConfirmDialog(Context context, String message, CharSequence protocolString, String positiveButtonText, DialogInterface.OnClickListener listener) {
        super(context);
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.protocolText = protocolString;
        this.positiveListener = listener;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = getLayoutInflater();
        contentView = inflater.inflate(com.miui.newmidrive.R.layout.confirm_layout, null);
        ((TextView) contentView.findViewById(miuix.hybrid.R.id.message)).setText(message);
        TextView protocolView = (TextView) contentView.findViewById(com.miui.newmidrive.R.id.user_protocol_privacy_protocol);
        protocolView.setText(protocolText);
        // LinkMovementMethod lets clickable spans inside protocolText respond to taps.
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        checkBox = (CheckBox) contentView.findViewById(miuix.hybrid.R.id.checkbox);
        checkBox.setOnClickListener(this);
        A(-1, positiveButtonText, positiveListener);
    }

    @Override
    public void onClick(View v) {
        // Only clicks coming from the checkbox change the enabled state. isChecked already
        // reflects the toggled value when a CompoundButton's click listener runs.
        if (checkBox == v) {
            if (checkBox.isChecked()) {
                o(-1).setEnabled(true);
            } else {
                o(-1).setEnabled(false);
            }
        }
    }

    @Override
    public void show() {
        C(contentView);
        super.show();
        // Runs after super.show() and disables o(-1) unconditionally, so each showing starts
        // disabled even if the checkbox was left ticked from an earlier display.
        o(-1).setEnabled(false);
    }
}
