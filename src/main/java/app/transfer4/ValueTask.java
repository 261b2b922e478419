/*
 * Base for tasks whose subclasses also expose a typed result.
 */
package app.transfer4;

public abstract class ValueTask<T> extends BaseTask {
    public ValueTask(TaskParams params) {
        super(params);
    }

    public abstract T getResult();
}
