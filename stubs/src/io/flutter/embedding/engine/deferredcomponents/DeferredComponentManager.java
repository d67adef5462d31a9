// Stand-in for the Flutter embedding's DeferredComponentManager (io.flutter), which no registry serves. The project
// only holds a reference of this type.
package io.flutter.embedding.engine.deferredcomponents;

public interface DeferredComponentManager {
}
