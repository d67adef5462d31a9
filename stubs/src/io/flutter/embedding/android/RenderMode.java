// Stand-in for the Flutter embedding (io.flutter), which no registry serves: how a Flutter view would render.
package io.flutter.embedding.android;

public enum RenderMode {
    surface, texture, image
}
