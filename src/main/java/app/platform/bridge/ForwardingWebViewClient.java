/*
 * Redirects navigation out of a popup WebView. Each URL request is first offered to the chrome
 * client's WebViewClient, and if that client does not claim it, the URL is loaded in the stored
 * WebView instead.
 */
package app.platform.bridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ForwardingWebViewClient extends WebViewClient {
    public final PopupChromeClient chromeClient;
    public final WebView webView;

    public ForwardingWebViewClient(PopupChromeClient popupChromeClient, WebView webView) {
        this.chromeClient = popupChromeClient;
        this.webView = webView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (!this.chromeClient.webViewClient.shouldOverrideUrlLoading(this.webView, request)) {
            this.webView.loadUrl(request.getUrl().toString());
        }
        // Returning true in both cases means the popup itself never loads the requested URL.
        return true;
    }
}
