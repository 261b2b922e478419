/*
 * Default binder that never binds. It returns false, so callers see the bind as failed.
 */
package app.accountbind;

import android.content.Context;
import android.content.ServiceConnection;

class NoopBindImpl implements AccountBinder {
    @Override
    public boolean bind(Context context, ServiceConnection conn) {
        return false;
    }
}
