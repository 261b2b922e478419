package app.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds a service, reads one value from its binder and unbinds. fetch blocks (at most 10 s), so it
 * must not run on the main thread. It returns null when the bind fails or times out.
 */
public abstract class BinderFetcher<T> {
    private final Context context;

    public BinderFetcher(Context context) {
        this.context = context;
    }

    protected abstract boolean bindService(Context ctx, ServiceConnection conn);

    protected abstract T parseBinder(IBinder binder);

    public T fetch() {
        final CountDownLatch connected = new CountDownLatch(1);
        final IBinder[] holder = new IBinder[1];
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                holder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!bindService(context, conn)) {
            return null;
        }
        try {
            if (!connected.await(10, TimeUnit.SECONDS)) {
                return null;
            }
            return parseBinder(holder[0]);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            context.unbindService(conn);
        }
    }
}
