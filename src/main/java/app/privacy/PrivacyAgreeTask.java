/*
 * Sends an agreement to the "MiDrive" policy with this device's id on a background thread. Each of
 * the three expected failures is only logged, so the caller gets no result either way.
 */
package app.privacy;

import android.content.Context;
import android.os.AsyncTask;

import miui.telephony.exception.IllegalDeviceException;

import app.util.DeviceIdProvider;
import app.log.Logger;

public class PrivacyAgreeTask extends AsyncTask<Void, Void, Void> {
    private final Context appContext;

    public PrivacyAgreeTask(Context context) {
        // Keeps the application context rather than the caller's, so a task that outlives a screen
        // does not hold on to it.
        appContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            PolicyClient.agree(appContext, "MiDrive", DeviceIdProvider.getDeviceId(appContext));
        } catch (PolicyClient.AgreeFailedException e) {
            Logger.error("fail when agree: " + e);
        } catch (PolicyClient.TooFrequentException e) {
            Logger.error("fail because too frequent: " + e);
        } catch (IllegalDeviceException e) {
            Logger.error("illegal device: " + e);
        }
        return null;
    }
}
