/*
 * Runs a DeleteTask over the given file ids as a FileOperation, whose result lists pdfIds, and
 * reports through the OperationCallback. start creates the task and registers ConverterListener,
 * whose callbacks report start, progress and finish and store the outcome in result. On success,
 * the task's JSON is reduced to the first pdfId and recommendName. Failures are mapped to a
 * PageError. cancel stops the running task and marks the result canceled; isRunning simply reports
 * whether converter is non-null.
 */
package app.convert;

import android.content.Context;

import app.cloud.file.SourceInfo;
import app.error.ErrorResult;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import app.filetask.TaskStatus;
import app.log.Logger;
import app.retry.NetworkChecker;
import app.task.DeleteTask;
import app.transfer4.GenericAsyncTask;
import app.util.Preconditions;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PptToPdfTask extends FileOperation<SourceInfo> {
    /**
     * Null until the task finishes or is canceled; it is set by ConverterListener.onResult or by
     * cancel.
     */
    private LoadResult result;
    private DeleteTask converter;
    private int progress;//缓存进度
    private FileOperation.OperationCallback callback;
    private final Context context;
    private final List<String> fileItemList;

    public PptToPdfTask(Context context, List<String> fileItemList, FileOperation.OperationCallback callback) {
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(fileItemList, "fileItemList is null");
        Preconditions.checkNotNull(callback, "callback is null");
        this.context = context;
        this.fileItemList = fileItemList;
        this.callback = callback;
    }

    /**
     * Only the first pdfIds entry is used. A missing or empty pdfIds array throws JSONException,
     * which yields a failed result with DATA_JSON_ERROR. Missing fields inside the entry read as
     * empty strings through optString.
     */
    private LoadResult parseResult(TaskStatus response){
        String pdfId;
        String recommendName;
        try{
            JSONArray pdfIdsArray = response.taskResult.getJSONArray("pdfIds");
            JSONObject pdfObj = pdfIdsArray.getJSONObject(0);
            pdfId = pdfObj.optString("pdfId");
            recommendName = pdfObj.optString("recommendName");
        }catch (JSONException e){
            Logger.log(e);
            return LoadResult.failed(mapErrorReason(e));
        }
        SuccessResult result = new SuccessResult(pdfId, recommendName);
        return result;
    }

    /**
     * Returns null for any cause type or server code not listed here. For example, ErrorResult
     * code 11002 maps to nothing, so the failed result carries no reason.
     */
    private PageError mapErrorReason(Throwable cause) {
        Logger.log("handleFailedReason() cause:" + cause);
        PageError pageError = null;

        if (cause instanceof NetworkChecker.NetworkException) {
            pageError = PageError.NETWORK_NOT_AVAILABLE;
        } else if (cause instanceof ErrorResult) {
            int errorCode = ((ErrorResult) cause).code;
            if (errorCode == 11001) {
                pageError = PageError.DELETE_FILE_NULL;
            } else if (errorCode == 10008) {
                pageError = PageError.PARAM_ERROR;
            } else if (errorCode == 10015) {
                pageError = PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS;
            }
        } else if (cause instanceof JSONException) {
            pageError = PageError.DATA_JSON_ERROR;
        }
        return pageError;
    }

    @Override
    public void cancel() {
        // Read into a local so the null check and the cancel act on the same task. Cancelling when
        // nothing is running leaves result unchanged.
        DeleteTask converter = this.converter;
        if (converter != null) {
            converter.cancelTask();
            this.converter = null;
            this.result = LoadResult.canceled();
        }
    }

    @Override
    public LoadResult getResult() {
        return result;
    }

    @Override
    public OperationType getType() {
        return OperationType.PPT_TO_PDF_SAVE;
    }

    @Override
    public boolean isRunning() {
        return converter!= null;
    }

    public void start() {
        // Each call creates a fresh task, and that task becomes the one isRunning and cancel see.
        converter = new DeleteTask(context, fileItemList);
        converter.setCallback(new ConverterListener());
        // ConverterListener.onStart reports the start, as execute() runs it.
        converter.execute();
    }

    public class ConverterListener implements DeleteTask.Callback{
        @Override
        public void onResult(GenericAsyncTask.GenericAsyncTaskSlot slot) {
            // A slot of neither type leaves result as it was, but converter is still cleared and
            // finish is still reported.
            if (null == callback) {
                return;
            }

            if(slot instanceof DeleteTask.SuccessResult){
                DeleteTask.SuccessResult successResult = (DeleteTask.SuccessResult)slot;
                result = parseResult(successResult.result);
            }else if(slot instanceof DeleteTask.ErrorResult){
                DeleteTask.ErrorResult errResult = (DeleteTask.ErrorResult)slot;
                Throwable error = errResult.error;
                PageError reason = mapErrorReason(error);
                result = LoadResult.failed(reason);
            }

            // Cleared before onFinished, so the callback already sees isRunning() as false.
            converter = null;
            callback.onFinished(PptToPdfTask.this);
        }

        @Override
        public void onProgress(int progress) {
            if (null == callback) {
                return;
            }

            // The latest progress value is stored in the field before onPending fires.
            PptToPdfTask.this.progress = progress;
            callback.onPending(PptToPdfTask.this);
        }

        @Override
        public void onStart() {
            if(null == callback){
                return;
            }

            callback.onStarted(PptToPdfTask.this);
        }
    }

    /**
     * Success result carrying pdfId and recommendName from the first pdfIds entry, with the
     * success code and a null second argument.
     */
    public class SuccessResult extends LoadResult {
        public final String pdfId;
        public final String recommendName;

        protected SuccessResult(String pdfId, String recommendName) {
            super(ResultCode.RESULT_CODE_SUCCESSED, null);
            this.pdfId = pdfId;
            this.recommendName = recommendName;
        }
    }
}
