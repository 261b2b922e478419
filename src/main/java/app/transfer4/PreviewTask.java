/*
 * Prepares preview support and prefetches preview caches in the background, then gives the result
 * to an optional listener on the main thread.
 */
package app.transfer4;

import android.content.Context;
import android.os.AsyncTask;

import app.cloud.file.CloudFileInfo;
import app.download.PreviewDataSource;
import app.util.PreviewHelper;

public class PreviewTask extends AsyncTask<Void, Void, Boolean> {

    public interface PreviewListener {
        void onResult(Boolean result);
    }

    private Context context;
    private PreviewListener listener;

    public PreviewTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        PreviewHelper.prepare(context);
        new PreviewDataSource(context, CloudFileInfo.FileType.PREVIEW).prefetchCaches();
        // The result reported here is always true.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (listener != null) {
            listener.onResult(aBoolean);
        }
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }
}
