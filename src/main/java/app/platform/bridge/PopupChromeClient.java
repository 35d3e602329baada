/*
 * Handles new-window requests by creating a popup WebView whose navigations are sent back to the
 * opening view through ForwardingWebViewClient.
 */
package app.platform.bridge;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PopupChromeClient extends WebChromeClient {
    public WebViewClient webViewClient;

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView popupView = new WebView(view.getContext());
        // Returning false declines the new window when no webViewClient has been set.
        if (this.webViewClient == null) {
            return false;
        }
        popupView.setWebViewClient(new ForwardingWebViewClient(this, view));
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupView);
        resultMsg.sendToTarget();
        return true;
    }
}
