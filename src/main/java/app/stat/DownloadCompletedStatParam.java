package app.stat;

/**
 * Stat record of one completed download, handed to StatCallback.onDownloadCompleted.
 */
public class DownloadCompletedStatParam {
}
