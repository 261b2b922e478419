package cloud.selvarel;

import appkey.FolderType;

import javax.crypto.Cipher;

abstract class CryptoStep<T> {

    abstract T
    process(T t, FolderType folderType, int cryptoMode)
            throws InterruptedException, CryptoException;

    /**
     * Always calls process in decrypt mode. Subclasses receive the mode through cryptoMode.
     */
    public T run(T t, FolderType folderType)
            throws InterruptedException, CryptoException {
        return process(t, folderType, Cipher.DECRYPT_MODE);
    }
}
