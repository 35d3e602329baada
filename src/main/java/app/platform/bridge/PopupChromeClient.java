package app.platform.bridge;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PopupChromeClient extends WebChromeClient {
    public WebViewClient webViewClient;

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        WebView popupView = new WebView(webView.getContext());
        // Without a delegate client there is nowhere to route popup URLs, so the window request is
        // refused.
        if (this.webViewClient == null) {
            return false;
        }
        popupView.setWebViewClient(new ForwardingWebViewClient(this, webView));
        ((WebView.WebViewTransport) message.obj).setWebView(popupView);
        message.sendToTarget();
        return true;
    }
}
