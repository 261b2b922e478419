/*
 * Base activity for pages shown in a WebView: onCreate inflates the layout, reads the action bar,
 * configures the WebView and then calls the subclass's initContent. Subclasses decide whether the
 * user agent is extended and may replace the WebView and Chrome clients. hostUrl and pageTitle
 * feed the error dialog shown by showLoadError, whose button and cancel both finish the activity.
 * FileChooserClient stores the WebView's file callback until onActivityResult delivers the chosen
 * URIs.
 */
package com.miui.newmidrive.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miui.newmidrive.R;

import miui.os.Build;

import miuix.appcompat.app.a_2;
import miuix.appcompat.app.d0_2;
import miuix.appcompat.app.o_2;

import app.category.BaseActivity;
import app.retry.NetworkChecker;
import app.util.WebViewDarkMode;
import app.webview.WebViewCallbackAdapter;
import network.NetworkMonitor;
import app.log.Logger;

public abstract class WebViewActivity extends BaseActivity {
    private static final int REQUEST_FILE_CHOOSER = 1;

    private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_ERROR = 1;

    private a_2 actionBar;

    protected WebView webView;
    protected String hostUrl;

    private String pageTitle;

    /**
     * Callback waiting for the file chooser result; each stored callback is answered once, with
     * URIs or null, and then cleared.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    private void setupActionBar() {
        actionBar = getAppCompatActionBar();
    }

    private void initWebView() {
        WebSettings settings;

        webView = (WebView) findViewById(R.id.web_view);

        // Remote debugging of web contents is turned on only for non-stable builds.
        WebView.setWebContentsDebuggingEnabled(!Build.IS_STABLE_VERSION);

        settings = webView.getSettings();
        // A wide viewport with overview mode fits the page to the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createWebChromeClient());

        if (shouldSetUserAgent()) {
            // Keeps the existing user agent string and appends two tokens after it, separated by
            // spaces.
            settings.setUserAgentString(String.format("%s %s %s", settings.getUserAgentString(), "Acme/HybridView/", "NewMiDrive"));
            Logger.info("user agent:" + settings.getUserAgentString());
        }

        WebViewDarkMode.applyForceDark(this, webView);
    }

    protected abstract boolean shouldSetUserAgent();

    protected WebViewClient createWebViewClient() {
        return new WebViewCallbackAdapter();
    }

    protected WebChromeClient createWebChromeClient() {
        return new WebChromeClient();
    }

    protected boolean isSignedIn() {
        return NetworkMonitor.getInstance().isSignedIn(NetworkChecker.create(this));
    }

    /**
     * Hides the WebView, dismisses and discards the progress dialog, then shows the error dialog
     * built in onCreateDialog.
     */
    protected void showLoadError() {
        webView.setVisibility(View.GONE);

        removeDialog(DIALOG_PROGRESS);
        showDialog(DIALOG_ERROR);
    }

    protected void setPageTitle(String title) {
        pageTitle = title;
        if (actionBar != null) {
            actionBar.B(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file chooser request is handled; a cancelled pick answers null so the page can
        // ask again.
        switch (requestCode) {
            case REQUEST_FILE_CHOOSER:
                if (fileChooserCallback != null) {
                    if (resultCode == RESULT_OK) {
                        handleFileChooserResult(data);
                    } else {
                        fileChooserCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                    }
                }

                break;
        }
    }

    /**
     * Multi-select results in ClipData take priority, e.g. three picked files give three URIs;
     * otherwise the single data URI is used, and with no intent the callback receives null.
     */
    private void handleFileChooserResult(Intent data) {
        Uri result[] = null;

        if (data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();

            if (clipData != null) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    result[i] = clipData.getItemAt(i).getUri();
                }
            }

            if (result == null && dataString != null) {
                result = new Uri[] { Uri.parse(dataString) };
            }
        }

        fileChooserCallback.onReceiveValue(result);
        fileChooserCallback = null;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and only leaves the activity when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected abstract void initContent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initWebView runs before initContent so subclasses load content into a configured
        // WebView.
        setContentView(R.layout.webview_activity);

        setupActionBar();

        initWebView();

        initContent();
    }

    /**
     * Held as fields so the error dialog's button and cancel handlers both reach finish.
     */
    private final DialogInterface.OnCancelListener cancelListener = di -> onDialogCancel(di);
    private final DialogInterface.OnClickListener confirmListener = (d, i) -> onDialogConfirm(d, i);

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are built once per id and cached until removeDialog, so the error text
        // uses hostUrl and pageTitle as they were at first display; unknown ids return null.
        Dialog dialog = null;

        switch (id) {
            case DIALOG_PROGRESS:
                dialog = new d0_2(this);
                ((d0_2) dialog).Q(getString(R.string.loading));
                ((d0_2) dialog).T(0);
                break;

            case DIALOG_ERROR:
                o_2.a_2 builder = new o_2.a_2(this);
                builder.g(String.format(getString(R.string.license_host_unreachable), hostUrl))
                        .s(pageTitle)
                        .n(android.R.string.ok, confirmListener)
                        .k(cancelListener);
                dialog = builder.a();
                break;

            default:
                break;
        }

        return dialog;
    }

    private void onDialogCancel(DialogInterface di) {
        finish();
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Copies the page title into the action bar and routes file inputs to the system chooser.
     */
    class FileChooserClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            setPageTitle(title);
        }

        @TargetApi(21)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // An earlier pending callback is answered with null first so it is not left open.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }

            fileChooserCallback = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            // Multiple selection is allowed only when the page asked for MODE_OPEN_MULTIPLE.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
            startActivityForResult(intent, REQUEST_FILE_CHOOSER);

            // Returning true tells the WebView that the result will be delivered through
            // filePathCallback.
            return true;
        }
    }

}
