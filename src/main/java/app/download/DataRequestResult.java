/*
 * Immutable pairing of a download state with an optional failure reason, built through the four
 * factory methods; only failed sets a reason.
 */
package app.download;

import app.filelist2.LoadResult.FailureReason;

public class DataRequestResult {
    public final ResultCode resultCode;
    public final FailureReason failedReason;

    protected DataRequestResult(ResultCode resultCode, FailureReason failedReason) {
        this.resultCode = resultCode;
        this.failedReason = failedReason;
    }

    /**
     * The reason may be null, since DownloadController passes null for stop causes it cannot map.
     */
    public static DataRequestResult failed(FailureReason error) {
        return new DataRequestResult(ResultCode.RESULT_CODE_FAILED, error);
    }

    public static DataRequestResult running() {
        return new DataRequestResult(ResultCode.RESULT_CODE_RUNNING, null);
    }

    public static DataRequestResult success() {
        return new DataRequestResult(ResultCode.RESULT_CODE_SUCCESSED, null);
    }

    public static DataRequestResult waiting() {
        return new DataRequestResult(ResultCode.RESULT_CODE_WAITING, null);
    }

    @Override
    public String toString() {
        return "DataRequestResult{resultCode=" + this.resultCode + ", failedReason=" + this.failedReason + '}';
    }

    public enum ResultCode {
        RESULT_CODE_SUCCESSED,
        RESULT_CODE_RUNNING,
        RESULT_CODE_FAILED,
        RESULT_CODE_WAITING
    }
}
