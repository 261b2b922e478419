package app.stat;

/**
 * 统计参数回调
 */
public interface StatCallback {
    /**
     * 当下载统计生成时调用此回调
     */
    void onDownloadCompleted(DownloadCompletedStatParam downloadCompletedStatParam);

    /**
     * 当下载文件失败时调用此回调
     */
    void onDownloadFailed(DownloadFileFailedStatParam downloadFileFailedStatParam);

    /**
     * 回调用于判断是否允许统计某次网络请求
     */
    boolean shouldReport(String url, String stat);
}
