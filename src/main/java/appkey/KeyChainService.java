/*
 * Client side of the keychain service binder interface. asInterface hands back the local object
 * when the binder lives in this process and otherwise wraps it in Proxy. Proxy marshals each call
 * into a Parcel and sends it as a one-way transaction. Replies never come back on the call itself
 * but through the GetAppKeyCallback binder written into the parcel.
 */
package appkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KeyChainService extends IInterface {

    void getAppKeyByVersion(String nameSpace, long appKeyVersion, String transferKey, GetAppKeyCallback callback) throws RemoteException;

    void getLatestAppKey(String nameSpace, String transferKey, GetAppKeyCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements KeyChainService {

        public static KeyChainService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns an object only for a binder in this process that was
            // attached with this descriptor.
            IInterface iin = obj.queryLocalInterface("com.xiaomi.e2ee.appkey.IMiCloudKeyChainService");
            if (((iin != null) && (iin instanceof KeyChainService))) {
                return ((KeyChainService) iin);
            }
            return new KeyChainService.Stub.Proxy(obj);
        }

        public static KeyChainService getDefaultImpl() {
            return KeyChainService.Stub.Proxy.sDefaultImpl;
        }


        private static class Proxy implements KeyChainService {
            private IBinder mRemote;

            /**
             * Fallback used when transact reports failure; both methods forward to it only when it
             * is non-null.
             */
            public static KeyChainService sDefaultImpl;


            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void getLatestAppKey(String nameSpace, String transferKey, GetAppKeyCallback getAppKeyCallback) throws RemoteException {

                Parcel _data = Parcel.obtain();
                try {
                    // Token, namespace, transfer key and callback binder must be written in the
                    // order the service reads them; a null callback is sent as a null binder.
                    _data.writeInterfaceToken("com.xiaomi.e2ee.appkey.IMiCloudKeyChainService");
                    _data.writeString(nameSpace);
                    _data.writeString(transferKey);
                    _data.writeStrongBinder((((getAppKeyCallback != null)) ? (getAppKeyCallback.asBinder()) : (null)));
                    // FLAG_ONEWAY with a null reply parcel returns without waiting for the
                    // service, so the caller learns the outcome only from the callback.
                    boolean _status = mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && KeyChainService.Stub.getDefaultImpl() != null) {
                        getDefaultImpl().getLatestAppKey(nameSpace, transferKey, getAppKeyCallback);
                        return;
                    }
                } finally {
                    // Recycled in finally so the pooled parcel goes back even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void getAppKeyByVersion(String nameSpace, long appKeyVersion, String transferKey, GetAppKeyCallback getAppKeyCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.xiaomi.e2ee.appkey.IMiCloudKeyChainService");
                    _data.writeString(nameSpace);
                    // Unlike getLatestAppKey, the version sits between namespace and transfer key,
                    // and this call uses transaction code 2 rather than 3.
                    _data.writeLong(appKeyVersion);
                    _data.writeString(transferKey);
                    _data.writeStrongBinder((((getAppKeyCallback != null)) ? (getAppKeyCallback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && KeyChainService.Stub.getDefaultImpl() != null) {
                        getDefaultImpl().getAppKeyByVersion(nameSpace, appKeyVersion, transferKey, getAppKeyCallback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
