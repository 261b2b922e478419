/*
 * Encrypts and decrypts strings in the version:iv:content envelope format, using an AES cryptor
 * that takes its IV from a field of this object. Each call first sets that field, to a fresh
 * random IV for encrypt or to the decoded envelope IV for decrypt, and then runs the cryptor. The
 * field is therefore state shared by both paths. An instance is bound to the thread that
 * constructed it and rejects calls from any other thread.
 */
package app.cloudutil;

import android.util.Base64;

import app.cloudutil.AesEnvelope.CryptoFormatException;

import error.CloudException;

import java.security.SecureRandom;

import lombok.SneakyThrows;

public class ThreadBoundCipher implements Cipher2 {
    private byte[] iv;
    private final int blockSize = 16;
    private AesCryptor cipher;
    private long threadId = 0;
    protected String key;

    public ThreadBoundCipher(String secret) {
        this.key = secret;
        // The cryptor gets its IV through this override, which returns the current iv field, so iv
        // has to be assigned before each cipher call.
        this.cipher = new AesCryptor(secret) {
            // Supplies the IV currently held by this cipher
            @Override
            protected byte[] getIv() {
                return iv;
            }
        };

        bindThread();
    }

    private void bindThread() {
        this.threadId = Thread.currentThread().getId();
    }

    // Base64 flags 11 = URL_SAFE | NO_WRAP | NO_PADDING
    @SneakyThrows
    public String encrypt(String content) {
        this.checkThread();
        try {
            this.iv = new byte[16];
            new SecureRandom().nextBytes(this.iv);
            // Version "1" is the only version decrypt accepts. A blank part makes create throw,
            // and that error leaves as a CloudException through @SneakyThrows even though encrypt
            // declares none.
            return AesEnvelope.create(
                    "1", Base64.encodeToString(this.iv, 11), this.cipher.encrypt(content)).toString();
        } catch (CryptoFormatException e) {
            throw new CloudException(e);
        }
    }

    public String decrypt(String data) throws CloudException {
        this.checkThread();

        try {
            AesEnvelope e = AesEnvelope.parse(data);
            if (!e.getVersion().equals("1")) {
                throw new CloudException("aes encrypt format version is wrong" + data);
            } else {
                this.iv = Base64.decode(e.getIv(), 11);
                return this.cipher.decrypt(e.getContent());
            }
        } catch (CryptoFormatException e) {
            throw new CloudException(e);
        }
    }

    protected void checkThread() {
        if (Thread.currentThread().getId() != this.threadId) {
            throw new IllegalAccessError("this method can not call concurrently");
        }
    }
}
