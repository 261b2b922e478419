// Stand-in for the vendor's account service, which signs an account in and hands out the cloud
// drive's auth token. Here the token is formed, and checked by DriveServer, in this one place.
package drive.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The account's auth token (type "micloud") is "serviceToken,securityKey":
 * serviceToken = Base64url(userId) + "." + 16 random hex digits;
 * securityKey = Base64 of the first 16 bytes of HMAC-SHA256(server key, serviceToken), the AES
 * key and signature key the app uses. The user data "encrypted_user_id" (the cUserId cookie) is
 * Base64url of the first 12 bytes of HMAC-SHA256(server key, "cUserId:" + userId). The server
 * recomputes both from the serviceToken cookie alone.
 */
public class DriveAccounts {
    public static final String ACCOUNT_TYPE = "com.xiaomi";
    public static final String AUTH_TOKEN_TYPE = "micloud";
    public static final String USER_DATA_C_USER_ID = "encrypted_user_id";

    private static final byte[] SERVER_KEY = "drive stand-in server key".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom random = new SecureRandom();

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SERVER_KEY, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String newServiceToken(String userId) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            hex.append(Integer.toHexString(random.nextInt(16)));
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(userId.getBytes(StandardCharsets.UTF_8)) + "." + hex;
    }

    /** The user a service token was issued to, or null for a malformed token. */
    public static String userIdOf(String serviceToken) {
        int dot = serviceToken == null ? -1 : serviceToken.indexOf('.');
        if (dot <= 0) {
            return null;
        }
        try {
            return new String(Base64.getUrlDecoder().decode(serviceToken.substring(0, dot)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String securityOf(String serviceToken) {
        return Base64.getEncoder().encodeToString(Arrays.copyOf(hmac(serviceToken), 16));
    }

    public static String cUserIdOf(String userId) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(hmac("cUserId:" + userId), 12));
    }

    public static String newAuthToken(String userId) {
        String serviceToken = newServiceToken(userId);
        return serviceToken + "," + securityOf(serviceToken);
    }

    /**
     * Signs userId in as the system account of the vendor type, with its auth token and cUserId;
     * the vendor's cloud service also keeps the new user's storage status on the account (empty
     * drive, the server's quota), as the app's own status query later updates it.
     */
    public static Account signIn(Context context, String userId) {
        AccountManager am = AccountManager.get(context);
        Account account = new Account(userId, ACCOUNT_TYPE);
        am.addAccountExplicitly(account, null, null);
        am.setAuthToken(account, AUTH_TOKEN_TYPE, newAuthToken(userId));
        am.setUserData(account, USER_DATA_C_USER_ID, cUserIdOf(userId));
        am.setUserData(account, "extra_micloud_status_info_quota",
                "{\"quota\":{\"used\":0,\"total\":" + DriveStore.QUOTA + ",\"items\":[]}}");
        return account;
    }
}
