// Stand-in for the vendor UI library miuix (not served): the speed of a changing value.
package miuix.animation.utils;

import android.os.SystemClock;

public class VelocityMonitor {
    /** Samples older than this, in milliseconds, are left out of the speed. */
    private static final long WINDOW = 100;
    private static final int SIZE = 10;

    private final float[] values = new float[SIZE];
    private final long[] times = new long[SIZE];
    private int count;
    private int next;

    /** Records the value now. */
    public void update(float value) {
        values[next] = value;
        times[next] = SystemClock.uptimeMillis();
        next = (next + 1) % SIZE;
        if (count < SIZE) {
            count++;
        }
    }

    /** Units per second over the recent samples; index selects the value, and there is one. */
    public float getVelocity(int index) {
        if (count < 2) {
            return 0;
        }
        int last = (next - 1 + SIZE) % SIZE;
        int first = last;
        for (int i = 1; i < count; i++) {
            int k = (last - i + SIZE) % SIZE;
            if (times[last] - times[k] > WINDOW) {
                break;
            }
            first = k;
        }
        long dt = times[last] - times[first];
        if (dt <= 0) {
            return 0;
        }
        return (values[last] - values[first]) * 1000f / dt;
    }

    public void clear() {
        count = 0;
        next = 0;
    }
}
