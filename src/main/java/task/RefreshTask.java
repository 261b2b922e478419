/*
 * Calls refreshCategory on the AccountSyncGuard singleton for every CloudFileInfo file type on a
 * background thread. After that loop returns, it calls the optional DoneListener on the main
 * thread.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;

import app.cloud.file.CloudFileInfo;
import transfer.store.AccountSyncGuard;

public class RefreshTask extends AsyncTask<Void, Void, Void> {
    public interface DoneListener {
        void onDone();
    }
    private DoneListener listener;
    public RefreshTask(Context context, DoneListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (CloudFileInfo.FileType type : CloudFileInfo.FileType.values()) {
            AccountSyncGuard.getInstance().refreshCategory(type);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null) {
            listener.onDone();
        }
    }
}
