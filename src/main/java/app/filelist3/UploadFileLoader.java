/*
 * Builds a list of upload jobs for a preview. start runs a background task that reads upload jobs
 * from the job store, keeps those with a file id, sorts them and asks the server for the ids it
 * reports as not existing in the cloud. Back on the main thread, the jobs become FileTasks and
 * those whose fileHash is in that set are dropped. The rest that match the reference item's type
 * become FileItems, stored as the result before the callback is told of success.
 */
package app.filelist3;

import android.content.Context;
import android.os.AsyncTask;

import app.cloud.file.SessionJobInfo;
import app.error.ErrorResult;
import app.error.WrappedException;
import app.filelist.FileItem;
import app.filelist.FileTask;
import app.filelist.FileTask.TaskType;
import app.filelist2.LoadResult;
import app.filelist2.PageLoadCallback;
import app.glide2.ThumbnailGenerator;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.transfer4.FileListResult;
import app.util.FileUtils;
import app.util.Preconditions;
import app.util.TaskUtils;

import app.request.HttpException;
import app.request.JsonParseException;
import app.request.RequestException;

import app.log.Logger;

import transfer.store.TransferJobManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class UploadFileLoader implements Task<FileListResult> {
    private Context context;
    private FileItem fileItem;
    private UploadTask loadTask;
    private PageLoadCallback listener;
    private FileListResult result;

    public UploadFileLoader(Context context, FileItem fileItem, int limit, PageLoadCallback listener) {
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(fileItem, "fileItem is null");
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(listener, "listener is null");

        this.context = context.getApplicationContext();
        this.fileItem = fileItem;
        // The task is created once here, and an AsyncTask can execute only once, so start may be
        // called a single time per loader.
        this.loadTask = new UploadTask(limit);
        this.listener = listener;
    }

    @Override
    public void cancel() {
        if (loadTask != null && !loadTask.isCancelled()) {
            // cancel(true) may interrupt the background work, and a cancelled AsyncTask skips
            // onPostExecute, so no result is built or reported.
            loadTask.cancel(true);
        }

        listener = null;
        loadTask = null;
    }

    @Override
    public void start() {
        loadTask.execute();
        listener.refresh();
    }

    private class UploadTask extends AsyncTask<Void, Void, Void> {
        private final int limit;
        private List<SessionJobInfo> files;
        private Set<String> knownPaths = new HashSet<>();

        public UploadTask(int limit) {
            this.limit = limit;
        }

        private static boolean hasPath(SessionJobInfo info) {
            return info.transferInfo.getFileId() != null;
        }

        private static String getPath(SessionJobInfo info) {
            return info.transferInfo.getFileId();
        }

        /**
         * An empty set, as left when the server call fails, keeps every task.
         */
        private boolean isUnseen(FileTask file) {
            return !knownPaths.contains(file.fileHash);
        }

        private void buildItems(List<FileTask> files) {
            List<FileItem> items = new ArrayList<>();

            for (int i = 0; i < files.size(); i++) {
                FileTask ft = files.get(i);

                // An entry is kept when its failure value is an instance of the reference item's
                // type class.
                if (fileItem.type.getClass().isInstance(files.get(i).failure)) {
                    // Prefer the local thumbnail, fall back to the cloud thumbnail when it is missing
                    String localUrl = ThumbnailGenerator.getThumbnailPath(context, 1080, ft.fileHash);
                    String thumbUrl = FileUtils.isContentMissing(context, localUrl) ? FileApi.getThumbnailUrl(5, ft.fileHash) : localUrl;

                    FileItem fi = new FileItem(ft.failure, ft.fileHash, null, ft.localPath, ft.totalBytes, ft.transferredBytes, ft.transferredBytes,
                            ft.transferredBytes, ft.transferredBytes, ft.fileName, thumbUrl, false, ft.meta, false);

                    Logger.log(fi);
                    items.add(fi);
                }
            }

            // The whole list forms one final page: hasMore is false, complete is true and the
            // count is 0.
            result = new FileListResult(items, false, 0, true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A task cancelled before it starts does no work and leaves files null.
            if (isCancelled()) {
                return null;
            }

            files = TransferJobManager.createJobStore(TaskType.UPLOAD).listPageByState(limit);
            // Jobs without a file id are dropped because the server query below is keyed by these
            // ids.
            files = files.stream().filter(i -> hasPath(i)).collect(Collectors.toList());
            // The list is sorted before its ids are sent and before it is converted in
            // onPostExecute.
            Collections.sort(files, new SessionJobInfo.SessionJobComparator());

            try {
                knownPaths = FileApi.getNotExistCloudFileIds(NetworkChecker.create(context), files.stream()
                        .map(i -> getPath(i))
                        .collect(Collectors.toList()));
            } catch (InterruptedException | NetworkChecker.NetworkException | ErrorResult | HttpException | JsonParseException | WrappedException | RequestException e) {
                Logger.logError(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            List<FileTask> items = TaskUtils.toSessionJobs(TaskType.UPLOAD, files).stream()
                    .filter(i -> isUnseen(i))
                    .collect(Collectors.toList());

            buildItems(items);
            // buildItems has already set result before this notification, so the listener can read
            // it through getResult from inside the callback.
            listener.onLoadResult(LoadResult.success());
            loadTask = null;
        }
    }

    @Override
    public FileListResult getResult() {
        return result;
    }
}
