package app.stat;

/**
 * Record of one failed network request, handed to NetStatCallback.onNetFailure. A resultType of 2
 * marks a timed-out request.
 */
public class NetFailureStatParam {
    public final String url;
    public final long requestStartTime;
    public final long timeCost;
    public final int resultType;
    public final int retryCount;
    public final long transferDataSize;
    public final String exceptionTag;

    public NetFailureStatParam(String url, long requestStartTime, long timeCost, int resultType, int retryCount, long transferDataSize, String exceptionTag) {
        this.url = url;
        this.requestStartTime = requestStartTime;
        this.timeCost = timeCost;
        this.resultType = resultType;
        this.retryCount = retryCount;
        this.transferDataSize = transferDataSize;
        this.exceptionTag = exceptionTag;
    }
}
