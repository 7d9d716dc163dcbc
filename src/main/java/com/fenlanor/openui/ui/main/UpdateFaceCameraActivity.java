/*
 * Runs a full-screen camera screen that previews, takes one photo, allows retakes, then uploads
 * the photo and sends the result on according to the cameratype intent extra. setRootView reads
 * the extras and, for own-face types 0 and -1, already opens the next camera. The preview starts
 * only after initView has set the SurfaceHolder, when the surface callbacks or onResume run. state
 * moves from 1 to 2 when a picture is taken and back to 1 on retake. The camera is released on
 * pause or surface loss and reopened on resume. Submitting scales the photo to at most 640 px
 * wide, compresses and uploads it, then registers it or returns the URL through EventBus.
 */
package com.fenlanor.openui.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.QiNiuToken;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.ImageUploader;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.beans.AuthManageBean;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.TakeFaceDialog;
import com.fenlanor.openui.ui.mine.FacePhotoActivity;
import com.fenlanor.openui.utils.BitmapUtil;
import com.fenlanor.openui.utils.CameraUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class UpdateFaceCameraActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;       //SurfaceHolder类负责监视surface的变化，当surface流改变时，对surface视图进行处理和改变。
    private LinearLayout surfaceLayout;
    private ImageView faceImage;               //显示人脸(拍摄后)
    private ImageView previewImage;            //显示拍摄预览(拍摄前)
    private TextView cameraTipText;                //左边文字，如取消(拍摄中)和重拍（拍摄后）
    private TextView submitText;                //右边文字，提交（拍摄后）
    private ImageView cameraButton;             //拍摄按钮
    private ImageView switchImage;             //切换摄像头按钮
    private Camera camera;
    /**
     * Set true once startPreview succeeds and false when a captured picture stops the preview.
     */
    private boolean previewing = false;

    private int cameraId = 0;                    //0后摄像头,1前摄像头
    private int cameraType = 0;                    //-1、0注册人脸,1只回传图片地址,2注册家人的人脸
    /**
     * Rotated capture from the last picture; retake and onDestroy recycle it, and submitFace reads
     * it.
     */
    private Bitmap photo = null;
    /**
     * From the "uid" extra; only registerMyFamilyFace passes it on to the client.
     */
    private String uid;

    private int state = 1;                        //拍摄前1，拍摄后2
    /*打开相机*/
    private Camera openCamera(int cameraID){
        Camera tempCamera = null;
        try {
            // Any exception from Camera.open is swallowed and null is returned; a later
            // startCameraPreview with that null ends in its catch block.
            tempCamera = Camera.open(cameraID);    //打开指定的摄像头，失败时返回null
        } catch (Exception e) {
        }
        return tempCamera;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;           //设置此activity界面按下back键时仍只在此activity界面
    }
    private void releaseCamera(){
        if (camera != null)
        {
            // Clearing the callback and stopping the preview before release, then nulling the
            // field, lets onResume and switchCamera see that a fresh open is needed.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /*向服务器上传后注册人脸*/
    private void registerMyFace(String url){
        ZghlMClient.getInstance().registerMyFace(url, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                LoadingDialog.dismissInstance();
                showToast("" + msg);
            }

            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismissInstance();
                EventBusBean event = new EventBusBean(0, 15004, "");
                EventBus.getDefault().post(event);
                showToast(getStringByID(R.string.commit_success));
                Intent intent = new Intent(UpdateFaceCameraActivity.this, FacePhotoActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /*按比例缩放图片*/
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        // The width is fitted to newWidth keeping the aspect ratio, with the height truncated;
        // e.g. 1280x960 at 640 gives scale 0.5 and 640x480. A bitmap no wider than newWidth is
        // returned as the same object, unscaled.
        int height = origin.getHeight();
        int width = origin.getWidth();
        if(width <= newWidth){
            return origin;
        }
        float scaleWidth = ((float) newWidth) / width;
        int newHeight = (int) (height * scaleWidth);

        Bitmap newBM = Bitmap.createScaledBitmap(origin, newWidth, newHeight, false);
        return newBM;
    }

    private void configureCamera(Camera camera) {
        // Continuous picture focus is set only if the device lists it among its supported focus
        // modes.
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        // Preview and picture sizes are each chosen by CameraUtil.getBestSize from the supported
        // lists; setParameters runs after each one, so a rejected size throws into the caller's
        // catch.
        Camera.Size previewSize = CameraUtil.getInstance().getBestSize(previewSizes, 1000);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);

        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        Camera.Size pictureSize = CameraUtil.getInstance().getBestSize(pictureSizes, 1000);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(parameters);
    }

    private void startCameraPreview(Camera camera, SurfaceHolder holder) {
        // Any failure, including a null camera after a failed open, posts an event with code 16003
        // and closes the screen.
        try {
            configureCamera(camera); // 配置相机参数
            camera.setPreviewDisplay(holder);
            CameraUtil.getInstance().setCameraDisplayOrientation(this, cameraId, camera); // 设置预览旋转角度
            camera.startPreview();
            previewing = true; // 标记预览状态
        } catch (Exception e) {
            EventBusBean event = new EventBusBean(0, 16003, "");
            EventBus.getDefault().post(event);
            finish();
        }
    }


    private void takePicture() {
        // 相机未打开时先打开
        if (camera == null) {
            // Reopens the camera when onPause or surfaceDestroyed has released it.
            camera = openCamera(cameraId);
        }

        // 触发拍照
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // 禁用当前预览
                camera.stopPreview();
                previewing = false; // 重置预览状态

                // 解码图片
                Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                photo = null; // 清除旧的 Bitmap
                // rotateBitmap turns the decoded JPEG according to cameraId, and this upright
                // image is what is shown and later uploaded.
                photo = CameraUtil.getInstance().rotateBitmap(cameraId, picture);   //获得旋转校正后的原始图片

                // 更新 UI
                faceImage.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
                faceImage.setImageBitmap(photo);

                // 更新拍照状态
                state = 2;
                cameraButton.setVisibility(View.INVISIBLE); // 隐藏拍摄按钮
                submitText.setVisibility(View.VISIBLE);     // 显示提交按钮
                switchImage.setVisibility(View.GONE);       // 隐藏摄像头切换按钮
                cameraTipText.setText(getStringByID(R.string.minemes_getphoto_retake)); // 更新提示文本

                // 拍照结束不需要重新开启预览，因为预览已暂停
            }
        });
    }

    @Override
    public void initData() {
        // The TakeFaceDialog is shown each time initData runs.
        TakeFaceDialog takeFaceDialog = new TakeFaceDialog(this);
        takeFaceDialog.showDialog();
    }

    @Override
    public void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceLayout = (LinearLayout) findViewById(R.id.surfaceview_lin);
        cameraTipText = (TextView) findViewById(R.id.camera_tv1);
        cameraTipText.setOnClickListener((View.OnClickListener) this);
        cameraButton = (ImageView) findViewById(R.id.img_camera);
        cameraButton.setOnClickListener((View.OnClickListener) this);
        faceImage = (ImageView) findViewById(R.id.img_face);
        previewImage = (ImageView) findViewById(R.id.img);
        switchImage= (ImageView) findViewById(R.id.camera_img2);
        submitText = (TextView) findViewById(R.id.camera_tv2);
        submitText.setOnClickListener((View.OnClickListener) this);

        // The switch button is shown only for positive types; for 0 and -1 setRootView has already
        // picked the camera.
        if(cameraType>0){
            switchImage.setVisibility(View.VISIBLE);
            switchImage.setOnClickListener((View.OnClickListener) this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_img2) {                    //切换摄像头时重新打开预览，使选择的摄像头生效
            switchCamera();
        } else if (id == R.id.camera_tv1) {               //取消或者重拍
            // In state 1 the left text acts as cancel and closes the screen; in state 2 it acts as
            // retake.
            if(state==1){
                finish();
            }else if(state==2){
                // Retake recycles the captured bitmap, restores the pre-capture controls,
                // re-enables the shutter and restarts the preview on the camera that is still
                // open.
                if (!photo.isRecycled()) {
                    photo.recycle();
                }
                state = 1;
                cameraButton.setVisibility(View.VISIBLE);
                cameraButton.setEnabled(true);
                submitText.setVisibility(View.GONE);
                if (cameraType > 0) {
                    switchImage.setVisibility(View.VISIBLE);
                    switchImage.setOnClickListener(this);
                }
                cameraTipText.setText(getStringByID(R.string.cancel));
                faceImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                camera.startPreview();
            }
        } else if (id == R.id.img_camera) {               //拍摄
            takePicture();
            // The shutter is disabled right away so a second tap cannot call takePicture again
            // before a retake re-enables it.
            cameraButton.setEnabled(false);
        } else if (id == R.id.camera_tv2) {               //提交
            // The loading dialog stays up until one of the upload or registration callbacks
            // dismisses it.
            LoadingDialog.show(UpdateFaceCameraActivity.this);
            submitFace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the bitmap is freed here; the camera has already been released in onPause.
        if (photo != null && !photo.isRecycled()) {
            photo.recycle();
            photo = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera here leaves camera null, which is what makes onResume reopen it.
        releaseCamera(); // 释放相机资源
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For types 0 and -1, setRootView has already opened a camera, so the first resume skips
        // this block and surfaceCreated starts the preview.
        if (camera == null) {
            camera = openCamera(cameraId); // 打开相机
            if (surfaceHolder != null) {
                startCameraPreview(camera, surfaceHolder); // 开始预览
            }
        }
    }


    /*提交头像到七牛*/
    public void submitFace(){
        // processBitmap works on the already rotated photo, then scaleBitmap caps the width at 640
        // px; e.g. a 1080x1440 capture becomes 640x853.
        Bitmap bitmap = BitmapUtil.processBitmap(photo,true);                       //已完成旋转矫正
        bitmap = UpdateFaceCameraActivity.scaleBitmap(bitmap,640);             //按比例缩放图片
        ImageUploader.getInstance().compressBitmap(bitmap,new ImageUploader.CompressCallback(){

            @Override
            public void onResult(boolean isSuccess, String localFilePath, Throwable e)
            {
                // A compression failure ends the flow here with a toast, and nothing is uploaded.
                if (!isSuccess)
                {
                    LoadingDialog.dismissInstance();
                    showToast(getStringByID(R.string.minemes_getphoto_fail));
                    return;
                }
                ImageUploader.getInstance().uploadFile(localFilePath, new ImageUploader.TokenCallback() {
                    @Override
                    public void onUploaded(String url) {
                        // The uploaded URL is routed by cameraType: -1 and 0 register the user's
                        // own face, 1 only hands the URL back, and 2 registers a family member's
                        // face under uid; no other value has a branch.
                        if (cameraType == -1){
                            registerMyFace(url);
                        }else if (cameraType == 0){
                            registerMyFace(url);
                        }else if (cameraType == 1) {
                            notifyCommitSuccess(url);
                        }else if(cameraType==2){
                            registerMyFamilyFace(url);
                        }
                    }
                    @Override
                    public void onUploadFailed(String msg)
                    {
                        // This failure path switches to the UI thread before it dismisses the
                        // dialog and shows the toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissInstance();
                                showToast(getStringByID(R.string.commit_fail));
                            }
                        });
                    }
                    @Override
                    public void onTokenFailed(int code, String msg)
                    {
                        LoadingDialog.dismissInstance();
                        showToast(getStringByID(R.string.commit_fail));
                    }
                    @Override
                    public void onToken(QiNiuToken token)
                    {
                    }
                });
            }
        });
    }

    /*向服务器上传后注册家人人脸*/
    public void registerMyFamilyFace(String url){
        // uid comes from the intent extra read in setRootView.
        ZghlMClient.getInstance().registerMyFamilyFace(uid, url, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                LoadingDialog.dismissInstance();
                showToast("" + msg);
            }

            @Override
            public void onSuccess(int code, String data) {
                // The reply is parsed into a FaceBean and sent with code 16002, followed by a
                // 16001 event with no payload, before the screen closes.
                AuthManageBean.ListBean.FaceBean faceBean = NetDataFormat.getDataByT(AuthManageBean.ListBean.FaceBean.class, data);
                LoadingDialog.dismissInstance();
                EventBusBean event = new EventBusBean(0, 16002, faceBean);
                EventBus.getDefault().post(event);
                EventBusBean event2 = new EventBusBean(0, 16001, "");
                EventBus.getDefault().post(event2);
                finish();
            }
        });
    }

    @Override
    public void setRootView() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_updateface_camera);

        // Extras are read here, before initView uses cameraType to decide whether to show the
        // switch button.
        cameraType = getIntent().getIntExtra("cameratype",0);
        uid = getIntent().getStringExtra("uid");
        //注册自己的人脸时切换到下一个摄像头
        if(cameraType==0||cameraType==-1){
            // With cameraId starting at 0 and two cameras, this opens camera 1; surfaceHolder is
            // still null at this point, so no preview starts yet.
            switchCamera();
        }

    }

    /*Surface尺寸改变时调用*/
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Any running preview is stopped so that startCameraPreview can reapply the sizes and
        // rotation for the changed surface.
        if (camera != null) {
            camera.stopPreview();
        }
        startCameraPreview(camera, holder);
    }

    /*Surface创建时调用*/
    public void surfaceCreated(SurfaceHolder holder) {
        // If no camera is open at this point, startCameraPreview's catch closes the screen.
        startCameraPreview(camera, holder);
    }

    /*Surface销毁时调用*/
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface releases the camera; onResume reopens it because camera is then null.
        releaseCamera();
    }


    public void switchCamera() {
        releaseCamera();
        // 切换摄像头ID（例如从后置到前置或反之）
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        camera = openCamera(cameraId); // 使用新的摄像头ID打开相机
        if (surfaceHolder != null) {
            startCameraPreview(camera, surfaceHolder); // 开始新的预览
        }
    }

    public void notifyCommitSuccess(String url){
        // Code 16002 is also posted by registerMyFamilyFace with a FaceBean payload, so a receiver
        // of this code gets either a URL string or a FaceBean.
        EventBusBean eventBus = new EventBusBean(0, 16002,url);
        EventBus.getDefault().post(eventBus);
        showToast(getStringByID(R.string.commit_success));
        finish();
    }
}
