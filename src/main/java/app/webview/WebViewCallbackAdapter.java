/*
 * Forwards four WebViewClient callbacks to one WebViewHandler created with the adapter, wrapping
 * the WebView in a new WebViewWrapper on every call. Every other callback keeps the base
 * WebViewClient behaviour.
 */
package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import web.WebViewHandler;
import web.WebViewWrapper;

public class WebViewCallbackAdapter extends WebViewClient {

    private WebViewHandler handler;

    public WebViewCallbackAdapter() {
        this.handler = new WebViewHandler();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        handler.pageFinished(new WebViewWrapper(webView), url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        handler.pageStarted(new WebViewWrapper(webView), url, favicon);
    }

    @Override
    public void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {
        handler.loginRequest(new WebViewWrapper(webView), realm, account, args);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The handler's result goes back to the WebView, and true stops the WebView from loading
        // the URL itself.
        return handler.overrideUrl(new WebViewWrapper(webView), url);
    }
}
