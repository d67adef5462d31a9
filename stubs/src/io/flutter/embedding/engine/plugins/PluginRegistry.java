// Stand-in for the Flutter embedding (io.flutter), which no registry serves: the plugins an engine holds.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    /** Adds the plugin (once per class) and attaches it to the engine, and to the engine's activity if any. */
    void add(FlutterPlugin plugin);

    /** The plugin of that class, or null. */
    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
