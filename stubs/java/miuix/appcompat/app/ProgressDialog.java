// Stand-in for the vendor UI library miuix (not served): the progress dialog, on the framework's.
package miuix.appcompat.app;

import android.content.Context;

@SuppressWarnings("deprecation")
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Shows a new spinning progress dialog with the given title and message. */
    public static ProgressDialog show(Context context, CharSequence title, CharSequence message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.show();
        return dialog;
    }

    /** Sets the message. */
    public void Q(CharSequence message) {
        setMessage(message);
    }

    /** Sets whether the progress is indeterminate. */
    public void N(boolean indeterminate) {
        setIndeterminate(indeterminate);
    }

    /** Sets the style: 0 spinner, 1 horizontal bar. */
    public void T(int style) {
        setProgressStyle(style);
    }

    /** Sets the maximum of the progress. */
    public void P(int max) {
        setMax(max);
    }

    /** Sets the progress. */
    public void R(int progress) {
        setProgress(progress);
    }
}
