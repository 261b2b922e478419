/*
 * Throws IllegalStateException carrying msg when the caller runs on the main Looper's thread; on
 * any other thread it returns normally.
 */
package crypto;

import android.os.Looper;

public class ThreadChecker {

    public static void failIfMainThread(String msg) {
        Thread mainThread = Looper.getMainLooper().getThread();
        if (mainThread.equals(Thread.currentThread())) {
            throw new IllegalStateException(msg);
        }
    }
}
