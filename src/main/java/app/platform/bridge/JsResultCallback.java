package app.platform.bridge;

import android.webkit.JsResult;

import java.util.Objects;

/**
 * Completes a JavaScript dialog from a host call result: kind 0 is a confirm, and any other kind
 * is an alert.
 */
public final class JsResultCallback implements O0.l_2 {
    public final int kind;
    public final WebChromeHost owner;
    public final JsResult result;

    public JsResultCallback(WebChromeHost webChromeHost, JsResult jsResult, int kind) {
        this.kind = kind;
        this.owner = webChromeHost;
        this.result = jsResult;
    }

    @Override
    public final Object g(Object obj) {
        switch (kind) {
            case 0:
                CallResult callResult = (CallResult) obj;
                if (callResult.failed) {
                    Throwable error = callResult.error;
                    // A failed result must carry an error; a null error throws here.
                    Objects.requireNonNull(error);
                    ErrorSink.reportError(error);
                } else if (Boolean.TRUE.equals(callResult.value)) {
                    this.result.confirm();
                } else {
                    this.result.cancel();
                }
                return null;
            default:
                CallResult alertResult = (CallResult) obj;
                if (alertResult.failed) {
                    Throwable error = alertResult.error;
                    Objects.requireNonNull(error);
                    ErrorSink.reportError(error);
                } else {
                    this.result.confirm();
                }
                return null;
        }
    }
}
