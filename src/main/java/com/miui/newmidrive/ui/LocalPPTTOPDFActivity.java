/*
 * Shows a web page for converting presentations to PDF on top of WebViewActivity. initContent
 * starts an IndexMapLoadTask on the thread pool; when it finishes, onHeadersLoaded stores its map
 * and loadPage builds the URL by filling in the locale and appending each map entry as a query
 * pair, then loads it if the user is signed in. onDestroy cancels the task and tears down the
 * WebView, and back and home presses walk the web history first.
 */
package com.miui.newmidrive.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.webkit.WebChromeClient;

import com.miui.newmidrive.R;

import app.filetask.IndexMapLoadTask;
import app.log.Logger;
import app.util.UploadPrefs;

import java.util.Map;

public class LocalPPTTOPDFActivity extends WebViewActivity {
    private IndexMapLoadTask loadTask;
    private Map<String, String> headers;

    /**
     * Example: locale en_US and a map {a=1} turn "...?_locale=%s#/ppt2pdf" into
     * "...?_locale=en_US#/ppt2pdf&a=1"; the pairs follow whatever the format produced, here the
     * fragment, and only the formatted part is logged.
     */
    private String buildUrlWithToken(String url) {
        String locale = getResources().getConfiguration().locale.toString();
        String formatted = String.format(url, locale);
        StringBuilder buffer = new StringBuilder(formatted);
        // A null or empty map leaves just the formatted URL.
        if (this.headers != null && !this.headers.isEmpty()) {
            for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                buffer.append("&");
                buffer.append(entry.getKey());
                buffer.append("=");
                buffer.append(entry.getValue());
            }
        }
        Logger.info("getUrlWithToken() url:" + formatted);
        return buffer.toString();
    }

    private void onHeadersLoaded() {
        this.headers = this.loadTask.getResult();
        loadPage();
    }

    private void loadPage() {
        // The default address carries one %s for the locale, which buildUrlWithToken fills in.
        this.hostUrl = UploadPrefs.getManualUploadUrl(this, "https://cloud.example/drive/h5?_locale=%s#/ppt2pdf");
        if (isSignedIn()) {
            this.webView.loadUrl(buildUrlWithToken(this.hostUrl));
            // 0 is View.VISIBLE; when not signed in, the WebView's visibility is left unchanged
            // and showLoadError runs instead.
            this.webView.setVisibility(0);
            return;
        }
        showLoadError();
    }

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LocalPPTTOPDFActivity.class);
        context.startActivity(intent);
    }

    private void startLoadTask() {
        // Any earlier task is cancelled first, so only one header load can call back at a time.
        cancelLoadTask();
        this.loadTask = new IndexMapLoadTask(this);
        this.loadTask.setListener(() -> onHeadersLoaded());
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void cancelLoadTask() {
        IndexMapLoadTask indexMapLoadTask = this.loadTask;
        if (indexMapLoadTask != null) {
            // The listener is cleared before cancelling so a task still finishing no longer has
            // onHeadersLoaded registered.
            indexMapLoadTask.setListener(null);
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    @Override
    protected WebChromeClient createWebChromeClient() {
        return new WebViewActivity.FileChooserClient();
    }

    @Override
    protected void initContent() {
        setPageTitle(getString(R.string.h5_ppt_to_pdf_introduce_title));
        startLoadTask();
    }

    @Override
    protected boolean shouldSetUserAgent() {
        return true;
    }

    public void releaseWebView() {
        this.webView.loadUrl("about:blank");
        this.webView.clearCache(false);
        this.webView.clearHistory();
        this.webView.removeAllViews();
        this.webView.destroy();
        // From here on webView is null, so nothing that touches it may run afterwards.
        this.webView = null;
    }

    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The header task is detached before releaseWebView sets webView to null, since its
        // callback ends in loadPage, which uses webView.
        cancelLoadTask();
        releaseWebView();
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button behaves like back: it steps back in web history when possible and only
        // otherwise uses the default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding the lifecycle lets the WebView pause and resume its own processing together
        // with the activity.
        this.webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.onResume();
    }
}
