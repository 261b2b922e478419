/*
 * Checked exception base whose constructors pass a message or a cause straight to Exception.
 */
package util.error;

/**
 * 自定义异常的基类
 */
public class BaseException
        extends Exception {

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
