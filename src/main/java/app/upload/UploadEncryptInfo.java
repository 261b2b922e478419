/*
 * Builds and carries the encryption data for one upload: a record IV, a record key, and that key
 * encrypted under an app key from AppKeyServiceManager. The factory makes one of three kinds of
 * instance: one that does not encrypt, one with a freshly generated record key and random IV, or
 * one that recovers an existing record's key and encrypts it again with a given IV. A null app key
 * name falls back to the service namespace. toJson exports the version, SHA-1, IV and encrypted
 * key for the upload.
 */
package app.upload;

import org.json.JSONException;
import org.json.JSONObject;

import appkey.AppKeyInfo;
import appkey.AppKeyServiceManager;
import cloud.selvarel.CryptoException;
import crypto.EncodingUtil;
import crypto.RecordKeyCache;
import appkey.KeyEntry;

/**
 * 上传文件加密信息
 */
public class UploadEncryptInfo {
    /**
     * When false, the other fields stay null, so toJson and setEncryptedRecordKey need an instance
     * made with encryption on.
     */
    private final boolean needEncrypt;
    private AppKeyInfo appKeyInfo;
    /**
     * Only setEncryptedSha1 fills this; until then it is null, and JSONObject.put drops a key
     * whose value is null.
     */
    private String encryptedSha1;
    private String recordIV;
    private String encryptedRecordKey;
    private String recordKey;
    private String appKey;

    private UploadEncryptInfo(boolean needEncrypt) {
        this.needEncrypt = needEncrypt;
    }

    private UploadEncryptInfo(AppKeyInfo appKeyInfo, String recordIV,
                              boolean needEncrypt, String encryptedRecordKey,
                              String recordKey, String appKey) {
        this.appKeyInfo = appKeyInfo;
        this.recordIV = recordIV;
        this.needEncrypt = needEncrypt;
        this.encryptedRecordKey = encryptedRecordKey;
        this.recordKey = recordKey;
        this.appKey = appKey;
    }

    static String resolveAppKey(String appKey) {
        return withDefaultAppKey(appKey);
    }

    /**
     * A null name becomes the AppKeyServiceManager namespace; any other value, even an empty one,
     * passes through unchanged.
     */
    private static String withDefaultAppKey(String appKey) {
        if (appKey == null) {
            return AppKeyServiceManager.getInstance().getNameSpace();
        }
        return appKey;
    }

    public static class UploadEncryptInfoFactory {
        public static UploadEncryptInfo create(boolean needEncrypt) throws InterruptedException, CryptoException, JSONException {
            return createWithAppKey(needEncrypt, null);
        }

        public static UploadEncryptInfo createWithAppKey(boolean needEncrypt, String appKey) throws InterruptedException, CryptoException, JSONException {
            if (needEncrypt) {
                appKey = UploadEncryptInfo.resolveAppKey(appKey);
                String recordIv = EncodingUtil.generateRandomString();
                AppKeyInfo appKeyInfo = AppKeyServiceManager.getInstance().getAppKey(appKey, 0L);
                if (appKeyInfo == null) {
                    throw new CryptoException(-700, "need encryptInfo but appkey is null");
                }
                // The fresh record key is encrypted with the decrypted app key and the new IV, and
                // both forms are kept.
                String recordKey = RecordKeyCache.generateRecordKey();
                String encryptedRecordKey = RecordKeyCache.encryptRecordKey(appKey, recordKey, appKeyInfo.decryptAppKey, recordIv);
                return new UploadEncryptInfo(appKeyInfo, recordIv, true, encryptedRecordKey, recordKey, appKey);
            } else {
                return new UploadEncryptInfo(false);
            }
        }

        /**
         * The plain record key stays the same. It is recovered with the record's own IV and app
         * key version, then encrypted again under the current app key info with the given IV.
         */
        public static UploadEncryptInfo createForRecord(String recordIv, KeyEntry recordInfo, String appKey) throws InterruptedException, CryptoException {
            appKey = UploadEncryptInfo.resolveAppKey(appKey);
            // Looks up the app key at the version the record was stored with.
            AppKeyInfo appKeyInfo = AppKeyServiceManager.getInstance().getAppKey(appKey, recordInfo.appKeyVersion);
            if (appKeyInfo == null) {
                throw new CryptoException(-700, "need encryptInfo but appkey is null");
            }
            String recordKey = RecordKeyCache.resolveAppKey(appKey, recordInfo.encryptedRecordKey, recordInfo.recordIv, appKeyInfo.appKeyVersion);
            String encryptedRecordKey = RecordKeyCache.encryptRecordKey(appKey, recordKey, appKeyInfo.decryptAppKey, recordIv);
            return new UploadEncryptInfo(appKeyInfo, recordIv, true, encryptedRecordKey, recordKey, appKey);
        }
    }

    public AppKeyInfo getAppKeyInfo() {
        return appKeyInfo;
    }

    public String getEncryptedRecordKey() {
        return encryptedRecordKey;
    }

    public String getEncryptedSha1() {
        return encryptedSha1;
    }

    public String getRecordIV() {
        return recordIV;
    }

    public String getRecordKey() {
        return recordKey;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // Reads appKeyInfo, so this works only on encrypting instances.
        jSONObject.put("appKeyVersion", appKeyInfo.appKeyVersion);
        jSONObject.put("encryptedSha1", encryptedSha1);
        jSONObject.put("recordIV", recordIV);
        jSONObject.put("encryptedRecordKey", encryptedRecordKey);
        return jSONObject;
    }

    public boolean isNeedEncrypt() {
        return needEncrypt;
    }

    public void setEncryptedSha1(String str) {
        this.encryptedSha1 = str;
    }

    /**
     * recordIV must already hold the IV this key was encrypted with, so call setRecordIV first.
     * The plain recordKey is then recomputed from it.
     */
    public void setEncryptedRecordKey(String str) throws InterruptedException, CryptoException {
        this.encryptedRecordKey = str;
        this.recordKey = RecordKeyCache.resolveAppKey(withDefaultAppKey(this.appKey), str, recordIV, appKeyInfo.appKeyVersion);
    }

    public void setRecordIV(String str) {
        this.recordIV = str;
    }

    @Override
    public String toString() {
        return "UploadEncryptInfo{mAppKeyInfo=" + appKeyInfo + ", mEncryptSha1='" + encryptedSha1 + "', mRecordIV='" + recordIV + "', mIsNeedEncrypt=" + needEncrypt + ", mEncryptedRecordKey='" + encryptedRecordKey + "', mRecordKey='" + recordKey + "'}";
    }
}
