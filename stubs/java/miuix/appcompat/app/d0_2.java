// Stand-in for the vendor UI library miuix (not served): d0_2 is the letter name of ProgressDialog.
package miuix.appcompat.app;

import android.content.Context;

public class d0_2 extends ProgressDialog {
    public d0_2(Context context) {
        super(context);
    }
}
