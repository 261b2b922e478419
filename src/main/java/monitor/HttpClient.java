package monitor;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import http.RequestSigner;
import io.monitor.CancelChecker;

/**
 * Plain HTTP for the transfer URLs the service hands out (block upload, file download); these
 * carry their own unguessable ids and are not signed.
 */
public class HttpClient {
    public static final int OPTION_USER_AGENT = 4;
    private static final int TIMEOUT_MS = 30000;
    private final Map<Integer, String> options = new HashMap<>();

    public HttpClient(Context context) {
    }

    public void setOption(int option, String value) {
        options.put(option, value);
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        String userAgent = options.get(OPTION_USER_AGENT);
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        return conn;
    }

    /**
     * Posts the bytes and returns the answer's body. The cancel checker is asked between pieces
     * of the body; a status other than 200 is a StatusException.
     */
    public String post(String url, byte[] body, int length, CancelChecker cancel,
                       WriteListener listener) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(length);
            try (OutputStream out = conn.getOutputStream()) {
                int offset = 0;
                while (offset < length) {
                    if (cancel != null && cancel.isCancelled()) {
                        throw new IOException("upload cancelled",
                                new cancellation.ProcessCancelledException());
                    }
                    int n = Math.min(64 * 1024, length - offset);
                    out.write(body, offset, n);
                    offset += n;
                    if (listener != null) {
                        listener.onWritten(n);
                    }
                }
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new StatusException(status, url, RequestSigner.read(conn.getErrorStream()));
            }
            return RequestSigner.read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Opens a GET; the caller reads getInputStream and disconnects.
     */
    public HttpURLConnection get(String url) throws IOException {
        HttpURLConnection conn = open(url);
        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            String error = RequestSigner.read(conn.getErrorStream());
            conn.disconnect();
            throw new StatusException(status, url, error);
        }
        return conn;
    }

    /**
     * The server answered, but not with 200: repeating the same request will not help.
     */
    public static class StatusException extends IOException {
        public final int status;

        public StatusException(int status, String url, String body) {
            super("HTTP " + status + " from " + url + ": " + body);
            this.status = status;
        }
    }

    public interface WriteListener {
        void onWritten(long bytes);
    }
}
