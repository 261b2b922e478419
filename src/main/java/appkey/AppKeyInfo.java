/*
 * Immutable holder for one app key record, built by parse from the JSON that
 * AppKeyServiceManager.decryptAppKeyJson returns, where DECRYPT_APPKEY already holds the decrypted
 * Base64 value.
 */
package appkey;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyInfo {
    public final long appKeyVersion;
    public final String appKey;
    public final String decryptAppKey;
    public final String appKeyIv;
    public final int infoVersion;

    public AppKeyInfo(int infoVersion, long appKeyVersion, String appKey, String decryptAppKey, String appKeyIv) {
        this.infoVersion = infoVersion;
        this.appKeyVersion = appKeyVersion;
        this.appKey = appKey;
        this.decryptAppKey = decryptAppKey;
        this.appKeyIv = appKeyIv;
    }

    /**
     * All five keys are required: a missing or mistyped one makes the JSONObject getter throw
     * JSONException, which AppKeyCallback maps to CryptoException -300.
     */
    public static AppKeyInfo parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        long appKeyVersion = object.getLong("APPKEY_VERSION");
        String appKey = object.getString("ENCRYPT_APPKEY");
        String appKeyIv = object.getString("APPKEY_IV");
        String decryptAppKey = object.getString("DECRYPT_APPKEY");
        int infoVersion = object.getInt("APPKEY_INFO_VERSION");
        return new AppKeyInfo(infoVersion, appKeyVersion, appKey, decryptAppKey, appKeyIv);
    }
}
