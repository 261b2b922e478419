/*
 * Immutable outcome of a load: a result code and, for failures only, a reason that may itself be
 * null. The static factories build each case. FailureReason subclasses supply the detail text that
 * toString shows.
 */
package app.filelist2;

public class LoadResult {
    public final ResultCode resultCode;
    public final FailureReason failedReason;

    protected LoadResult(ResultCode resultCode, FailureReason failedReason) {
        this.resultCode = resultCode;
        this.failedReason = failedReason;
    }

    public static LoadResult canceled() {
        return new LoadResult(ResultCode.RESULT_CODE_CANCELED, null);
    }

    public static LoadResult failed(FailureReason failedReason) {
        return new LoadResult(ResultCode.RESULT_CODE_FAILED, failedReason);
    }

    public static LoadResult success() {
        return new LoadResult(ResultCode.RESULT_CODE_SUCCESSED, null);
    }

    public String toString() {
        return "DataRequestResult{resultCode=" + this.resultCode + ", failedReason=" + this.failedReason + '}';
    }

    public enum ResultCode {
        RESULT_CODE_SUCCESSED,
        RESULT_CODE_CANCELED,
        RESULT_CODE_FAILED;
    }

    /**
     * Subclasses name the reason, and toString prints the class name and the detail joined by '#'.
     */
    public abstract static class FailureReason {
        public final String detail;

        public FailureReason(String detailReason) {
            this.detail = detailReason;
        }

        public String toString() {
            return this.getClass().getSimpleName() + "#" + this.detail;
        }
    }
}
