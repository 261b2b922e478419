/*
 * Builds each request in a fixed order. First the URL is relocated, then the account token is
 * fetched and its cipher chosen for that URL. Next the nonce, the parameters, the auth parameters
 * and the signature go into one pair list. A GET carries the pairs in the URL, and a POST sends
 * them form-encoded in the body. encodeGet and encodePost share execute, and read turns a response
 * stream into text here and in HttpClient.
 */
package http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import app.accountbind.AccountAuthException;
import app.auth.AuthTokenResult;
import app.cloudhttp.CloudAccountManager;
import app.cloudhttp.HttpUtils;
import app.cloudhttp.NoncePolicy;
import app.cloudhttp.UrlRelocator;
import app.cloudutil.Cipher2;
import app.cloudutil.ServerTime;
import app.request.RequestEnv;
import error.HttpResponse2;
import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the signed requests of the signed-in account and returns the response body. Parameters
 * whose name does not start with "_" are encrypted with the token's cipher; the nonce, the auth
 * parameters and the signature are added; the Cookie header carries serviceToken, cUserId and the
 * caller's cookies. A status other than 200 is thrown as HttpResponse2, and I/O failures as
 * IOException; both leave undeclared, for RetryingRequester to sort out.
 */
public class RequestSigner {
    /**
     * Applies separately to connecting and to each read, not to the whole request.
     */
    private static final int TIMEOUT_MS = 30000;

    public static void init(Context context) {
        RequestEnv.init(context);
    }

    @SneakyThrows
    public static String encodeGet(String url, Map<String, String> cookies, Map<String, String> params, Map<String, String> headers) {
        return execute(HttpUtils.HttpMethod.GET, url, cookies, params, headers);
    }

    @SneakyThrows
    public static String encodePost(String url, Map<String, String> cookies, Map<String, String> params, Map<String, String> headers) {
        return execute(HttpUtils.HttpMethod.POST, url, cookies, params, headers);
    }

    private static AuthTokenResult.Token queryToken() throws HttpResponse2 {
        try {
            return CloudAccountManager.getInstance().queryAuthToken().getToken();
        } catch (AccountAuthException e) {
            // An account failure becomes HttpResponse2 with status 0, which no HTTP answer
            // carries, so callers handle one failure type.
            throw new HttpResponse2(0, "queryAuthToken() failed, errMsg = " + e.getMessage());
        }
    }

    private static String execute(HttpUtils.HttpMethod method, String url, Map<String, String> cookies,
            Map<String, String> params, Map<String, String> headers) throws IOException, HttpResponse2 {
        // Relocation comes first so the cipher, the nonce rule, the signature and the connection
        // all use the final URL.
        url = UrlRelocator.relocate(url, false);
        AuthTokenResult.Token token = queryToken();
        Cipher2 cipher = token.getCipher(url);

        ArrayList<NameValuePair> pairs = new ArrayList<>();
        // A caller's own "_nonce" wins and, starting with "_", is sent unencrypted; otherwise the
        // server time is added as the first pair.
        if (NoncePolicy.isNonceRequired(url) && (params == null || !params.containsKey("_nonce"))) {
            pairs.add(new BasicNameValuePair("_nonce", ServerTime.currentTime()));
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                if (!entry.getKey().startsWith("_")) {
                    // A null value is encrypted as the empty string; a value whose name starts
                    // with "_" is sent as given, even null.
                    value = cipher.encrypt(value == null ? "" : value);
                }
                pairs.add(new BasicNameValuePair(entry.getKey(), value));
            }
        }
        token.addAuthParams(pairs);
        // sign receives the complete list, including the nonce, the encrypted values and the auth
        // parameters.
        token.sign(method, url, pairs);

        // For example, user id 42 and a caller cookie a=b give "serviceToken=T; cUserId=42; a=b";
        // the cUserId part is left out when there is no user id.
        StringBuilder cookie = new StringBuilder("serviceToken=").append(token.getServiceToken());
        String cUserId = CloudAccountManager.getInstance().getUserId();
        if (cUserId != null) {
            cookie.append("; cUserId=").append(cUserId);
        }
        if (cookies != null) {
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                cookie.append("; ").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }

        String query = HttpUtils.buildQuery(pairs);
        HttpURLConnection conn = (HttpURLConnection) new URL(
                method == HttpUtils.HttpMethod.GET ? HttpUtils.buildUrl(url, pairs) : url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method.name());
            conn.setRequestProperty("Cookie", cookie.toString());
            conn.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (method == HttpUtils.HttpMethod.POST) {
                // The fixed length is the UTF-8 byte count, not the character count, because a
                // non-ASCII character takes more than one byte.
                byte[] body = query.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Can be null when the server sends no error body, since read returns null for a
                // missing stream.
                String error = read(conn.getErrorStream());
                // Retry-After is in seconds; HttpResponse2 keeps milliseconds.
                int retryAfter = conn.getHeaderFieldInt("Retry-After", -1);
                // Retry-After: 5 gives 5000; a missing, zero, negative or non-numeric header gives
                // -1.
                throw new HttpResponse2(status, error, retryAfter > 0 ? retryAfter * 1000 : -1);
            }
            return read(conn.getInputStream());
        } finally {
            // Runs after the body has been read in full, so the returned text never depends on the
            // open connection.
            conn.disconnect();
        }
    }

    /** The stream's bytes as UTF-8 text, or null for no stream; the stream is closed. */
    public static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole response is decoded at once, so a multi-byte character split across two
            // 8192-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
    }
}
