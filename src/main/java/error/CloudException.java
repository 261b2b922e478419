/*
 * Checked exception for cloud operations, with a message, a cause, or both.
 */
package error;

public class CloudException extends Exception {
    public CloudException(String str) {
        super(str);
    }

    public CloudException(String str, Throwable th) {
        super(str, th);
    }

    public CloudException(Throwable th) {
        super(th);
    }
}
