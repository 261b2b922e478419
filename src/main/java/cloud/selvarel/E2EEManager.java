/*
 * Process-wide singleton that gates decryption behind initialization. init validates its
 * arguments, stores the context, initializes the key service manager and marks the instance ready;
 * decryptStream and isE2eeEnabled throw IllegalStateException until then. decryptStream refuses to
 * run on the main thread and returns a stream that decrypts as it is read.
 */
package cloud.selvarel;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import appkey.AppKeyServiceManager;
import appkey.KeyEntry;
import crypto.ThreadChecker;

import java.io.InputStream;

/**
 * E2EEManager用于为其他服务模块提供端到端加解密框架,需要在使用加解密功能前现初始化。
 */
public class E2EEManager {
    private final AppKeyServiceManager store;
    private boolean initialized;
    private Context context;

    // 单例模式确保只有一个实例
    private static volatile E2EEManager instance;

    private E2EEManager() {
        store = AppKeyServiceManager.getInstance();
    }

    private void checkArgs(Context context, String componentId) {
        if (context == null || componentId == null) {
            throw new IllegalArgumentException("context or nameSpace is null");
        }
    }

    private void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("not init E2EE yet");
        }
    }

    public static E2EEManager getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check stops two threads that both saw null from
        // creating two instances.
        if (instance == null) {
            synchronized (E2EEManager.class) {
                if (instance == null) {
                    instance = new E2EEManager();
                }
            }
        }
        return instance;
    }

    /**
     * get decrypted(plain) record InputStream
     *
     * @param in encrypted record InputStream
     * @return plain InputStream
     * @throws InterruptedException
     * @throws CryptoException
     */
    public InputStream decryptStream(InputStream in, KeyEntry folderType) throws InterruptedException, CryptoException {
        ThreadChecker.failIfMainThread("decryptStream method should not run in main thread");
        checkInitialized();
        DecryptStep decryptStep = new DecryptStep();
        return decryptStep.run(in, folderType);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 初始化E2EE框架
     *
     * @param context:     Service所在进程的全局Context
     * @param componentId: Service的组件ID
     */
    public void init(Context context, String componentId) {
        Log.i("E2EEManager_Log", "init e2ee");
        checkArgs(context, componentId);
        // Calling init again replaces the stored context and reinitializes the store.
        this.context = context;
        store.init(context, componentId);

        this.initialized = true;
    }

    /**
     * 返回端到端加密是否开启
     */
    public boolean isE2eeEnabled() {
        checkInitialized();
        try {
            // Reads a secure setting and reports enabled only when it holds 0. Any other value
            // gives false, and a missing setting is logged and also treated as false.
            int ret = Settings.Secure.getInt(context.getContentResolver(), "hyper_cloud_e2ee_status_micloud");
            return ret == 0;
        } catch (Settings.SettingNotFoundException e) {
            Log.e("E2EEManager_Log", "not found hyper_cloud_e2ee_status_micloud");
            return false;
        }
    }
}
