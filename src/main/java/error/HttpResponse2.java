package error;

/**
 * A failed HTTP exchange: the status code (0 when no request was made), the response body or
 * failure text, and the delay in milliseconds the server asks for before a retry (-1 when none).
 */
public class HttpResponse2 extends Exception {
    public final int code;
    public final String body;
    public final int retryAfter;

    public HttpResponse2(int code, String body) {
        this(code, body, -1);
    }

    public HttpResponse2(int code, String body, int retryAfter) {
        super(code + ": " + body);
        this.code = code;
        this.body = body;
        this.retryAfter = retryAfter;
    }

    public int getStatusCode() {
        return code;
    }
}
