/*
 * Shows the user agreement or the privacy policy in the inherited web view, choosing the page from
 * an enum ordinal passed as the license_type extra. initContent reads the type, sets its title and
 * loads the matching URL, or shows the load error when the user is not signed in. The web client
 * keeps the first load inside the view and sends later links to other apps. Dialog id 0 covers
 * each page until it finishes or progress reaches 100. JavaScript alerts are answered through a
 * local dialog, and the web view is detached and destroyed on exit.
 */
package com.miui.newmidrive.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miui.newmidrive.R;

import app.log.Logger;
import app.permission.PermissionHelper;

import miuix.appcompat.app.o_2;

public class LicenseActivity extends WebViewActivity {
    /**
     * Callers pass the ordinal rather than the name, so reordering the constants changes which
     * page a given caller opens.
     */
    public enum LicenseType {
        USER_AGREEMENT(R.string.user_agreement_title),
        PRIVACY_POLICY(R.string.privacy_policy);

        /**
         * String resource for the page title, read in initContent.
         */
        private Integer titleRes;

        LicenseType(Integer resId) {
            this.titleRes = resId;
        }

    }

    private LicenseType licenseType;

    private final WebViewClient webViewClient = new WebViewClient() {
        // False until the first page finishes or a URL load passes through shouldOverrideUrlLoading.
        private boolean firstLoadDone;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showDialog(0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            firstLoadDone = true;
            removeDialog(0);
        }

        // The first load stays in the WebView; later links open in an external app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (firstLoadDone) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A link that no app can open is only logged, and returning true still keeps
                    // it out of the WebView.
                    Logger.warn(e);
                }
                return true;
            } else {
                firstLoadDone = true;
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showLoadError();
        }
    };

    /**
     * Detaches the web view from its parent before destroying it; this runs after super.onDestroy.
     */
    private void releaseWebView() {
        ViewGroup viewGroup = (ViewGroup) webView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(webView);
        }
        webView.destroy();
    }

    private void parseLicenseType() {
        Intent intent = getIntent();
        // -1 is the default for a missing extra. Any other value indexes values(), so 0 gives
        // USER_AGREEMENT and 1 gives PRIVACY_POLICY.
        int ordinal = intent.getIntExtra("license_type", -1);
        if (ordinal == -1) {
            throw new IllegalArgumentException("license type is null");
        }
        licenseType = LicenseType.values()[ordinal];
    }

    private String getLicenseUrl() {
        if (licenseType == LicenseType.USER_AGREEMENT) {
            return PermissionHelper.getUserAgreementUrl();
        } else if (licenseType == LicenseType.PRIVACY_POLICY) {
            return PermissionHelper.getPrivacyPolicyUrl();
        }

        return null;
    }

    @Override
    protected WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true means this dialog handles the alert, so each path must end the
                // JsResult. OK confirms and cancel cancels. The back key confirms and returns
                // false, while every other key returns true.
                new o_2.a_2(LicenseActivity.this)
                        .g(message)
                        .n(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .k(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .m(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    result.confirm();
                                    return false;
                                }
                                return true;
                            }
                        })
                        .u();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Clears dialog 0 once progress reaches 100, alongside onPageFinished.
                if (newProgress == 100) removeDialog(0);
            }
        };
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return webViewClient;
    }

    @Override
    protected void initContent() {
        parseLicenseType();
        setPageTitle(getString(licenseType.titleRes));
        hostUrl = getLicenseUrl();
        // hostUrl is set before the sign-in check, so it holds the URL even when the page is not
        // loaded.
        if (isSignedIn()) {
            webView.loadUrl(hostUrl);
            webView.setVisibility(View.VISIBLE);
        } else {
            showLoadError();
        }
    }

    @Override
    protected boolean shouldSetUserAgent() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
