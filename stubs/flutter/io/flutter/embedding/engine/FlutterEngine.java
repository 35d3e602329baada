// Stand-in for the Flutter embedding (io.flutter.embedding.engine.FlutterEngine), which no registry
// here serves. It runs no Dart code: it holds the plug-ins and the dart executor, the messenger
// through which the platform side and whoever plays the Dart side exchange channel messages.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Plugins plugins;

    public FlutterEngine(Context context) {
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Detaches the plug-ins; the engine is not used afterwards. */
    public void destroy() {
        plugins.removeAll();
    }

    private static final class Plugins implements PluginRegistry {
        private final FlutterPlugin.FlutterPluginBinding binding;
        private final Map<Class<?>, FlutterPlugin> attached = new LinkedHashMap<>();

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        @Override
        public void add(FlutterPlugin plugin) {
            if (attached.containsKey(plugin.getClass())) {
                return;
            }
            attached.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(binding);
        }

        void removeAll() {
            List<FlutterPlugin> list = new ArrayList<>(attached.values());
            attached.clear();
            for (FlutterPlugin plugin : list) {
                plugin.onDetachedFromEngine(binding);
            }
        }
    }
}
