/*
 * Builds initialized AES ciphers from base64 key and IV strings, and wraps provider and parameter
 * failures in a CryptoException with code -600. createRecordCipher chains the two modes:
 * RecordKeyCache unwraps the record's encrypted key with GCM, and the resulting key and the same
 * record IV then feed a CTR cipher. Each call returns a new Cipher from getInstance, so the caller
 * owns it and no state is shared between calls.
 */
package crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import appkey.KeyEntry;
import cloud.selvarel.CryptoException;

public class CipherFactory {


    /**
     * CTR without padding keeps output length equal to input length. The IV string becomes the
     * starting counter block, the one EncodingUtil.addOffset advances in whole 16-byte blocks.
     * mode goes straight to Cipher.init, for example Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
     */
    public static Cipher createCtrCipher(String keyBase64, String ivBase64, int mode)
            throws CryptoException {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(EncodingUtil.decode(keyBase64), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(EncodingUtil.decode(ivBase64));
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, keySpec, ivSpec);
            return cipher;
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            throw new CryptoException(-600, e);
        }
    }

    /**
     * Can block while RecordKeyCache fetches the app key, hence InterruptedException. The record
     * IV serves twice: once to unwrap the key and once as the CTR counter start.
     */
    public static Cipher createRecordCipher(KeyEntry keyEntry, int mode)
            throws InterruptedException, CryptoException {
        return createCtrCipher(
                RecordKeyCache.resolveAppKey(
                        keyEntry.getNameSpace(),
                        keyEntry.encryptedRecordKey,
                        keyEntry.recordIv,
                        keyEntry.appKeyVersion),
                keyEntry.recordIv, mode);
    }

    /**
     * Encrypt mode passes the IV as a plain IvParameterSpec, while decrypt mode names a 128-bit
     * tag. A later doFinal in decrypt mode throws a BadPaddingException subtype when the tag at
     * the end of the input does not match.
     */
    public static Cipher createGcmCipher(String keyBase64, String ivBase64, int mode)
            throws CryptoException {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(EncodingUtil.decode(keyBase64), "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, keySpec, mode == Cipher.ENCRYPT_MODE ?
                    new IvParameterSpec(EncodingUtil.decode(ivBase64)) :
                    new GCMParameterSpec(128, EncodingUtil.decode(ivBase64)));
            return cipher;
        } catch (InvalidAlgorithmParameterException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new CryptoException(-600, e);
        }
    }


}
