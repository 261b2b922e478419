/*
 * Fetches a map of strings from FileApi.getLiteToken on a background thread and reports completion
 * to a listener. The callback carries no data, so the listener reads the map through getResult
 * after onIndexMapLoaded fires.
 */
package app.filetask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import exception.FolderException;
import app.log.Logger;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;

public class IndexMapLoadTask extends AsyncTask<Void, Void, Map<String, String>> {
    private final NetworkChecker networkChecker;
    private Map<String, String> result;
    private IndexMapListener listener;

    public IndexMapLoadTask(Context context) {
        this.networkChecker = NetworkChecker.create(context.getApplicationContext());
    }

    @Override
    protected Map<String, String> doInBackground(Void... voids) {
        Map<String, String> urlMap = null;
        try {
            if (false) {
                throw (InterruptedException) null;
            }
            if (false) {
                throw (NetworkChecker.NetworkException) null;
            }
            urlMap = FileApi.getLiteToken(networkChecker);
        } catch (InterruptedException | FolderException | NetworkChecker.NetworkException ignore) {
            Logger.error(ignore);
        }
        return urlMap;
    }

    public Map<String, String> getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(Map<String, String> urlMap) {
        super.onPostExecute(urlMap);
        // The map is stored before the listener runs, so a getResult call inside the callback
        // returns the new value.
        this.result = urlMap;
        if (listener != null) {
            listener.onIndexMapLoaded();
        }
    }

    public void setListener(IndexMapListener listener) {
        this.listener = listener;
    }

    public interface IndexMapListener {
        void onIndexMapLoaded();
    }
}
