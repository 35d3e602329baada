package io.flutter.plugins;

import app.bridge.ScannerBridgePlugin;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plug-ins with the engine, as the Flutter tool generates it for an app;
 * {@code ScannerUtils.registerPlugins} calls it.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new ScannerBridgePlugin());
    }
}
