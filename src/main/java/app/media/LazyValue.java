/*
 * Computes a value on the first get and caches it, ignoring the parameter on later calls. reset
 * clears only the flag, so the next get computes again.
 */
package app.media;

public abstract class LazyValue<Param, Value> {
    private volatile boolean initialized = false;
    private volatile Value value;

    private synchronized void computeOnce(Param param) {
        if (!initialized) {
            value = create(param);
            initialized = true;
        }
    }

    protected abstract Value create(Param param);

    public final Value get(Param param) {
        if (!initialized) {
            computeOnce(param);
        }
        return value;
    }

    public synchronized void reset() {
        initialized = false;
    }
}
