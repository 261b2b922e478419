package app.request;

import error.HttpResponse2;

/**
 * The server is busy (HTTP 500/503, or a busy code in the body) and asks to be tried again after
 * retryAfter milliseconds (-1 when it names no delay).
 */
public class ServerErrorException extends RetryableException {
    public final long retryAfter;
    public final long retryAfterMillis;
    public final long detail;

    public ServerErrorException(String message, long retryAfterMillis) {
        super(message);
        this.retryAfter = retryAfterMillis;
        this.retryAfterMillis = retryAfterMillis;
        this.detail = retryAfterMillis;
    }

    public ServerErrorException(HttpResponse2 response, String body) {
        this("HTTP " + response.code + ": " + body, response.retryAfter);
    }
}
