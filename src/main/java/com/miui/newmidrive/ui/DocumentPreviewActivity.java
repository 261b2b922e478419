/*
 * Shows a document in a web view by loading a preview page built from the file id and type.
 * startFromCommonActivity passes the title, type, id and a report flag as extras. initContent
 * reads them, stops early when the id is missing, and otherwise starts two background tasks: a
 * cached-file check and a load of extra URL parameters. When the parameter load finishes,
 * loadPreviewPage builds the URL and loads it if the user is signed in. onDestroy tears down the
 * web view, then detaches and cancels both tasks.
 */
package com.miui.newmidrive.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import com.miui.newmidrive.R;

import app.download.CachedFilesTask;
import app.filelist.ConnectException;
import app.filelist.FileCategory;
import app.filelist.ProtocolException;
import app.filelist.RetryException;
import app.filelist.CancelException;
import app.filelist.SslException;
import app.filetask.IndexMapLoadTask;
import app.util.Preconditions;
import app.log.Logger;

import java.util.Map;
import java.util.Set;

public class DocumentPreviewActivity extends WebViewActivity {
    private static final String EXTRA_TITLE = "extra_preview_title";
    private static final String EXTRA_TYPE = "extra_preview_type";
    private static final String EXTRA_FILE_ID = "extra_preview_file_id";
    private static final String EXTRA_REPORT = "extra_preview_report";

    private FileCategory fileType;
    private String fileId;
    private Map<String, String> extraParams;
    /**
     * When false, the URL gets noOpRecord=true; startFromCommonActivity always passes true.
     */
    private boolean reportEnabled;
    private IndexMapLoadTask paramLoadTask;
    private CachedFilesTask existenceCheckTask;

    private void checkFileId() {
        if (fileId == null) {
            showFileMissingAndFinish();
        }
    }

    private void releaseWebView() {
        // Loading a blank page first stops the current page before cache and history are cleared
        // and the view is destroyed; the field is then set to null.
        webView.loadUrl("about:blank");
        webView.clearCache(false);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    private void showFileMissingAndFinish() {
        Toast.makeText(this, R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
        finish();
    }

    private String buildPreviewUrl() {
        String doc = null;
        // Type classes map to the type parameter: RetryException to doc, CancelException to xls,
        // ConnectException to ppt, SslException to pdf, ProtocolException to txt. Any other type
        // leaves doc null and fails the check below.
        if (fileType instanceof RetryException) {
            doc = "doc";
        } else if (fileType instanceof CancelException) {
            doc = "xls";
        } else if (fileType instanceof ConnectException) {
            doc = "ppt";
        } else if (fileType instanceof SslException) {
            doc = "pdf";
        } else if (fileType instanceof ProtocolException) {
            doc = "txt";
        }
        Preconditions.checkNotNull(doc, "doc is not support preview");
        StringBuilder url = new StringBuilder(String.format(
                "https://cloud.example/drive/h5#/viewFile?id=%s&type=%s", fileId, doc));
        // Each loaded parameter is appended as &key=value in the map's iteration order; a null or
        // empty map adds nothing. For example, id f1, a ConnectException type, params {a=1} and
        // reporting off give a query ending id=f1&type=ppt&a=1&noOpRecord=true.
        if (extraParams != null && !extraParams.isEmpty()) {
            for (Map.Entry<String, String> param : extraParams.entrySet()) {
                url.append("&");
                url.append(param.getKey());
                url.append("=");
                url.append(param.getValue());
            }
        }
        if (!reportEnabled) {
            url.append("&");
            url.append("noOpRecord");
            url.append("=");
            url.append("true");
        }

        return url.toString();
    }

    private void loadPreviewPage() {
        // hostUrl is assigned before the sign-in check, so it holds the built URL either way;
        // signed-out users get the load error instead of the page.
        hostUrl = buildPreviewUrl();
        Logger.debug("initWebView: " + fileId);
        if (isSignedIn()) {
            webView.loadUrl(hostUrl);
            webView.setVisibility(View.VISIBLE);
        } else {
            showLoadError();
        }
    }

    public static void startFromCommonActivity(Activity activity, FileCategory type, String fileId,
                                               String title) {
        // The type is checked here as well as in initContent, so a null type fails in the caller
        // before the activity starts.
        Preconditions.checkNotNull(type, "fileType is null");
        Logger.debug("startDocumentPreviewFromCommonActivity: title = " + title + ", fileId = " + fileId
                + ", fileType = " + type);
        launchPreview(activity, type, fileId, title, true);
    }

    private static void launchPreview(Activity activity, FileCategory type, String fileId,
                                      String title, boolean reportEnabled) {
        Intent intent = new Intent(activity, DocumentPreviewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        intent.putExtra(EXTRA_REPORT, reportEnabled);
        activity.startActivity(intent);
    }

    private void checkFileExists() {
        existenceCheckTask = new CachedFilesTask(this, fileId);
        existenceCheckTask.setCallback(new CachedFilesTask.ResultCallback() {
            @Override
            public void onResult(Set<String> cachedFiles) {
                if (!cachedFiles.isEmpty()) {
                    showFileMissingAndFinish();
                }
            }
        });
        // Runs on the shared thread pool, in parallel with the parameter load started right after
        // it.
        existenceCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadExtraParams() {
        paramLoadTask = new IndexMapLoadTask(this);
        paramLoadTask.setListener(new IndexMapLoadTask.IndexMapListener() {
            @Override
            public void onIndexMapLoaded() {
                // The page is loaded only after the parameters arrive. onDestroy removes this
                // listener before cancelling the task, so a result that arrives after destroy does
                // not reach loadPreviewPage.
                extraParams = paramLoadTask.getResult();
                loadPreviewPage();
            }
        });
        paramLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected WebChromeClient createWebChromeClient() {
        return new FileChooserClient();
    }

    @Override
    protected void initContent() {
        Intent intent = getIntent();
        setPageTitle(intent.getStringExtra(EXTRA_TITLE));
        fileType = (FileCategory) intent.getSerializableExtra(EXTRA_TYPE);
        fileId = intent.getStringExtra(EXTRA_FILE_ID);
        reportEnabled = intent.getBooleanExtra(EXTRA_REPORT, false);
        Preconditions.checkNotNull(fileType, "fileType is null");
        // checkFileId calls finish, which does not stop this method, so the explicit null check
        // below is still needed to keep the tasks from starting.
        checkFileId();
        if (fileId == null) {
            return;
        }
        checkFileExists();
        loadExtraParams();
    }

    @Override
    protected boolean shouldSetUserAgent() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web page history first, and leaves the activity only when there
        // is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
        // Listeners are removed before cancel, so a result that arrives after destroy finds no
        // listener.
        if (paramLoadTask != null) {
            paramLoadTask.setListener(null);
            paramLoadTask.cancel(true);
            paramLoadTask = null;
        }
        if (existenceCheckTask != null) {
            existenceCheckTask.setCallback(null);
            existenceCheckTask.cancel(true);
            existenceCheckTask = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button closes the activity directly, without stepping back through the web
            // history as onBackPressed does.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded so the web view suspends and resumes its page activity
        // along with the activity.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

}
