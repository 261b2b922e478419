/*
 * Turns name-value lists into a URL-encoded query string and appends that string to a URL.
 * HttpMethod names the request verb, and its name() is what AuthTokenResult feeds into the
 * signature.
 */
package app.cloudhttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpUtils {
    public enum HttpMethod {
        GET,
        POST
    }

    /**
     * "a=1&b=2" with names and values URL encoded as UTF-8; a null value is sent as "".
     */
    public static String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    public static String buildUrl(String url, List<NameValuePair> params) throws UnsupportedEncodingException {
        // A null or empty list returns the URL unchanged, with no trailing "?".
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + buildQuery(params);
    }
}
