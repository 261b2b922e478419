/*
 * Process-wide source of app key info per namespace and version, where version 0 means the latest
 * key. On a cache miss, getAppKey takes a lock for that namespace and version and calls
 * fetchAppKey. fetchAppKey binds the keychain service, sends the public half of an Android
 * Keystore RSA key with a pooled callback, waits for the reply and caches it. init must run first.
 * A status-change broadcast marks the latest key expired so the next version-0 lookup refetches,
 * and every fetch schedules an unbind 30 seconds later that happens only if no fetch is still in
 * flight.
 */
package appkey;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

import cloud.selvarel.CryptoException;

public class AppKeyServiceManager implements ServiceConnection {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile AppKeyServiceManager instance;

    private Context appContext;
    /**
     * Set once bindService succeeds and cleared on unbind or disconnect, so bindKeyChainService
     * does not bind again while a binding is held.
     */
    private volatile boolean serviceBound;
    /**
     * Set by onServiceConnected and cleared on unbind or disconnect; every access is inside a
     * method synchronized on this manager.
     */
    private KeyChainService keyChainService;
    /**
     * While true, version-0 lookups bypass the cache; a fetch of the latest key that returns info
     * clears it.
     */
    private volatile boolean appKeyExpired;

    /**
     * Maps namespace to version to info; a version-0 fetch is stored under both its real version
     * and 0.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<Long, AppKeyInfo>> cache = new ConcurrentHashMap<>();

    /**
     * Plain maps, touched only inside synchronized getLock; entries are never removed, so a
     * namespace and version keep the same lock object for the life of the singleton.
     */
    private final Map<String, Map<Long, Object>> locks = new HashMap<>();

    private String nameSpace;

    /**
     * Counts fetches in progress; unbindIfIdle leaves the binding alone unless this is zero.
     */
    private final AtomicInteger pendingCalls = new AtomicInteger();

    private final BroadcastReceiver expiryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("AppKeyServiceManager_Log", "onReceive");
            markExpired();
        }
    };

    private AppKeyServiceManager() {
    }

    /**
     * Only DECRYPT_APPKEY is replaced, by its value decrypted with the transfer private key; every
     * other field passes through unchanged.
     */
    public String decryptAppKeyJson(String json) throws JSONException, CryptoException {
        JSONObject object = new JSONObject(json);
        object.put("DECRYPT_APPKEY", decryptTransferKey(object.getString("DECRYPT_APPKEY")));
        return object.toString();
    }

    private void cacheAppKey(String nameSpace, long appKeyVersion, AppKeyInfo appKeyInfo) {
        // A null result, which means E2EE is off, is not cached, so each such lookup asks the
        // service again.
        if (appKeyInfo != null) {
            ConcurrentHashMap<Long, AppKeyInfo> innerCache = cache.get(nameSpace);
            if (innerCache == null) {
                innerCache = new ConcurrentHashMap<>();
                // putIfAbsent settles a race between threads holding locks for different versions
                // of one namespace, so neither loses its inner map.
                ConcurrentHashMap<Long, AppKeyInfo> existing = cache.putIfAbsent(nameSpace, innerCache);
                if (existing != null) {
                    innerCache = existing;
                }
            }
            // cache storage version and 0
            innerCache.put(appKeyInfo.appKeyVersion, appKeyInfo);
            // Example: a request for version 0 answered with version 7 is stored under 7 and under
            // 0, while a request for 7 is stored under 7 only.
            if (0L == appKeyVersion) {
                innerCache.put(0L, appKeyInfo);
            }
        }
    }

    /**
     * Used by markExpired; getAppKey repeats the same check inline.
     */
    private void checkInitialized() {
        if (appContext == null || nameSpace == null) {
            throw new IllegalArgumentException("context is null or nameSpace is null");
        }
    }

    private String decryptTransferKey(String s) throws CryptoException {
        try {
            PrivateKey key = KeystoreHelper.getTransferPrivateKey();
            // OAEP here has to match the padding and digest the key was generated with in
            // getOrCreateTransferKey; cipher failures map to -400.
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encrypted = android.util.Base64.decode(s, 11);
            byte[] plain = cipher.doFinal(encrypted);
            // The plaintext is re-encoded as Base64 with the same flags used for decoding, so
            // callers get text back rather than raw key bytes.
            return android.util.Base64.encodeToString(plain, 11);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                 IllegalBlockSizeException | BadPaddingException e) {
            throw new CryptoException(-400, e);
        }
    }

    private AppKeyInfo getCachedAppKey(String nameSpace, long appKeyVersion) {
        // Only the version-0 entry is hidden while expired; entries for explicit versions are
        // still served.
        if (0L == appKeyVersion && appKeyExpired) {
            return null;
        }
        Map<Long, AppKeyInfo> innerCache = cache.get(nameSpace);
        return innerCache == null ? null : innerCache.get(appKeyVersion);
    }

    private void fetchAppKey(String nameSpace, long appKeyVersion) throws InterruptedException, CryptoException {
        boolean callbackAbandoned = false;
        AppKeyCallback callback = CallbackPool.obtain();
        // The transfer key pair is created on first use, so it exists before decryptTransferKey
        // needs its private half.
        String transferKey = KeystoreHelper.getTransferKey();
        try {
            // Incremented inside try so the decrement in finally always pairs with it.
            pendingCalls.incrementAndGet();

            KeyChainService service = bindKeyChainService();
            // bindService was refused, so nothing is cached and getAppKey returns null, just as
            // when E2EE is off.
            if (service == null) {
                Log.i("AppKeyServiceManager_Log", "bind service failed, return");
                return;
            }
            // obtain app key
            if (appKeyVersion < 0) {
                throw new CryptoException(-300, nameSpace + " illegal appkey version: " + appKeyVersion);
            }
            // Both calls are one-way: they return at once, and the reply arrives later on the
            // callback, which callback.getAppKey waits on for up to 60 seconds.
            if (0L == appKeyVersion) {
                service.getLatestAppKey(nameSpace, transferKey, callback);
            } else {
                service.getAppKeyByVersion(nameSpace, appKeyVersion, transferKey, callback);
            }
            // cache app key
            AppKeyInfo appKeyInfo = callback.getAppKey();
            cacheAppKey(nameSpace, appKeyVersion, appKeyInfo);
            // Cleared once the latest key is cached, so that entry counts as current.
            if (0L == appKeyVersion && appKeyInfo != null) {
                appKeyExpired = false;
            }
        } catch (RemoteException e) {
            // a callback handed to a failed remote call is not returned to the pool
            callbackAbandoned = true;
            throw new CryptoException(-200, e.getMessage());
        } finally {
            if (!callbackAbandoned) {
                // Reset before release so the next user of this callback gets a fresh latch; every
                // exit, including a refused bind or a bad version, also schedules an unbind check.
                callback.reset();
                CallbackPool.release(callback);
            }
            pendingCalls.decrementAndGet();
            scheduleUnbind();
        }
    }

    public static AppKeyServiceManager getInstance() {
        // The unsynchronized read keeps later calls lock-free, and the second check inside the
        // lock stops two threads from both creating an instance.
        if (instance == null) {
            synchronized (AppKeyServiceManager.class) {
                if (instance == null) {
                    instance = new AppKeyServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the manager so callers racing on the same namespace and version always get
     * one shared lock object.
     */
    private synchronized Object getLock(String nameSpace, long appKeyVersion) {
        Map<Long, Object> innerLocks = locks.get(nameSpace);
        if (innerLocks == null) {
            innerLocks = new HashMap<>();
            locks.put(nameSpace, innerLocks);
        }
        Object lock = innerLocks.get(appKeyVersion);
        if (lock == null) {
            lock = new Object();
            innerLocks.put(appKeyVersion, lock);
        }
        return lock;
    }

    /**
     * Runs under the manager's monitor; wait releases it so that the synchronized
     * onServiceConnected can store the binder and call notifyAll.
     */
    private synchronized KeyChainService bindKeyChainService() throws RemoteException, InterruptedException {
        if (!serviceBound) {
            Intent intent = new Intent();
            intent.setAction("com.cloud.action.MICLOUD_KEYCHAIN");
            intent.setPackage("com.miui.cloudservice");
            // A false return means the system refused the binding; null tells fetchAppKey to give
            // up without an error.
            if (!appContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            serviceBound = true;
        }
        if (keyChainService == null) {
            // Waits at most 30 seconds; if the binder is still null afterwards, the
            // RemoteException below becomes CryptoException -200 in fetchAppKey.
            wait(30 * 1000L);
        }
        KeyChainService service = keyChainService;
        if (service == null) {
            throw new RemoteException("bind service time out");
        }
        return service;
    }

    private synchronized void unbindIfIdle() {
        if (keyChainService != null) {
            // Unbinds only when connected, still bound and idle; otherwise the binding stays until
            // a check scheduled by a later fetch finds it idle.
            if (serviceBound && pendingCalls.get() == 0) {
                Log.i("AppKeyServiceManager_Log", "unbind keychain service");
                appContext.unbindService(this);
                serviceBound = false;
                keyChainService = null;
            }
        }

    }

    private void registerExpiryReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.cloud.e2ee.E2EE_STATUS_CHANGED");
        // From API 33 the flag form of registerReceiver is available; RECEIVER_EXPORTED lets
        // broadcasts from other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(expiryReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(expiryReceiver, intentFilter);
        }
    }

    private void unregisterExpiryReceiver() {
        appContext.unregisterReceiver(expiryReceiver);
    }

    /**
     * Get  appkey info by version
     *
     * @param nameSpace     namespace
     * @param appKeyVersion appkey version
     * @return info, nullable when e2ee is close
     * @throws CryptoException may the errors occur
     */
    public AppKeyInfo getAppKey(String nameSpace, long appKeyVersion) throws InterruptedException, CryptoException {
        if (appContext == null || nameSpace == null) {
            throw new IllegalArgumentException("context is null or nameSpace is null");
        }
        // Lock-free fast path for cache hits.
        AppKeyInfo info = getCachedAppKey(nameSpace, appKeyVersion);
        if (info != null) {
            return info;
        }
        Object lock = getLock(nameSpace, appKeyVersion);
        // Only one thread per namespace and version fetches. A second caller waits here, rechecks,
        // and finds the entry the first one cached, so two concurrent requests for the same
        // namespace and version 0 make one remote call when a result comes back.
        synchronized (lock) {
            info = getCachedAppKey(nameSpace, appKeyVersion);
            if (info == null) {
                fetchAppKey(nameSpace, appKeyVersion);
            }
            // fetchAppKey returns nothing, so its result is read back from the cache; this is null
            // when E2EE is off or the bind was refused.
            info = getCachedAppKey(nameSpace, appKeyVersion);
        }
        return info;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void init(Context context, String nameSpace) {
        this.nameSpace = nameSpace;
        // The application context outlives the caller's component and is kept for binding and
        // receiver calls long after init returns; calling init again replaces both values.
        this.appContext = context.getApplicationContext();
    }

    private void scheduleUnbind() {
        // A single-thread scheduler per call; shutdown stops new tasks but, under the executor's
        // default policy, still runs the delayed unbind, after which its thread ends.
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
        
        executorService.schedule(this::unbindIfIdle, 30 * 1000, TimeUnit.MILLISECONDS);

        executorService.shutdown();
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        keyChainService = KeyChainService.Stub.asInterface(service);
        // Wakes a thread blocked in bindKeyChainService.
        notifyAll();
        registerExpiryReceiver();
        Log.i("AppKeyServiceManager_Log", "onServiceConnected");
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // Clearing both makes the next fetch bind again.
        keyChainService = null;
        serviceBound = false;
        unregisterExpiryReceiver();
        Log.i("AppKeyServiceManager_Log", "onServiceDisconnected");
    }
    
    public void markExpired() {
        // Throws IllegalArgumentException if init has not run.
        checkInitialized();
        Log.i("AppKeyServiceManager_Log", "set appkey expired");
        appKeyExpired = true;
    }

    /**
     * Keeps one RSA key pair under the alias e2ee.transferkey in Android Keystore: the public half
     * goes to the service with each request, and the private half decrypts the returned key.
     */
    private static class KeystoreHelper {

        static String getTransferKey() throws CryptoException {
            return getOrCreateTransferKey();
        }

        static PrivateKey getTransferPrivateKey() throws CryptoException {
            return loadTransferPrivateKey();
        }

        private static KeyStore loadKeyStore() throws CryptoException {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // AndroidKeyStore must be loaded, with a null parameter, before its entries can be
                // read.
                keyStore.load(null);
                return keyStore;
            } catch (KeyStoreException | CertificateException | IOException |
                     NoSuchAlgorithmException e) {
                throw new CryptoException(-500, e);
            }
        }

        /**
         * Synchronized so that concurrent first calls don't both try to generate the pair.
         */
        private static synchronized String getOrCreateTransferKey() throws CryptoException {
            KeyStore keyStore = loadKeyStore();
            try {
                KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("e2ee.transferkey", null);
                if (keyEntry != null) {
                    Certificate certificate = keyEntry.getCertificate();
                    return encodePublicKey(certificate.getPublicKey());
                }
            } catch (KeyStoreException | UnrecoverableEntryException | NoSuchAlgorithmException e) {
                throw new CryptoException(-500, e);
            }
            try {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                // Digest, padding and block mode here are the only ones the key allows, so
                // decryptTransferKey's cipher must stay compatible with them.
                keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(
                        "e2ee.transferkey",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA1)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setCertificateSerialNumber(BigInteger.TEN)
                        .setCertificateSubject(new X500Principal("CN=e2ee.transferkey"))
                        .build());

                // The entry is checked again after initialize; if it is absent, generateKeyPair
                // creates the pair and stores it under the alias.
                KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("e2ee.transferkey", null);
                if (keyEntry != null) {
                    Certificate certificate = keyEntry.getCertificate();
                    return encodePublicKey(certificate.getPublicKey());
                }
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                return encodePublicKey(keyPair.getPublic());
            } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException |
                     UnrecoverableEntryException | KeyStoreException |
                     NoSuchProviderException e) {
                throw new CryptoException(-500, e);
            }
        }

        private static String encodePublicKey(PublicKey publicKey) {
            return android.util.Base64.encodeToString(publicKey.getEncoded(), 11);
        }

        private static PrivateKey loadTransferPrivateKey() throws CryptoException {
            KeyStore keyStore = loadKeyStore();
            try {
                PrivateKey privateKey = (PrivateKey) keyStore.getKey("e2ee.transferkey", null);
                // Null means no pair exists yet; within fetchAppKey, getTransferKey runs first and
                // creates it.
                if (privateKey == null) {
                    throw new CryptoException(-500, "not init e2ee transferKey");
                }
                return privateKey;
            } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
                throw new CryptoException(-500, e);
            }
        }
    }
}
