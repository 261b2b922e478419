/*
 * Binder callback interface through which the keychain service reports one result, made up of a
 * JSON string, an int code and a message, delivered to onResult.
 */
package appkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GetAppKeyCallback extends IInterface {
    void onResult(String result, int code, String message);

    public abstract static class Stub extends Binder implements GetAppKeyCallback {

        public Stub() {
            attachInterface(this, "com.xiaomi.e2ee.appkey.IGetAppKeyCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.xiaomi.e2ee.appkey.IGetAppKeyCallback");
                    return true;
                }
                // Transaction 1 must read string, int, string in the order the caller wrote them;
                // the interface check rejects a parcel whose token names another descriptor.
                case 1: {
                    data.enforceInterface("com.xiaomi.e2ee.appkey.IGetAppKeyCallback");
                    String result = data.readString();
                    int resultCode = data.readInt();
                    String message = data.readString();
                    this.onResult(result, resultCode, message);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than 1 and INTERFACE_TRANSACTION fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

}
