package cloud.selvarel;

import java.io.InputStream;

import javax.crypto.Cipher;

import appkey.FolderType;
import crypto.CipherFactory;
import cryptoio.CryptoInputStream;
import report.ErrorReporter;

class DecryptStep extends CryptoStep<InputStream> {

    @Override
    InputStream process(InputStream inputStream, FolderType folderType, int cryptoMode) throws InterruptedException, CryptoException {
        try {
            // The cipher is built for the given folder type and mode. The input is wrapped here,
            // not read.
            Cipher cipher = CipherFactory.createRecordCipher(folderType, cryptoMode);
            return new CryptoInputStream(inputStream, cipher);
        } catch (CryptoException e) {
            // Reported first, then rethrown unchanged so callers still see the failure.
            ErrorReporter.getInstance().report(e);
            throw e;
        }
    }
}
