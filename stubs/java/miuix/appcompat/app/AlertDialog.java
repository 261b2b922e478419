// Stand-in for the vendor UI library miuix (not served): AlertDialog is the readable name of o_2,
// AlertDialog.Builder that of o_2.a_2.
package miuix.appcompat.app;

import android.content.Context;

public class AlertDialog extends o_2 {

    public AlertDialog(Context context) {
        super(context);
    }

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends a_2<Builder> {
        public Builder(Context context) {
            super(context);
        }
    }
}
