package error;

import client.ClientException;
import request.RequestInfo;

/**
 * An answer of the storage service that could not be used, with the request it answered.
 */
public class KssException extends ClientException {
    public final int code;
    public final RequestInfo request;

    public KssException(int code, String message, RequestInfo request) {
        super("[" + request + "] " + code + ": " + message);
        this.code = code;
        this.request = request;
    }

    private KssException(String message, Throwable cause, RequestInfo request) {
        super("[" + request + "] " + message, cause);
        this.code = -1;
        this.request = request;
    }

    public static KssException wrap(Throwable cause, String message, RequestInfo request) {
        return new KssException(message, cause, request);
    }
}
