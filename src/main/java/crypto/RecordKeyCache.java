/*
 * Wraps per-record AES keys under a namespace's app key and unwraps them again, keeping plaintext
 * record keys in a process-wide LRU cache. encryptRecordKey GCM-encrypts a base64 record key and
 * appends a four-byte CRC32 of the plaintext. resolveAppKey strips those four bytes, decrypts with
 * the app key from AppKeyServiceManager and caches the result. Both methods key the cache by
 * namespace, ":" and the encrypted string, so a key just wrapped resolves without a service call
 * while it stays cached.
 */
package crypto;

import android.util.LruCache;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import appkey.AppKeyInfo;
import appkey.AppKeyServiceManager;
import cloud.selvarel.CryptoException;

public class RecordKeyCache {

    /**
     * Up to 200 entries, each mapping namespace:encryptedKey to the base64 plaintext key; android
     * LruCache synchronizes its get and put.
     */
    private static final LruCache<String, String> cache = new LruCache<>(200);

    private static byte[] appendCrc(byte[] rawKey, byte[] encryptedKey) {
        CRC32 crc32 = new CRC32();
        crc32.update(rawKey);
        long crcValue = crc32.getValue();
        // Big-endian order: a CRC of 0x1A2B3C4D becomes bytes 1A 2B 3C 4D after the ciphertext.
        byte[] crcBytes = new byte[]{
                (byte) ((crcValue >> 24) & 0xFF),
                (byte) ((crcValue >> 16) & 0xFF),
                (byte) ((crcValue >> 8) & 0xFF),
                (byte) (crcValue & 0xFF)
        };

        byte[] combined = new byte[encryptedKey.length + crcBytes.length];
        System.arraycopy(encryptedKey, 0, combined, 0, encryptedKey.length);
        System.arraycopy(crcBytes, 0, combined, encryptedKey.length, crcBytes.length);

        return combined;
    }

    public static String resolveAppKey(String nameSpace, String encryptedRecKey, String iv, long appKeyVersion)
            throws InterruptedException, CryptoException {

        // A hit returns before appKeyVersion or iv are looked at, so within a namespace the
        // encrypted string alone decides the result.
        String key = nameSpace + ":" + encryptedRecKey;
        String cachedEntry = cache.get(key);
        if (cachedEntry != null) {
            return cachedEntry;
        }

        try {
            AppKeyInfo appKeyInfo = AppKeyServiceManager.getInstance().getAppKey(nameSpace, appKeyVersion);
            if (appKeyInfo == null) {
                throw new CryptoException(-200, "failed to get appKeyInfo for namespace: " + nameSpace);
            }

            // stripCrc drops the last four bytes without comparing them, and the rest is
            // decrypted. A tag mismatch surfaces as BadPaddingException and is rethrown as
            // CryptoException.
            String recKey = EncodingUtil.encode(CipherFactory.createGcmCipher(appKeyInfo.decryptAppKey, iv, Cipher.DECRYPT_MODE)
                    .doFinal(stripCrc(encryptedRecKey)));
            cache.put(key, recKey);

            return recKey;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new CryptoException(e);
        }
    }

    public static String encryptRecordKey(String namespace, String recordKey, String appKey, String iv)
            throws CryptoException {
        try {
            byte[] rawKey = EncodingUtil.decode(recordKey);
            String encryptedRecKey = EncodingUtil.encode(
                    appendCrc(rawKey, CipherFactory.createGcmCipher(appKey, iv, Cipher.ENCRYPT_MODE).doFinal(rawKey)));
            // Seeding the cache here lets a later resolveAppKey for the same namespace and
            // encrypted string skip the service lookup.
            cache.put(namespace + ":" + encryptedRecKey, recordKey);

            return encryptedRecKey;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new CryptoException(e);
        }

    }

    /**
     * A decoded value shorter than four bytes gives a negative end index, and copyOfRange throws
     * IllegalArgumentException.
     */
    private static byte[] stripCrc(String encryptedRecordKey){
        byte[] encryptedRecordKeyBytes = EncodingUtil.decode(encryptedRecordKey);
        return Arrays.copyOfRange(encryptedRecordKeyBytes, 0, encryptedRecordKeyBytes.length - 4);
    }

    public static String generateRecordKey() throws CryptoException {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            // A 256-bit key, so the encoded result carries 32 raw bytes.
            keyGenerator.init(256);
            SecretKey secretKey = keyGenerator.generateKey();
            return EncodingUtil.encode(secretKey.getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("NoSuchAlgorithmException happened when get record key", e);
        }
    }


}
