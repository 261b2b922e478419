/*
 * Resolves the transferred paths with a FileUrlTask. Once that task reports success, it asks the
 * platform media scanner to index those same paths, passing the task's result as their MIME types.
 */
package app.util;

import android.accounts.Account;
import android.content.Context;
import android.media.MediaScannerConnection;
import app.filelist2.LoadResult;
import app.filelist2.PageLoadCallback;
import app.filelist3.FileUrlTask;
import app.log.Logger;

import java.util.Arrays;

public class MediaScanner {
    public static void scanFilesAfterTransfer(Context context, final String[] paths, Account account) {
        Logger.info(Arrays.toString(paths));
        FileUrlTask task = new FileUrlTask(context, paths, account);
        task.setListener(new PageLoadCallback() {

            @Override
            public void refresh() {

            }

            @Override
            public void onLoadResult(LoadResult loadResult) {
                if (loadResult.resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
                    // No completion callback is given, so the scan reports nothing back. A failed
                    // or unsuccessful load skips the scan entirely.
                    MediaScannerConnection.scanFile(context, paths, task.getResult(), null);
                }
            }
        });
        task.start();
    }
}
