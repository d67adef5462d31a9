// Stand-in for the iProov SDK (com.iproov.sdk), which no registry serves: the camera orientation of a scan.
package com.iproov.sdk.cameray;

public enum Orientation {
    PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE
}
