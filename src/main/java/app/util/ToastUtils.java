/*
 * Shows string resources as toasts through one shared Toast created lazily; later calls replace
 * its text and duration and show it again, so a new message replaces the one on screen instead of
 * queueing behind it.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static volatile Toast toast;

    private static void updateToast(CharSequence message, int duration) {
        toast.setText(message);
        toast.setDuration(duration);
    }

    private static void showToast(Context ctx, CharSequence message, int duration) {
        if (toast == null) {
            // Double-checked locking on the volatile field means only one Toast is ever created; a
            // thread that loses the race updates the winner's instance.
            synchronized (ToastUtils.class) {
                if (toast == null) {
                    // The application context keeps the long-lived static Toast from holding on to
                    // an activity.
                    toast = Toast.makeText(ctx.getApplicationContext(), message, duration);
                } else {
                    updateToast(message, duration);
                }
            }
        } else {
            updateToast(message, duration);
        }
        toast.show();
    }

    public static void showLongToast(Context ctx, int id) {
        String message = ctx.getApplicationContext().getResources().getString(id);
        showToast(ctx, message, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context ctx, int id) {
        String message = ctx.getApplicationContext().getResources().getString(id);
        showToast(ctx, message, Toast.LENGTH_SHORT);
    }
}
