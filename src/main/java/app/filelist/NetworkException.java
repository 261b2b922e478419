package app.filelist;

/**
 * The base of the connect, timeout, SSL, protocol, retry, IO and cancel errors.
 */
public class NetworkException extends FileException {
    public NetworkException(String message) {
        super(message);
    }
}
