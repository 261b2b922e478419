package app.util.error;

/**
 * A transfer stopped because the network went away. Unchecked, like ApiException.
 */
public class NetworkException extends RuntimeException {
    public NetworkException(Throwable cause) {
        super(cause);
    }
}
