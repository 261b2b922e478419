/*
 * Guards that throw IllegalStateException with the given message when the calling thread is, or is
 * not, a given thread or the main looper's thread.
 */
package app.util;

import android.os.Looper;

public class ThreadChecks {
    public static void throwIfNotThread(final Thread thread, final String errorMessage) {
        if (!Thread.currentThread().equals(thread)) {
            throw new IllegalStateException(errorMessage);
        }
    }

    public static void throwIfMainThread(final String errorMessage) {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new IllegalStateException(errorMessage);
        }
    }

    public static void throwIfNotMainThread(final String errorMessage) {
        if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new IllegalStateException(errorMessage);
        }
    }
}
