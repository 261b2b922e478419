/*
 * Blocking bridge for one remote app key request: the keychain service calls onResult on a binder
 * thread, which stores the code, message and JSON and then opens a one-shot latch. Meanwhile the
 * requesting thread waits in getAppKey for up to 60 seconds. A zero code with null JSON yields
 * null, a zero code with JSON is decrypted by AppKeyServiceManager and parsed into AppKeyInfo, and
 * any other code becomes a CryptoException. Instances are pooled, so reset must run before one is
 * reused.
 */
package appkey;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import cloud.selvarel.CryptoException;

/**
 * Handle callback from {@link KeyChainService} to obtain appkey info
 */
public class AppKeyCallback extends GetAppKeyCallback.Stub {
    private String resultJson;
    private int resultCode;
    private String resultMessage;
    /**
     * Count of one, so the first onResult releases the waiter; reset swaps in a fresh latch for
     * the next request.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    private void throwIfError() throws CryptoException {
        if (resultCode != 0) {
            throw new CryptoException(resultCode, resultMessage);
        }
    }

    /**
     * The fields are written before countDown, and the latch's memory guarantees make them visible
     * to the thread that returns from await in getAppKey.
     */
    private void storeResult(String resultJson, int resultCode, String resultMessage) {
        Log.i("OnGetAppKeyCallback", "remote call success, result code is " + resultCode + ", message is " + resultMessage);

        this.resultCode = resultCode;
        this.resultJson = resultJson;
        this.resultMessage = resultMessage;
        latch.countDown();
    }

    private void awaitResult() throws InterruptedException, CryptoException {
        // A timeout gives code -200, the same code fetchAppKey uses for remote failures.
        if (!latch.await(60 * 1000L, TimeUnit.MILLISECONDS)) {
            throw new CryptoException(-200, "remote call timeout.");
        }
    }

    @Override
    public void onResult(String result, int code, String message) {
        storeResult(result, code, message);
    }

    /**
     * Obtain AppKeyInfo
     *
     * @return AppKeyInfo, nullable, if e2ee is close
     * @throws InterruptedException if interrupted while waiting for the result
     * @throws CryptoException      may the errors occur
     */
    public AppKeyInfo getAppKey() throws InterruptedException, CryptoException {
        try {
            awaitResult();
            throwIfError();
            if (this.resultJson == null) {
                Log.i("OnGetAppKeyCallback", "E2EE is close, return null");
                return null;
            }
            AppKeyServiceManager appKeyServiceManager = AppKeyServiceManager.getInstance();
            String json = appKeyServiceManager.decryptAppKeyJson(resultJson);
            return AppKeyInfo.parse(json);
        } catch (JSONException e) {
            throw new CryptoException(-300, e);
        }
    }

    /**
     * Reset state for next usage
     */
    public void reset() {
        latch = new CountDownLatch(1);
    }
}
