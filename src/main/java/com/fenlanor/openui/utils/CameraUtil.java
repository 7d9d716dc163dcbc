/*
 * Helps a camera screen choose a preview size, set the preview's display rotation and turn a taken
 * picture upright. The rotation methods read the sensor facts of cameraId from
 * Camera.getCameraInfo. The class holds no state, so one shared instance serves all callers.
 */
package com.fenlanor.openui.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Sizes and rotation for the face camera.
 */
public class CameraUtil {
    private static final CameraUtil INSTANCE = new CameraUtil();

    public static CameraUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The size whose width is nearest to width.
     */
    public Camera.Size getBestSize(List<Camera.Size> sizes, int width) {
        // An empty list throws here. On a tie the earlier size wins, because the test is strict.
        // For widths 1920, 1280 and 640 and a wanted width of 1000, 1280 wins, as it is 280 away
        // against 360.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - width) < Math.abs(best.width - width)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Turns the preview so it stands upright on the screen as the activity is turned.
     */
    public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored, so its angle is turned the other way. Sensor
            // 270 at display rotation 90 gives (360 - 0) % 360 = 0. The back camera with sensor 90
            // at rotation 0 gives 90.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * The taken picture turned upright for a portrait screen; a front-camera picture is also
     * mirrored, as its preview was.
     */
    public Bitmap rotateBitmap(int cameraId, Bitmap bitmap) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The mirror is applied after the rotation, so it flips the already upright picture
            // left to right.
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
