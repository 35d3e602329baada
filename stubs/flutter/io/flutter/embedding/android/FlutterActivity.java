// Stand-in for the Flutter embedding (io.flutter.embedding.android.FlutterActivity), which no
// registry here serves. It shows no Flutter view: it creates the engine, lets the activity
// configure it (plug-ins and channels), and detaches the plug-ins when the activity is destroyed.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import app.scanner.ScannerUtils;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private boolean frameworkHandlesBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        // The framework's SystemNavigator tells the activity over this channel whether it handles
        // back itself.
        new MethodChannel(flutterEngine.getDartExecutor(), "flutter/platform")
                .setMethodCallHandler(
                        (call, result) -> {
                            if ("SystemNavigator.setFrameworkHandlesBack".equals(call.method)) {
                                setFrameworkHandlesBack((Boolean) call.arguments);
                                result.success(null);
                            } else {
                                result.notImplemented();
                            }
                        });
        configureFlutterEngine(flutterEngine);
    }

    /** Registers the generated plug-ins; subclasses add their own channels after calling super. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        ScannerUtils.registerPlugins(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /**
     * Records whether the Dart framework handles the back gesture; without a Dart navigator, back
     * otherwise goes to the activity's default handling.
     */
    public void setFrameworkHandlesBack(boolean frameworkHandlesBack) {
        this.frameworkHandlesBack = frameworkHandlesBack;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            flutterEngine.destroy();
            flutterEngine = null;
        }
    }
}
