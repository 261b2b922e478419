/*
 * Asks the cloud, off the main thread, which ids in a one-name list it reports as missing, then
 * passes that set to a callback on the main thread. The callback must be set before the task
 * finishes, or the result is dropped.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import app.error.ErrorResult;
import app.error.WrappedException;
import app.log.Logger;
import app.request.HttpException;
import app.request.JsonParseException;
import app.request.RequestException;
import app.retry.NetworkChecker;
import app.retry.NetworkChecker.NetworkException;
import app.thumbnailupload.FileApi;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CachedFilesTask extends AsyncTask<Void, Void, Set<String>> {
    private final String fileName;
    private Context appContext;
    private ResultCallback callback;

    public CachedFilesTask(Context context, String fileName) {
        // Only the application context is kept, so the task does not hold the caller's Context.
        appContext = context.getApplicationContext();
        this.fileName = fileName;
    }

    @Override
    protected Set<String> doInBackground(Void... voids) {
        Set<String> result = new HashSet<>();
        try {
            return FileApi.getNotExistCloudFileIds(NetworkChecker.create(appContext), Collections.singletonList(fileName));
        } catch (InterruptedException | NetworkException | ErrorResult | HttpException | JsonParseException
                | WrappedException | RequestException e) {
            // Any listed failure is logged and returns an empty set, which the callback cannot
            // tell apart from a check that found nothing missing.
            Logger.error(e);
            return result;
        }
    }

    @Override
    protected void onPostExecute(Set<String> result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public interface ResultCallback {
        void onResult(Set<String> set);
    }
}
