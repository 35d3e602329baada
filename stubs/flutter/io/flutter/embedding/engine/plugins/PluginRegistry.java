// Stand-in for the Flutter embedding (io.flutter.embedding.engine.plugins.PluginRegistry), which
// no registry here serves.
package io.flutter.embedding.engine.plugins;

/** The plug-ins attached to one engine. */
public interface PluginRegistry {
    /** Attaches the plug-in to the engine, unless one of the same class is attached already. */
    void add(FlutterPlugin plugin);
}
