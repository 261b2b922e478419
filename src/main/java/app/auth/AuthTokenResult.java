package app.auth;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cloudhttp.HttpUtils;
import app.cloudutil.Cipher2;
import app.cloudutil.ServerTime;
import app.cloudutil.ThreadBoundCipher;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The auth token of the signed-in account. The system account holds it as one string,
 * "serviceToken,securityKey": the service token goes to the server in the Cookie header, and the
 * security key (Base64) encrypts the parameters and keys the signature.
 */
public class AuthTokenResult {
    private final Token token;

    private AuthTokenResult(Token token) {
        this.token = token;
    }

    /**
     * Returns null when the text is not of the form "serviceToken,securityKey".
     */
    public static AuthTokenResult parse(String userId, String authToken) {
        if (TextUtils.isEmpty(authToken)) {
            return null;
        }
        String[] parts = authToken.split(",");
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        return new AuthTokenResult(new Token(userId, parts[0], parts[1]));
    }

    public Token getToken() {
        return token;
    }

    public static class Token {
        private final String userId;
        private final String serviceToken;
        private final String security;

        Token(String userId, String serviceToken, String security) {
            this.userId = userId;
            this.serviceToken = serviceToken;
            this.security = security;
        }

        public String getServiceToken() {
            return serviceToken;
        }

        public String getSecurity() {
            return security;
        }

        /**
         * A new cipher for each request URL; it may only be used on the calling thread.
         */
        public Cipher2 getCipher(String url) {
            return new ThreadBoundCipher(security);
        }

        /**
         * The user the token belongs to, sent unencrypted as "_userId".
         */
        public void addAuthParams(List<NameValuePair> params) {
            params.add(new BasicNameValuePair("_userId", userId));
        }

        /**
         * Adds "signature" over the method, the URL path and every parameter already in the list.
         */
        public void sign(HttpUtils.HttpMethod method, String url, List<NameValuePair> params) {
            Map<String, String> map = new HashMap<>();
            for (NameValuePair pair : params) {
                map.put(pair.getName(), pair.getValue());
            }
            String signature = ServerTime.buildSignature(Uri.parse(url).getPath(), method.name(), map, security);
            params.add(new BasicNameValuePair("signature", signature));
        }
    }
}
