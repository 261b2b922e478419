/*
 * Thin wrappers around Android's ShortcutManager for pinning launcher shortcuts.
 */
package shortcut;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.ShortcutManager;
import android.os.Build;

public class ShortcutHelper {

    // 是否支持创建快捷方式
    public static boolean isPinShortcutSupported(Context context) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        return shortcutManager.isRequestPinShortcutSupported();
    }

    public static boolean requestPinShortcut2(Context context, ShortcutRequest request, IntentSender sender) {
        // On SDK 31 or lower, a request carrying flag 1 is refused without calling the system. On
        // newer versions every request goes to requestPinShortcut.
        if (Build.VERSION.SDK_INT <= 31 && request.hasFlag(1)) {
            return false;
        } else {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            // Returns the system's answer, and the sender is notified if the user pins the
            // shortcut.
            return shortcutManager.requestPinShortcut(request.createShortcutInfo(), sender);
        }
    }
}
