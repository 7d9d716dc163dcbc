/*
 * Shows a live camera preview on a SurfaceView and lets the user toggle between front and back
 * cameras, marking each facing as tested once it opens. onCreate either asks for the CAMERA
 * permission or goes straight to initCameraTest. That method registers the surface callback,
 * detects cameras, marks the starting facing as tested and schedules the verdict dialog.
 * surfaceCreated opens the camera. surfaceDestroyed, onPause and onDestroy release it.
 * switchCamera releases the camera, waits 500 ms and opens the other facing; mCamera is shared by
 * all of these paths, and mIsTesting blocks overlapping switches.
 */
package com.syrator;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.util.ToastUtil;
import com.fenlanor.openui.R;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头测试（前置/后置切换）
 */
public class CameraTestActivity extends BaseTestActivity implements SurfaceHolder.Callback {
    private static final String TAG = "CameraTestActivity";
    /**
     * Request code used to recognise this activity's camera permission answer in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 100;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * The open camera, or null when none is open; surfaceCreated and the permission callback open
     * a camera only while this is null, which prevents a second Camera.open on the same device.
     */
    private Camera mCamera;
    private TextView mTextCameraInfo;
    private Button btnSwitchCamera;
    /**
     * Index passed to Camera.open; it changes only in detectCameras (front-only devices) and after
     * a successful switch.
     */
    private int mCurrentCameraId = 0; // 默认后置摄像头
    /**
     * Raw count from Camera.getNumberOfCameras, or 1 after a detection error; a value of 1 or less
     * hides the switch button and makes switchCamera refuse.
     */
    private int mTotalCameras = 1; // 总摄像头数量（默认1个）
    private boolean mIsFrontCameraTested = false; // 前置摄像头是否已测试
    private boolean mIsBackCameraTested = false; // 后置摄像头是否已测试
    /**
     * True while a delayed open is pending, so a second tap within the 500 ms window only gets a
     * toast.
     */
    private boolean mIsTesting = false; // 是否正在切换中
    private boolean mHasUserInteracted = false; // 用户是否已交互

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_camera);

        mSurfaceView = findViewById(R.id.surfaceView);
        mTextCameraInfo = findViewById(R.id.text_camera_info);
        btnSwitchCamera = findViewById(R.id.btn_switch_camera);

        // 检查摄像头权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA);
        } else {
            initCameraTest();
        }
    }

    /**
     * 检查是否已测试两个摄像头
     */
    private void checkTestCompletion() {
        // Both flags stay true once set, so every later successful switch shows the toast again.
        // Example: starting on back, the first switch to front sets the front flag, both become
        // true, and the toast appears 500 ms later.
        if (mIsFrontCameraTested && mIsBackCameraTested) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("所有摄像头测试完成！");
                }
            }, 500);
        }
    }

    /**
     * 检测摄像头数量
     */
    private void detectCameras() {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int frontCameraId = -1;
            int backCameraId = -1;

            int numCameras = Camera.getNumberOfCameras();
            LogUtil.d(TAG, "系统报告摄像头数量：" + numCameras);

            // When several cameras share a facing, the last id found wins; these ids are used only
            // to learn whether each facing exists, plus the front id on front-only devices.
            for (int cameraId = 0; cameraId < numCameras; cameraId++) {
                Camera.getCameraInfo(cameraId, cameraInfo);

                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = cameraId;
                    LogUtil.d(TAG, "检测到前置摄像头，ID: " + frontCameraId);
                } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = cameraId;
                    LogUtil.d(TAG, "检测到后置摄像头，ID: " + backCameraId);
                }
            }

            // Counts every camera, not distinct facings: two back cameras give 2, so the button
            // shows, but switchCamera then finds no front id and keeps the current camera.
            mTotalCameras = numCameras;

            boolean hasBackCamera = (backCameraId != -1);
            boolean hasFrontCamera = (frontCameraId != -1);

            if (!hasBackCamera && !hasFrontCamera) {
                LogUtil.e(TAG, "未检测到可用摄像头！");
                ToastUtil.showToast("未检测到可用摄像头");
                // After finish, initCameraTest sees isFinishing and skips the button, the tested
                // flags and the dialog.
                finish(); // 关闭测试页面
                return;
            }

            // With no back camera, the default index 0 may not be a usable facing, so the front id
            // is used instead.
            if (!hasBackCamera) {
                mCurrentCameraId = frontCameraId;
                LogUtil.d(TAG, "仅检测到前置摄像头");
            }

            LogUtil.d(TAG, "最终摄像头数量：" + mTotalCameras);
        } catch (Exception e) {
            LogUtil.e(TAG, "detectCameras error: " + e.getMessage());
            mTotalCameras = 1;
            ToastUtil.showToast("摄像头检测失败：" + e.getMessage());
        }
    }

    /**
     * 权限请求结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // An empty result array counts as a denial and closes the page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCameraTest();
                // The surface may already exist behind the permission dialog; then surfaceCreated
                // does not come for the callback just added, so the camera is opened here.
                if (!isFinishing() && mSurfaceHolder.getSurface().isValid() && mCamera == null) {
                    openAndStartPreview();
                }
            } else {
                ToastUtil.showToast("需要摄像头权限才能测试");
                finish();
            }
        }
    }

    /**
     * 计算摄像头显示旋转角度
     */
    private int getCameraDisplayOrientation() {
        // Converts the sensor orientation and the current screen rotation into the angle for
        // setDisplayOrientation, compensating for the mirrored front preview.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCurrentCameraId, info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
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
            // 前置摄像头：镜像翻转
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // 镜像翻转
        } else {
            // 后置摄像头：正常旋转
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * 获取摄像头旋转角度
     */
    private int getCameraRotation() {
        // Returns the raw sensor angle with no screen rotation applied; startPreview passes it to
        // Parameters.setRotation.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCurrentCameraId, info);
        return info.orientation;
    }

    /**
     * 获取最优预览尺寸（高度最接近者）
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }

        // Only height is compared, and the strict less-than keeps the earlier entry on ties.
        // Example: heights 480, 720 and 1080 with a target of 800 give differences 320, 80 and
        // 280, so 720 is chosen.
        Camera.Size optimalSize = sizes.get(0);
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double diff = Math.abs(size.height - height);
            if (diff < minDiff) {
                minDiff = diff;
                optimalSize = size;
            }
        }

        return optimalSize;
    }

    /**
     * 初始化摄像头测试
     */
    private void initCameraTest() {
        // The callback is added before detectCameras runs, so surfaceCreated can open
        // mCurrentCameraId as soon as the surface exists.
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(this);
        // 检测摄像头数量
        detectCameras();
        if (isFinishing()) return; // no camera: the page closes, no verdict

        // 切换摄像头按钮
        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHasUserInteracted = true;
                switchCamera();
            }
        });

        updateCameraInfoDisplay();

        LogUtil.d(TAG, "摄像头已启动，用户可以开始测试");
        // 直接标记当前摄像头为已测试
        if (isFrontCamera(mCurrentCameraId)) {
            mIsFrontCameraTested = true;
        } else {
            mIsBackCameraTested = true;
        }

        // 显示手动判定对话框
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showHintDialog(
                        "摄像头测试",
                        "请确认两个摄像头都已测试：\n" +
                        "1. 前置摄像头预览正常\n" +
                        "2. 后置摄像头预览正常\n" +
                        "3. 点击合格/不合格进行判定",
                        true,
                        CardTestActivity.class,
                        null
                );
                LogUtil.d(TAG, "判定对话框已显示");
            }
        }, 5000); // 5秒后显示
    }

    /**
     * 打开并启动预览
     */
    private void openAndStartPreview() {
        try {
            // Camera.open throws when the device is busy or unavailable; the catch leaves mCamera
            // unchanged and only logs and toasts.
            mCamera = Camera.open(mCurrentCameraId);
            if (mCamera != null) {
                startPreview(mCamera);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "openAndStartPreview error: " + e.getMessage());
            ToastUtil.showToast("摄像头打开失败：" + e.getMessage());
        }
    }

    /**
     * 释放摄像头资源
     */
    private void releaseCamera() {
        try {
            if (mCamera != null) {
                // Preview is stopped before release, and the field is nulled so later
                // surfaceCreated or permission paths will reopen.
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                LogUtil.d(TAG, "摄像头资源已释放");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "releaseCamera error: " + e.getMessage());
        }
    }

    /**
     * SurfaceHolder.Callback 实现
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.d(TAG, "surfaceCreated");
        // Skips opening if the permission callback already opened a camera for this surface.
        if (mCamera == null) {
            openAndStartPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size changes do not restart the preview; the preview size is chosen once, in
        // startPreview.
        LogUtil.d(TAG, "surfaceChanged: " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.d(TAG, "surfaceDestroyed");
        // Releasing here nulls mCamera, so the next surfaceCreated reopens mCurrentCameraId.
        releaseCamera();
    }

    /**
     * 启动预览
     */
    private void startPreview(Camera camera) {
        // mSurfaceHolder is null until initCameraTest runs.
        if (camera == null || mSurfaceHolder == null) {
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();

            // 设置预览尺寸
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null && !sizes.isEmpty()) {
                // Uses the view's current height; if the view has not been laid out yet, the
                // height is 0 and the smallest supported height wins.
                Camera.Size optimalSize = getOptimalPreviewSize(sizes,
                        mSurfaceView.getWidth(), mSurfaceView.getHeight());
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
            }

            // 设置旋转角度和显示方向
            parameters.setRotation(getCameraRotation());
            // Parameters are applied before the display orientation and the preview surface are
            // set; startPreview is called last.
            camera.setParameters(parameters);
            camera.setDisplayOrientation(getCameraDisplayOrientation());

            // 设置预览并启动
            camera.setPreviewDisplay(mSurfaceHolder);
            camera.startPreview();

            LogUtil.d(TAG, "预览启动成功");
        } catch (IOException e) {
            LogUtil.e(TAG, "startPreview error: " + e.getMessage());
            // Any failure releases the camera, leaving mCamera null so a later surfaceCreated can
            // try again.
            releaseCamera();
        } catch (Exception e) {
            LogUtil.e(TAG, "startPreview error: " + e.getMessage());
            releaseCamera();
        }
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        // Rejects taps while a delayed open from an earlier tap is still pending.
        if (mIsTesting) {
            ToastUtil.showToast("正在切换中，请稍候...");
            return;
        }
        // Checks the raw count, not whether both facings exist; the facing check follows below.
        if (mTotalCameras <= 1) {
            ToastUtil.showToast("仅有一个摄像头，无需切换");
            return;
        }

        mIsTesting = true;

        // 计算目标摄像头ID
        final int targetCameraId = findCameraId(!isFrontCamera(mCurrentCameraId));
        if (targetCameraId == -1) {
            // No camera of the other facing: keep the current one open.
            ToastUtil.showToast("打开摄像头失败");
            mIsTesting = false;
            return;
        }

        // 释放当前摄像头并延迟启动新摄像头
        releaseCamera();

        // Opens the new camera 500 ms after release; the Handler is created inside the click
        // handler and posts back to that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Camera newCamera;
                    try {
                        // An open failure becomes null, so the tested flags and mCurrentCameraId
                        // stay unchanged.
                        newCamera = Camera.open(targetCameraId);
                    } catch (RuntimeException e) {
                        LogUtil.e(TAG, "打开摄像头失败：" + e.getMessage());
                        newCamera = null;
                    }

                    if (newCamera != null) {
                        mCamera = newCamera;
                        // 标记摄像头为已测试（简化：只要成功打开就算测试通过）
                        if (isFrontCamera(targetCameraId)) {
                            mIsFrontCameraTested = true;
                            LogUtil.d(TAG, "前置摄像头已测试");
                        } else {
                            mIsBackCameraTested = true;
                            LogUtil.d(TAG, "后置摄像头已测试");
                        }
                        // Updated before startPreview because getCameraRotation and
                        // getCameraDisplayOrientation read mCurrentCameraId.
                        mCurrentCameraId = targetCameraId;
                        startPreview(mCamera);
                        updateCameraInfoDisplay();
                        ToastUtil.showToast("摄像头切换成功");
                        // 检查是否完成所有测试
                        checkTestCompletion();
                    } else {
                        ToastUtil.showToast("打开摄像头失败");
                        mIsTesting = false;
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "switchCamera error: " + e.getMessage());
                    ToastUtil.showToast("摄像头切换失败：" + e.getMessage());
                    mIsTesting = false;
                } finally {
                    // Runs on every path through the runnable, so switching is re-enabled after
                    // both success and failure.
                    mIsTesting = false;
                }
            }
        }, 500);
    }

    /**
     * 更新摄像头信息显示
     */
    private void updateCameraInfoDisplay() {
        // 显示当前摄像头信息
        boolean isFront = isFrontCamera(mCurrentCameraId);
        // Rebuilt from the current id and both flags on each call, so it must run after
        // mCurrentCameraId and the flags change.
        String info = "当前：" + (isFront
                ? "前置" : "后置") + "摄像头\n";
        info += "总摄像头数：" + mTotalCameras + "\n";
        info += "前置状态：" + (mIsFrontCameraTested ? "已测试" : "未测试") + "\n";
        info += "后置状态：" + (mIsBackCameraTested ? "已测试" : "未测试");

        if (mTextCameraInfo != null) {
            mTextCameraInfo.setText(info);
        }

        // 显示/隐藏切换按钮
        btnSwitchCamera.setVisibility(mTotalCameras > 1 ? View.VISIBLE : View.GONE);
        btnSwitchCamera.setText("切换到" + (isFront
                ? "后置" : "前置") + "摄像头");
    }

    /**
     * If getCameraInfo throws, for example for an invalid id, the camera is treated as
     * back-facing.
     */
    private boolean isFrontCamera(int cameraId) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Returns the lowest matching id, or -1 when no camera has the requested facing; the count is
     * re-read on every loop pass.
     */
    private int findCameraId(boolean front) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                return id;
            }
        }
        return -1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hands the camera back whenever the activity leaves the foreground; a later
        // surfaceCreated opens it again only while mCamera is null.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calling releaseCamera again is harmless because it does nothing once mCamera is null.
        releaseCamera();
    }
}
