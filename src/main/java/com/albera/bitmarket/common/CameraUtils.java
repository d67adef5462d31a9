/*
 * Helpers for the android.hardware.Camera API: finding a front or back camera by index, opening
 * it, and encoding a Bitmap as JPEG bytes. Also holds a string check that treats the literal text
 * "null" as empty.
 */
package com.albera.bitmarket.common;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class CameraUtils {

    /**
     * Produces the whole JPEG in memory at quality 100.
     */
    public static byte[] toJpegBytes(Bitmap photo) {
        // Convert it to byte
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compress image as JPEG at quality 100
        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Fills info with the chosen camera's data as a side effect; when null is passed, a local
     * CameraInfo is created instead. Returns the first matching index in id order, or -1 if no
     * camera faces the requested way.
     */
    public static int findCameraId(boolean isFront, Camera.CameraInfo info) {
        if (info == null) {
            info = new Camera.CameraInfo();
        }
        int numCameras = Camera.getNumberOfCameras();
        // With a single camera, index 0 is returned whatever way it faces, so a front request on a
        // back-only device still gets a camera. With no cameras the loop does not run and -1 is
        // returned.
        if (numCameras == 1) {
            // only one camera, we just take it
            Camera.getCameraInfo(0, info);
            return 0;
        } else {
            for (int id = 0; id < numCameras; id++) {
                Camera.getCameraInfo(id, info);
                if (isFront && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return id;
                } else if (!isFront && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return id;
                }
            }
            return -1;
        }
    }


    public static boolean isNullOrEmpty(String str) {
        // True for null, for "" and for the literal text "null".
        return TextUtils.isEmpty(str) || str.equals("null");
    }

    public static Camera openCamera(boolean useFrontCamera,
                                    Camera.CameraInfo info) {
        int frontCamIndex = findCameraId(useFrontCamera, info);
        // Returns null both when no camera matches and when Camera.open throws, for example
        // because the camera is already in use.
        if (frontCamIndex >= 0) {
            try {
                return Camera.open(frontCamIndex);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }


}
