package app.e2ee;

import cloud.selvarel.CryptoException;

/**
 * Told of each record that fails to decrypt; registered with ErrorReporterRegistry.
 */
public interface DecodeErrorCallback {
    void onError(CryptoException e);
}
