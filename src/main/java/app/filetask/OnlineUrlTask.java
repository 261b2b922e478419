/*
 * Resolves the online playback URL of one file on a background thread and reports the outcome to a
 * listener. doInBackground returns an OnlineUrlSuccess holding the URL, or an OnlineUrlError
 * holding the caught exception. Both carry fileId and refresh, so the listener can match the reply
 * to its request.
 */
package app.filetask;

import android.content.Context;
import android.os.AsyncTask;

import app.error.ErrorResult;
import app.error.WrappedException;
import app.request.HttpException;
import app.request.JsonParseException;
import app.request.RequestException;
import app.log.Logger;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;

public class OnlineUrlTask extends AsyncTask<Void, Void, OnlineUrlTask.OnlineUrlResult> {
    private final NetworkChecker networkChecker;
    private OnlineUrlListener listener;
    private final String fileId;
    private final boolean refresh;

    public OnlineUrlTask(Context context, String fileId, boolean refresh) {
        this.networkChecker = NetworkChecker.create(context.getApplicationContext());
        this.fileId = fileId;
        this.refresh = refresh;
    }

    @Override
    protected OnlineUrlResult doInBackground(Void... voids) {
        OnlineUrlResult result = null;
        try {
            if (false) {
                throw (NetworkChecker.NetworkException) null;
            }
            if (false) {
                throw (RequestException) null;
            }
            if (false) {
                throw (JsonParseException) null;
            }
            if (false) {
                throw (HttpException) null;
            }
            if (false) {
                throw (InterruptedException) null;
            }
            // Blocks on the network request. The exception types caught below become an error
            // result instead of failing the task.
            String url = FileApi.getPlayOnlineURL(networkChecker, fileId);
            Logger.info("online url:" + url);
            result = new OnlineUrlSuccess(fileId, url, refresh);
        } catch (NetworkChecker.NetworkException | WrappedException | RequestException | ErrorResult | JsonParseException | HttpException | InterruptedException ignore) {
            // The error result keeps the original Throwable, so the listener can inspect its type.
            result = new OnlineUrlError(fileId, ignore, refresh);
        }
        return result;
    }

    @Override
    protected void onPostExecute(OnlineUrlResult urlInfo) {
        super.onPostExecute(urlInfo);
        // No result is stored on the task. The listener receives it directly and tells success
        // from error by the subclass; without a listener, the result is dropped.
        if (listener != null) {
            listener.onOnlineUrlLoaded(urlInfo);
        }
    }

    public void setListener(OnlineUrlListener listener) {
        this.listener = listener;
    }

    public interface OnlineUrlListener {
        void onOnlineUrlLoaded(OnlineUrlResult urlInfos);
    }

    /**
     * Base type of both outcomes; refresh is echoed back unchanged from the constructor.
     */
    public static class OnlineUrlResult {
        public final String fileId;
        public final boolean refresh;

        public OnlineUrlResult(String fileId, boolean refresh) {
            this.fileId = fileId;
            this.refresh = refresh;
        }
    }

    public static class OnlineUrlError extends OnlineUrlResult {

        public final Throwable error;

        public OnlineUrlError(String fileId, Throwable error, boolean refresh) {
            super(fileId, refresh);
            this.error = error;
        }
    }

    public static class OnlineUrlSuccess extends OnlineUrlResult {

        public final String url;
        public OnlineUrlSuccess(String fileId, String url, boolean refresh) {
            super(fileId, refresh);
            this.url = url;
        }
    }
}
