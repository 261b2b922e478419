package app.util.error;

/**
 * A failed API call; the cause is the server's answer (ErrorResult) or the failure behind it.
 * Unchecked, so it passes through the transfer callbacks undeclared.
 */
public class ApiException extends RuntimeException {
    public ApiException(Throwable cause) {
        super(cause);
    }
}
