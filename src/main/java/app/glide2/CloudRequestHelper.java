/*
 * Builds authenticated image URLs and request headers for cloud downloads. encryptUrl splits the
 * query into a map and relocates the base URL. It then fetches the account's auth token, encrypts
 * the parameters with that token's per-URL cipher, adds the auth parameters, signs, and rebuilds
 * the URL. Any failure along that path is printed and turns into a null result. buildHeaders uses
 * the same token lookup, through buildServiceCookie, to form the Cookie header. No state is kept
 * between calls, so each call queries the account manager afresh.
 */
package app.glide2;

import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.accountbind.AccountAuthException;
import app.auth.AuthTokenResult;
import app.cloudhttp.CloudAccountManager;
import app.cloudhttp.HttpUtils;
import app.cloudhttp.NoncePolicy;
import app.cloudhttp.UrlRelocator;
import app.cloudutil.Cipher2;
import app.cloudutil.CloudConfig;
import app.cloudutil.ServerTime;
import app.file.FileTypeUtils;
import app.log.Logger;
import app.logutil.LogTextUtils;

import error.CloudException;
import error.HttpResponse2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CloudRequestHelper {

    public static boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * A URL already under the configured relocation host is kept as is and only logged. Any other
     * URL goes through UrlRelocator, whose HttpResponse2 passes up to the caller.
     */
    private static String resolveUrl(String url) throws HttpResponse2 {
        String relocationUrl = CloudConfig.Hosts.relocationUrl;
        if (!url.startsWith(relocationUrl)) {
            url = UrlRelocator.relocate(url, false);
        } else {
            Logger.info("relocation url " + relocationUrl);
        }
        return url;
    }

    // 以 "_" 开头的参数保持原值，其余参数加密
    private static ArrayList<NameValuePair> buildEncryptedParams(Cipher2 cipher, String encryptedNonce, Map<String, String> params) throws CloudException {
        ArrayList<NameValuePair> encryptedParams;
        // A null map is treated as empty, so the result then holds at most the nonce.
        if (params == null) {
            params = new HashMap<>();
        }
        // The nonce goes first in the list, and only when the caller's map has no "_nonce" of its
        // own. A caller-supplied "_nonce" replaces it and is sent unencrypted by the underscore
        // rule below.
        if (encryptedNonce != null && !params.containsKey("_nonce")) {
            encryptedParams = new ArrayList<>(params.size() + 1);
            encryptedParams.add(new BasicNameValuePair("_nonce", encryptedNonce));
        } else {
            encryptedParams = new ArrayList<>(params.size());
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Example: {"a":"1","_t":"2","b":null} yields a=encrypt("1"), _t=2 and b=encrypt("").
            // A null value under an underscore key passes through as null. Output order follows
            // HashMap iteration, not the order in the URL.
            if (!key.startsWith("_")) {
                encryptedParams.add(
                        new BasicNameValuePair(
                                key, cipher.encrypt(
                                value == null ? "" : value)));
            } else {
                encryptedParams.add(new BasicNameValuePair(key, value));
            }
        }
        return encryptedParams;
    }

    /**
     * Turns the account layer's AccountAuthException into HttpResponse2 with code 0, so callers
     * handle one exception type. The message keeps the cause's text.
     */
    private static AuthTokenResult queryAuthToken2() throws HttpResponse2 {
        try {
            return CloudAccountManager.getInstance().queryAuthToken();
        } catch (AccountAuthException e) {
            throw new HttpResponse2(0, "queryAuthToken() returned null, errMsg = " + e.getMessage());
        }
    }

    /**
     * Token "T" and user "U" give "serviceToken=T; cUserId=U". With only the user id the result is
     * "cUserId=U", and with neither it is "". It returns null only when the token query throws,
     * and buildHeaders treats that like an empty cookie.
     */
    private static String buildServiceCookie() {
        try {
            String cUserId = CloudAccountManager.getInstance().getUserId();
            String serviceToken = queryAuthToken2().getToken().getServiceToken();
            StringBuilder sb = new StringBuilder();
            if (serviceToken != null) {
                sb.append("serviceToken=").append(serviceToken);
            }
            if (cUserId != null) {
                sb.append(sb.length() == 0 ? "cUserId=" : "; cUserId=").append(cUserId);
            }
            return sb.toString();
        } catch (HttpResponse2 e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when relocation, token lookup, encryption or URL building fails, so callers
     * must check the result.
     */
    public static String encryptUrl(String originalUrl) {
        String baseUrl = originalUrl;
        int index = baseUrl.indexOf("?");
        String[] split = index < 0 ? new String[0] : baseUrl.substring(index + 1).split("&");
        Map<String, String> paramMap = new HashMap<>();
        int length = split.length;
        for (int i = 0; i < length; i++) {
            String[] pair = split[i].split("=", 2);
            paramMap.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        baseUrl = baseUrl.substring(0, index < 0 ? baseUrl.length() : index);

        try {
            baseUrl = resolveUrl(baseUrl);
            // The nonce rule and the cipher are both looked up by the relocated base URL, so
            // relocation must happen first.
            boolean isUsingNonce = NoncePolicy.isNonceRequired(baseUrl);
            AuthTokenResult.Token authToken = queryAuthToken2().getToken();
            Cipher2 cipher = authToken.getCipher(baseUrl);
            String nonce = isUsingNonce ? ServerTime.currentTime() : null;
            ArrayList<NameValuePair> encryptedParams;
            try {
                encryptedParams = buildEncryptedParams(cipher, nonce, paramMap);
            } catch (CloudException e) {
                Logger.error("Micloud", "CipherException: " + LogTextUtils.format(Log.getStackTraceString(e)));
                throw new HttpResponse2(0, e.toString());
            }
            // Auth params are added before sign runs, so the list it receives already holds them.
            // The URL is built only from the list as it stands after signing.
            authToken.addAuthParams(encryptedParams);
            authToken.sign(HttpUtils.HttpMethod.GET, baseUrl, encryptedParams);
            String encryptUrl = HttpUtils.buildUrl(baseUrl, encryptedParams);
            Logger.debug("Original url = " + originalUrl + ", encrypted url: " + encryptUrl);

            return encryptUrl;
        } catch (HttpResponse2 e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The Cookie header is left out when buildServiceCookie returns null or empty; the other three
     * headers are always added.
     */
    public static Headers buildHeaders() {
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        String serviceCookie = buildServiceCookie();
        if (!TextUtils.isEmpty(serviceCookie)) {
            builder.addHeader("Cookie", serviceCookie);
        }
        builder.addHeader("Accept", "application/json");
        builder.addHeader("Accept-Encoding", "gzip");
        builder.addHeader("X-XIAOMI-SUPPORT-REDIRECT", "true, https");
        return builder.build();
    }

    /**
     * A URL with no extension counts as encryptable. Otherwise it is encryptable only when its
     * extension is not in FileTypeUtils.imageExtensions, compared by exact string match.
     */
    public static boolean isEncryptable(String originalUrl) {
        String fileExtension = FileTypeUtils.getFileExtension(originalUrl);
        if (TextUtils.isEmpty(fileExtension)) {
            return true;
        }
        return !Arrays.asList(FileTypeUtils.imageExtensions).contains(fileExtension);
    }

}
