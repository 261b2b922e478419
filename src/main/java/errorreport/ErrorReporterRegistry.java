package errorreport;

import app.e2ee.DecodeErrorCallback;

import cloud.selvarel.CryptoException;

/**
 * Process-wide holder of the decode error callback. report does nothing until a callback is
 * registered; a later register replaces the earlier callback.
 */
public class ErrorReporterRegistry {

    private static final ErrorReporterRegistry INSTANCE = new ErrorReporterRegistry();

    private volatile DecodeErrorCallback callback;

    private ErrorReporterRegistry() {
    }

    public static ErrorReporterRegistry getInstance() {
        return INSTANCE;
    }

    public void register(DecodeErrorCallback callback) {
        this.callback = callback;
    }

    public void report(CryptoException e) {
        DecodeErrorCallback callback = this.callback;
        if (callback != null) {
            callback.onError(e);
        }
    }
}
