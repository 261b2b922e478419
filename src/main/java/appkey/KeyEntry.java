/*
 * Serializable description of one record key: its encrypted form, its IV and the app key version
 * it depends on, tagged with the namespace that AppKeyServiceManager held when it was parsed.
 */
package appkey;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyEntry implements Serializable {

    public final String encryptedRecordKey;
    public final String recordIv;
    public final long appKeyVersion;

    private String nameSpace;

    public KeyEntry(String nameSpace, String encryptedRecordKey, String recordIv, long appKeyVersion) {
        this.encryptedRecordKey = encryptedRecordKey;
        this.recordIv = recordIv;
        this.appKeyVersion = appKeyVersion;
        this.nameSpace = nameSpace;
    }

    /**
     * parse json key info to KeyEntry
     */
    public static KeyEntry fromJson(JSONObject jsonObject) throws JSONException {
        AppKeyServiceManager appKeyServiceManager = AppKeyServiceManager.getInstance();
        // The namespace comes from the singleton, not the JSON, so entries parsed before init
        // carry null.
        String nameSpace = appKeyServiceManager.getNameSpace();
        String encryptedRecordKey = jsonObject.getString("encryptedRecordKey");
        // JSON names differ from field names here: the IV is read from recordIV; all three keys
        // are required and throw JSONException when absent.
        String recordIv = jsonObject.getString("recordIV");
        long appKeyVersion = jsonObject.getLong("appKeyVersion");
        return new KeyEntry(nameSpace, encryptedRecordKey, recordIv, appKeyVersion);
    }

    public String getNameSpace() {
        return nameSpace;
    }

    @Override
    public String toString() {
        return "KeyEntry{" +
                "nameSpace=" + nameSpace +
                ", encryptedRecordKey='" + encryptedRecordKey + '\'' +
                ", recordIV='" + recordIv + '\'' +
                ", appKeyVersion=" + appKeyVersion +
                '}';
    }
}
