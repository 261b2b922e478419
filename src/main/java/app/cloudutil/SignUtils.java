package app.cloudutil;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request signature and the nonce. The signed text is the method, the URL path and the
 * parameters sorted by name, joined by "&": "POST&/v2/user/folders/create&name=..&parentId=..".
 * The signature is the Base64 (no wrap) HMAC-SHA256 of that text, keyed with the Base64-decoded
 * secret.
 */
public class SignUtils {
    private static final SecureRandom random = new SecureRandom();

    /**
     * A nonce: eight random bytes followed by the time in minutes, Base64 encoded without wrap.
     */
    public static String formatTime(long time) {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        int minutes = (int) (time / 60000);
        for (int i = 0; i < 4; i++) {
            bytes[8 + i] = (byte) (minutes >>> (24 - 8 * i));
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String sign(String uri, String method, Map<String, String> queryMap, String secret) {
        StringBuilder text = new StringBuilder(method.toUpperCase()).append('&').append(uri);
        for (Map.Entry<String, String> entry : new TreeMap<>(queryMap).entrySet()) {
            text.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.decode(secret, Base64.NO_WRAP), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
