/*
 * Confirmation dialogs shown before downloading, uploading, loading or playing over a metered
 * network, sharing one process-wide flag. isMeteredConfirmNeeded is the gate callers check: it
 * returns true only while the network is metered and no OK button in any of the four dialogs has
 * been pressed. Pressing OK sets the flag and then runs the caller's confirm listener; nothing in
 * this class clears the flag, so one confirmation covers every later metered transfer until the
 * process restarts.
 */
package app.util;

import network.NetworkStatus;

import android.content.Context;
import android.content.DialogInterface;

import com.miui.newmidrive.R;

public class MeteredNetworkDialogs {

    /**
     * Static and shared by all four dialogs, so confirming a download also skips the prompt for
     * uploads and playback.
     */
    private static boolean confirmedMetered = false;

    public static boolean isMeteredConfirmNeeded(Context context) {
        // Asks NetworkStatus on every call, so a switch back to an unmetered network stops
        // prompting even without a confirmation.
        return NetworkStatus.getInstance(context).isMetered() && !confirmedMetered;
    }

    public static void showDownloadDialog(Context context, final DialogInterface.OnClickListener confirmListener) {
        // Each method passes its title, description, cancel and OK string resources to a_2 in the
        // same chained order; the four differ only in those resources and in their click handlers.
        new miuix.appcompat.app.o_2.a_2(context)
                .r(R.string.download_metered_network_dialog_title)
                .f(R.string.download_metered_network_dialog_desc)
                .i(R.string.download_metered_network_dialog_cancel, null)
                .n(R.string.download_metered_network_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the caller's listener runs, so a listener that
                        // calls isMeteredConfirmNeeded already sees false.
                        confirmedMetered = true;
                        confirmListener.onClick(dialog, which);
                    }
                }).u();
    }

    public static void showUploadDialog(Context context, final DialogInterface.OnClickListener confirmListener) {
        new miuix.appcompat.app.o_2.a_2(context)
                .r(R.string.upload_metered_network_dialog_title)
                .f(R.string.upload_metered_network_dialog_desc)
                .i(R.string.upload_metered_network_dialog_cancel, null)
                .n(R.string.upload_metered_network_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmedMetered = true;
                        confirmListener.onClick(dialog, which);
                    }
                }).u();
    }

    /**
     * Unlike download and upload, both listeners are invoked from wrappers, so both must be
     * non-null; cancel calls through without touching the flag.
     */
    public static void showLoadDialog(Context context, final DialogInterface.OnClickListener cancelListener,
                                      final DialogInterface.OnClickListener confirmListener) {
        new miuix.appcompat.app.o_2.a_2(context)
                .r(R.string.load_metered_network_dialog_title)
                .f(R.string.load_metered_network_dialog_desc)
                .i(R.string.load_metered_network_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelListener.onClick(dialog, which);
                    }
                })
                .n(R.string.load_metered_network_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmedMetered = true;
                        confirmListener.onClick(dialog, which);
                    }
                }).u();
    }

    /**
     * Same shape as showLoadDialog with the play resources; cancelListener and confirmListener
     * must both be non-null.
     */
    public static void showPlayDialog(Context context, final DialogInterface.OnClickListener cancelListener,
                                      final DialogInterface.OnClickListener confirmListener) {
        new miuix.appcompat.app.o_2.a_2(context)
                .r(R.string.play_metered_network_dialog_title)
                .f(R.string.play_metered_network_dialog_desc)
                .i(R.string.play_metered_network_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelListener.onClick(dialog, which);
                    }
                })
                .n(R.string.play_metered_network_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmedMetered = true;
                        confirmListener.onClick(dialog, which);
                    }
                }).u();
    }
}
