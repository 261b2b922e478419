/*
 * Revokes the device's agreement to the "MiDrive" policy in the background, then clears the
 * pending new policy. The task yields true only when both calls return; any exception is logged
 * and yields false.
 */
package app.privacy;

import android.content.Context;
import android.os.AsyncTask;

import miui.telephony.exception.IllegalDeviceException;

import app.util.DeviceIdProvider;
import app.log.Logger;

public class PrivacyRevokeTask extends AsyncTask<Void, Void, Boolean> {
    private final Context appContext;

    public PrivacyRevokeTask(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            PolicyClient.revoke(appContext, "MiDrive", DeviceIdProvider.getDeviceId(appContext));
            // Runs only after revoke returns, so a failed revoke leaves the pending policy in
            // place.
            PolicyClient.clearNewPolicy(appContext);
            return true;
        } catch (PolicyClient.AgreeFailedException e) {
            Logger.error("PrivacyRevokeTask", "fail when agree: " + e);
        } catch (PolicyClient.TooFrequentException e) {
            Logger.error("PrivacyRevokeTask", "fail because too frequent: " + e);
        } catch (IllegalDeviceException e) {
            Logger.error("PrivacyRevokeTask", "illegal device: " + e);
        } catch (Exception e) {
            // This catch-all must come after the specific catches, since Java rejects a catch of a
            // subclass that follows its superclass.
            Logger.error("PrivacyRevokeTask", e);
        }
        return false;
    }
}
