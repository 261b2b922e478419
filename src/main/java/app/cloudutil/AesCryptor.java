/*
 * Subclasses supply only the IV. The key is built once in the constructor, and getIv is called
 * again on every encrypt and decrypt, so a text decrypts only when getIv returns the same bytes it
 * gave when that text was encrypted. Every cipher failure reaches the caller as a CloudException.
 */
package app.cloudutil;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import error.CloudException;

/**
 * AES/CBC/PKCS5Padding with the Base64-decoded secret as key and the IV that getIv gives at each
 * call. The cipher text is Base64 encoded with flags 11 (URL_SAFE | NO_WRAP | NO_PADDING).
 */
public abstract class AesCryptor {
    private final SecretKeySpec key;

    public AesCryptor(String secret) {
        // A secret that is not valid Base64 throws IllegalArgumentException here; a decoded length
        // AES does not accept fails later, in cipher.init, as a CloudException.
        this.key = new SecretKeySpec(Base64.decode(secret, Base64.NO_WRAP), "AES");
    }

    protected abstract byte[] getIv();

    public String encrypt(String content) throws CloudException {
        try {
            // A new Cipher is made on every call because a Cipher object holds state and may not
            // be shared between threads.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(getIv()));
            return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), 11);
        } catch (GeneralSecurityException e) {
            throw new CloudException(e);
        }
    }

    public String decrypt(String content) throws CloudException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(getIv()));
            return new String(cipher.doFinal(Base64.decode(content, 11)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CloudException(e);
        }
    }
}
