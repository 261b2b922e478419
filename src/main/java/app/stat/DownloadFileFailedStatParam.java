/*
 * Immutable record of one failed file download, holding the URL, the HTTP status code and the
 * exception name, passed to StatCallback.onDownloadFailed through
 * StatManager.reportDownloadFailed.
 */
package app.stat;

/**
 * 下载文件失败参数
 */
public class DownloadFileFailedStatParam {
    public final String url;
    public final int httpStatusCode;
    public final String exceptionName;

    public DownloadFileFailedStatParam(String url, int httpStatusCode, String exceptionName) {
        this.url = url;
        this.httpStatusCode = httpStatusCode;
        this.exceptionName = exceptionName;
    }

    /**
     * Factory that only forwards to the constructor.
     */
    public static DownloadFileFailedStatParam create(String url, int httpStatusCode, String exceptionName) {
        return new DownloadFileFailedStatParam(url, httpStatusCode, exceptionName);
    }

    @Override
    public String toString() {
        // Text form that wraps the URL and exception name in single quotes.
        return "DownloadFileFailedStatParam{" +
                "url='" + url + '\'' +
                ", httpStatusCode=" + httpStatusCode +
                ", exceptionName='" + exceptionName + '\'' +
                '}';
    }
}
