// Stand-in for the vendor's hybrid web view library (web.WebViewWrapper): a thin handle on the
// platform WebView that a WebViewHandler callback works on.
package web;

import android.content.Context;
import android.webkit.WebView;

public class WebViewWrapper {
    private final WebView webView;

    public WebViewWrapper(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public Context getContext() {
        return webView.getContext();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
