package app.platform.bridge;

import android.net.Uri;
import android.webkit.ValueCallback;

import java.util.List;
import java.util.Objects;

public final class FileChooserCallback implements O0.l_2 {
    public final WebChromeHost owner;
    public final boolean multiple;
    public final ValueCallback callback;

    public FileChooserCallback(WebChromeHost webChromeHost, boolean multiple, ValueCallback valueCallback) {
        this.owner = webChromeHost;
        this.multiple = multiple;
        this.callback = valueCallback;
    }

    @Override
    public final Object g(Object object) {
        CallResult result = (CallResult) object;
        if (result.failed) {
            Throwable error = result.error;
            Objects.requireNonNull(error);
            ErrorSink.reportError(error);
            return null;
        }
        List files = (List) result.value;
        // A successful result must carry a list, and null throws here. An empty list gives an
        // empty array.
        Objects.requireNonNull(files);
        if (this.multiple) {
            Uri[] uriArr = new Uri[files.size()];
            for (int index = 0; index < files.size(); index++) {
                // Each entry must be a String and is parsed as a URI.
                uriArr[index] = Uri.parse((String) files.get(index));
            }
            this.callback.onReceiveValue(uriArr);
            return null;
        }
        return null;
    }
}
