// Stand-in for the Flutter embedding's FlutterLoader (io.flutter), which no registry serves. It would find and load
// the compiled Dart code; there is none here, and the project only constructs it.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
}
