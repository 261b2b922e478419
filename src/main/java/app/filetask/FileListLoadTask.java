/*
 * Loads every stored transfer job of one TaskType on a background thread and hands the list back
 * through a listener. doInBackground reads the job store. onPostExecute runs on the main thread,
 * keeps the result and then calls the listener with the task itself, so the listener reads the
 * list through getResult.
 */
package app.filetask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import app.cloud.file.SessionJobInfo;
import app.filelist.FileTask.TaskType;
import transfer.store.TransferJobManager;

public class FileListLoadTask extends AsyncTask<Void, Void, FileListLoadTask.FileListResult> {

    private FileListListener listener;
    private FileListResult result;
    private final TaskType transferType;
    private final Context context;

    public FileListLoadTask(Context context, TaskType transferType) {
        this.context = context;
        this.transferType = transferType;
    }

    @Override
    protected FileListResult doInBackground(Void... voids) {
        // A new job store is created for each run, and its list is wrapped as returned.
        List<SessionJobInfo> list = TransferJobManager.createJobStore(transferType).listAll();
        return new FileListResult(list);
    }

    public FileListResult getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(FileListResult fileListResult) {
        super.onPostExecute(fileListResult);
        this.result = fileListResult;
        // A listener set after completion is never called, and getResult stays null until
        // onPostExecute has run.
        if (listener != null) {
            listener.onFileListLoaded(this);
        }

    }

    public void setListener(FileListListener listener) {
        this.listener = listener;
    }

    public static class FileListResult {
        public final List<SessionJobInfo> files;

        public FileListResult(List<SessionJobInfo> list) {
            this.files = list;
        }
    }

    public interface FileListListener {
        void onFileListLoaded(FileListLoadTask loadTask);
    }
}
