/*
 * Forwards each crypto decode error, as its toString text, to StatHelper.trackDecodeError for
 * reporting.
 */
package app.stats;

import app.e2ee.DecodeErrorCallback;

import cloud.selvarel.CryptoException;

public class DecodeErrorReporter implements DecodeErrorCallback {
    @Override
    public void onError(CryptoException e) {
        StatHelper.trackDecodeError(e.toString());
    }
}
