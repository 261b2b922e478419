package app.privacy;

import android.content.Context;
import android.os.AsyncTask;

import miui.telephony.exception.IllegalDeviceException;

import app.util.DeviceIdProvider;
import logging.Logger;

public class PrivacyRevokeTask extends AsyncTask<Void, Void, Boolean> {
    private final Context appContext;

    public PrivacyRevokeTask(Context context) {
        // The application context is kept so the task does not hold an Activity alive while it
        // runs.
        appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            PrivacyHelper.revoke(appContext, "MiDrive", DeviceIdProvider.getDeviceId(appContext));
            // This runs only if revoke returned without throwing, so a failed revoke leaves the
            // pending policy stored.
            PrivacyHelper.clearNewPolicy(appContext);
            return true;
        } catch (PrivacyHelper.AgreeFailedException e) {
            Logger.error("PrivacyRevokeTask", "fail when agree: " + e);
        } catch (PrivacyHelper.TooFrequentException e) {
            Logger.error("PrivacyRevokeTask", "fail because too frequent: " + e);
        } catch (IllegalDeviceException e) {
            Logger.error("PrivacyRevokeTask", "illegal device: " + e);
        } catch (Exception e) {
            Logger.error("PrivacyRevokeTask", e);
        }
        return false;
    }
}
