/*
 * Base for a processing step over a value of type T; run always calls process in
 * Cipher.DECRYPT_MODE.
 */
package cloud.selvarel;

import appkey.KeyEntry;

import javax.crypto.Cipher;

abstract class CryptoStep<T> {

    abstract T
    process(T t, KeyEntry folderType, int cryptoMode)
            throws InterruptedException, CryptoException;

    public T run(T t, KeyEntry folderType)
            throws InterruptedException, CryptoException {
        return process(t, folderType, Cipher.DECRYPT_MODE);
    }
}
