// Stand-in for the vendor's hybrid web view library (web.WebViewHandler), which handles the page
// callbacks of an app's WebView: web links stay in the view, other schemes go to the app that
// handles them, and a page's auto-login request is answered through the device's account, the
// way Android's auto-login works ("weblogin:" token whose value is the URL to load).
package web;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class WebViewHandler {
    private static final String TAG = "WebViewHandler";

    public void pageStarted(WebViewWrapper view, String url, Bitmap favicon) {
        Log.d(TAG, "page started: " + url);
    }

    public void pageFinished(WebViewWrapper view, String url) {
        Log.d(TAG, "page finished: " + url);
    }

    /**
     * Looks up the named account of type realm; without it the page stays as it is.
     */
    public void loginRequest(final WebViewWrapper view, String realm, String account, String args) {
        AccountManager manager = AccountManager.get(view.getContext());
        for (Account candidate : manager.getAccountsByType(realm)) {
            if (account == null || account.equals(candidate.name)) {
                Activity activity = view.getContext() instanceof Activity ? (Activity) view.getContext() : null;
                manager.getAuthToken(candidate, "weblogin:" + args, null, activity,
                        (AccountManagerFuture<Bundle> future) -> {
                            try {
                                String loginUrl = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                                if (loginUrl != null) {
                                    view.loadUrl(loginUrl);
                                }
                            } catch (Exception e) {
                                Log.w(TAG, "auto login failed", e);
                            }
                        }, null);
                return;
            }
        }
    }

    /**
     * http and https links load in the view (false); other links are handed to the app that
     * handles them (true).
     */
    public boolean overrideUrl(WebViewWrapper view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(view.getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app for " + url);
        }
        return true;
    }
}
