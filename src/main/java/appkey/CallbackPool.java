/*
 * Unbounded, thread-safe pool of AppKeyCallback objects: obtain takes a queued one or makes a new
 * one, and release queues it again without resetting it.
 */
package appkey;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CallbackPool {
    private static final Queue<AppKeyCallback> pool = new ConcurrentLinkedQueue<>();

    public static AppKeyCallback obtain() {
        AppKeyCallback callback = pool.poll();
        if (callback == null) {
            callback = new AppKeyCallback();
        }
        return callback;
    }

    public static void release(AppKeyCallback callback) {
        pool.offer(callback);
    }
}
