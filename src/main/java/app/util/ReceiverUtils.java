/*
 * Registers a broadcast receiver, choosing exported or not-exported visibility from isExported on
 * API 33 and later, where registerReceiver accepts those flags.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class ReceiverUtils {

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter, boolean isExported) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int flags = Context.RECEIVER_NOT_EXPORTED;
            if (isExported) {
                flags = Context.RECEIVER_EXPORTED;
            }
            context.registerReceiver(receiver, intentFilter, flags);
        } else {
            // Older versions use the two-argument overload, so isExported has no effect there.
            context.registerReceiver(receiver, intentFilter);
        }
    }
}
