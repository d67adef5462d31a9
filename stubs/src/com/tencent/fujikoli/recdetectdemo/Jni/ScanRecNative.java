// Stand-in for WeBank's native card-recognition library (com.tencent.fujikoli), which no registry serves. The native
// image engine is not rebuilt: it takes the frame and reports it as blurred (sharpness 0) with no card found.
package com.tencent.fujikoli.recdetectdemo.Jni;

public final class ScanRecNative {
    private ScanRecNative() {
    }

    public static void nativeYUV2RGB(byte[] yuv, int width, int height, int left, int top, int right, int bottom) {
    }

    public static double nativeBlurDetect() {
        return 0;
    }

    /** Writes the card's four corners into result; all zero: no card found. */
    public static void nativeBankCardDetect(int[] result, double minRatio, double maxRatio) {
        java.util.Arrays.fill(result, 0);
    }

    public static void nativeIDCardDetect(int[] result, double minRatio, double maxRatio) {
        java.util.Arrays.fill(result, 0);
    }
}
