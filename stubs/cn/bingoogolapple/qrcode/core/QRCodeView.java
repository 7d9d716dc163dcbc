// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode, the served 1.1.9 lacks
// onCameraAmbientBrightnessChanged): a plain camera preview (android.hardware.Camera on a
// SurfaceView) that hands preview frames to processData until one decodes. A success stops
// recognition; startSpot starts it again.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Runs the preview only once the camera is open and the surface exists, in whichever order those
 * happen, and scans by one-shot frame callbacks. Each frame is decoded and its brightness averaged
 * on a new thread, and the main thread then checks that scanning and the camera are still on
 * before it acts. An empty or null result asks for the next frame. The brightness callback fires
 * on the first frame and on each change after that.
 */
@SuppressWarnings("deprecation")
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SurfaceView preview;
    private final View scanRect;
    protected Delegate mDelegate;
    private Camera camera;
    private boolean surfaceReady;
    private boolean spotting;
    private Boolean dark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(4, Color.GREEN);
        scanRect = new View(context);
        scanRect.setBackground(frame);
        scanRect.setVisibility(GONE);
        int side = (int) (240 * getResources().getDisplayMetrics().density);
        addView(scanRect, new LayoutParams(side, side, Gravity.CENTER));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void showScanRect() {
        scanRect.setVisibility(VISIBLE);
    }

    public void startCamera() {
        if (camera != null) return;
        try {
            camera = Camera.open();
            if (camera == null) throw new RuntimeException("no back camera");
            camera.setDisplayOrientation(90);
            if (surfaceReady) startPreview();
        } catch (Exception e) {
            if (camera != null) camera.release();
            camera = null;
            if (mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
            if (spotting) camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            stopCamera();
            if (mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        stopSpot();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startSpot() {
        spotting = true;
        if (camera != null) camera.setOneShotPreviewCallback(this);
    }

    public void stopSpot() {
        spotting = false;
        if (camera != null) camera.setOneShotPreviewCallback(null);
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) camera.stopPreview();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!spotting || data == null) return;
        final Camera.Size size = cam.getParameters().getPreviewSize();
        new Thread(() -> {
            final boolean isDark = averageLuma(data, size.width * size.height) < 60;
            final String result = processData(data, size.width, size.height);
            main.post(() -> {
                if (!spotting || camera == null) return;
                if (mDelegate != null && (dark == null || dark != isDark)) mDelegate.onCameraAmbientBrightnessChanged(isDark);
                dark = isDark;
                if (result != null && !result.isEmpty()) {
                    stopSpot();
                    if (mDelegate != null) mDelegate.onScanQRCodeSuccess(result);
                } else {
                    camera.setOneShotPreviewCallback(this);
                }
            });
        }, "qrcode-decode").start();
    }

    private static int averageLuma(byte[] yuv, int pixels) {
        long sum = 0;
        int n = 0;
        for (int i = 0; i < Math.min(pixels, yuv.length); i += 16, n++) sum += yuv[i] & 0xff;
        return n == 0 ? 0 : (int) (sum / n);
    }

    /** Decodes one NV21 preview frame; null when it holds no code. Runs off the main thread. */
    protected abstract String processData(byte[] data, int width, int height);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
