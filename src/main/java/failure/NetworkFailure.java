package failure;

/**
 * The cause of a RequestFailure that came from the connection rather than from the server's
 * answer, so the transfer can wait for the network and go on.
 */
public class NetworkFailure extends Exception {
    public NetworkFailure(Throwable cause) {
        super(cause);
    }
}
