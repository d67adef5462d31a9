// Stand-in for GestureLockView (com.wangnan.library), which no registry serves: a point of the 3x3 grid.
package com.wangnan.library.model;

public class Point {
    public float x;
    public float y;
    public float radius;

    public Point(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }
}
