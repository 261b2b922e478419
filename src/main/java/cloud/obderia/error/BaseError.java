package cloud.obderia.error;

/**
 * The checked error that carries its own code in ErrorWithCode.
 */
public class BaseError extends Exception {
    public BaseError() {
    }

    public BaseError(String message) {
        super(message);
    }
}
