/*
 * Wraps an input stream in a CipherInputStream, so bytes are decrypted lazily as they are read.
 */
package cloud.selvarel;

import java.io.InputStream;

import javax.crypto.Cipher;

import appkey.KeyEntry;
import crypto.CipherFactory;
import javax.crypto.CipherInputStream;
import errorreport.ErrorReporterRegistry;

class DecryptStep extends CryptoStep<InputStream> {

    @Override
    InputStream process(InputStream inputStream, KeyEntry folderType, int cryptoMode) throws InterruptedException, CryptoException {
        try {
            Cipher cipher = CipherFactory.createRecordCipher(folderType, cryptoMode);
            return new CipherInputStream(inputStream, cipher);
        } catch (CryptoException e) {
            // A failure to create the cipher is reported and then rethrown unchanged, so the
            // caller still receives the same CryptoException.
            ErrorReporterRegistry.getInstance().report(e);
            throw e;
        }
    }
}
