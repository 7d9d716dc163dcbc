/*
 * Shows one face photo with its source and update time. The values come from the Intent, or from a
 * face-info request to the client when no uid came in. A button opens the face camera screen once
 * camera permission is present, adding cameratype 2 and the uid in edit mode. An underlined link
 * deletes the photo after confirmation, posts event code 15004 and closes the page. setRootView
 * fills uid, updateTime, source, photoUrl and isEditMode from the Intent, and initView and
 * initData read them, so it must run before both.
 */
package com.fenlanor.openui.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.FaceMessageInfo;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.TitleMessageDialog;
import com.fenlanor.openui.ui.main.UpdateFaceCameraActivity;
import com.fenlanor.openui.utils.GlideImageLoader;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class FacePhotoActivity extends BaseTitleActivity {
    private ImageView faceImageView;
    private TextView fromText;
    private TextView dateText;
    private Button commitButton;
    private TextView deleteText;

    /**
     * Id of the face record. Empty means none is known yet, which makes initData fetch it and
     * makes delete refuse to run.
     */
    private String uid;
    private String updateTime;
    private String source;
    private String photoUrl;

    /**
     * Taken from the isauthmangeedit extra. True hides the delete link and makes every camera
     * launch carry cameratype 2 and the uid.
     */
    private boolean isEditMode = false;
    private static final int REQUEST_CODE = 12;

    @Override
    public void initData() {
        // An empty uid means the caller passed no face data, so it is loaded from the client.
        // Otherwise the Intent values are shown directly and no request is made.
        if (TextUtils.isEmpty(uid)) {
            LoadingDialog.show(this);

            ZghlMClient.getInstance().getFaceInfo(new ZghlStateListener() {
                @Override
                public void onError(int error, String errorMsg) {
                    LoadingDialog.dismissInstance();
                    showToast(errorMsg);
                }

                @Override
                public void onSuccess(int code, String data) {

                    // The response data string is parsed into a FaceMessageInfo before the loading
                    // dialog is closed.
                    FaceMessageInfo faceMessageInfo = NetDataFormat.getDataByT(FaceMessageInfo.class, data);

                    LoadingDialog.dismissInstance();

                    // The fetched values are kept in the fields, so a later delete or edit-mode
                    // camera launch uses this uid.
                    uid = faceMessageInfo.getUid();
                    updateTime = faceMessageInfo.getUpdate_time();
                    source = faceMessageInfo.getSource();
                    photoUrl = faceMessageInfo.getFace_image();

                    dateText.setText(getStringByID(R.string.updatadate) + updateTime);
                    fromText.setText(getStringByID(R.string.photosource2) + source);
                    // The current user's nickname is passed along to be drawn as a watermark over
                    // the photo.
                    GlideImageLoader.loadWithWatermark(photoUrl, faceImageView, ZghlMClient.getInstance().getUserNickName());
                }
            });
        } else {
            dateText.setText(getStringByID(R.string.updatadate) + updateTime);
            fromText.setText(getStringByID(R.string.photosource2) + source);
            GlideImageLoader.loadWithWatermark(photoUrl, faceImageView, ZghlMClient.getInstance().getUserNickName());
        }
    }

    @Override
    public void initView() {
        faceImageView = (ImageView) findViewById(R.id.facephoto_img);
        fromText = (TextView) findViewById(R.id.facephoto_from);
        dateText = (TextView) findViewById(R.id.facephoto_date);
        commitButton = (Button) findViewById(R.id.facephoto_commit);
        deleteText = (TextView) findViewById(R.id.facephoto_delte);

        // setFlags replaces all paint flags with just the underline flag.
        deleteText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Edit mode must already be read from the Intent here, or the delete link stays visible.
        if (isEditMode) {
            deleteText.setVisibility(View.GONE);
        }

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With camera granted, the camera screen opens at once and this page closes.
                // Otherwise a hint toast is shown and PermissionManager asks, repeating the same
                // launch on grant.
                boolean granted = PermissionUtils.isGrantedActivity(FacePhotoActivity.this, Manifest.permission.CAMERA);
                if (granted) {
                    Intent intent = new Intent(FacePhotoActivity.this, UpdateFaceCameraActivity.class);
                    if (isEditMode) {
                        intent.putExtra("cameratype", 2);
                        intent.putExtra("uid", uid);
                    }
                    startActivity(intent);
                    // Finishing removes this page from the back stack, so leaving the camera
                    // screen does not come back here.
                    finish();
                } else {
                    ToastUtil.show(getStringByID(R.string.permission_dialog_hint_camera), 1);
                    PermissionManager.getInstance().requestCameraPermission(FacePhotoActivity.this, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(FacePhotoActivity.this, UpdateFaceCameraActivity.class);
                            if (isEditMode) {
                                intent.putExtra("cameratype", 2);
                                intent.putExtra("uid", uid);
                            }
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onDenied() {
                            ToastUtil.show(getStringByID(R.string.system_noifi_state_close), 1);
                        }
                    });
                }
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleMessageDialog dialog = new TitleMessageDialog(FacePhotoActivity.this);
                dialog.showDialog();
                dialog.setCallback(new TitleMessageDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                        // Without a uid there is nothing to delete, so only a failure toast is
                        // shown and no request is sent.
                        if (TextUtils.isEmpty(uid)) {
                            showToast(getStringByID(R.string.deletethephotosfailed));
                        } else {
                            LoadingDialog.showWithMessage(FacePhotoActivity.this, "");
                            ZghlMClient.getInstance().deleteFace(uid, new ZghlStateListener() {
                                @Override
                                public void onError(int error, String errorMsg) {
                                    LoadingDialog.dismissInstance();
                                    showToast(errorMsg);
                                }

                                @Override
                                public void onSuccess(int code, String data) {
                                    LoadingDialog.dismissInstance();
                                    showToast(getStringByID(R.string.deletesucc));
                                    // Event code 15004 tells subscribers the face photo was
                                    // deleted. MineMessageActivity answers it by refreshing its
                                    // face data without a loading dialog.
                                    EventBus.getDefault().post(new EventBusBean<String>(0, 15004, ""));
                                    finish();
                                }
                            });
                        }
                    }
                });


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CAMERA_PHOTO_REQUEST is handled. Camera permission is checked again and, if granted,
        // the camera screen opens as in the click handler.
        if (requestCode == PermissionManager.CAMERA_PHOTO_REQUEST) {
            boolean granted = PermissionUtils.isGrantedActivity(FacePhotoActivity.this, Manifest.permission.CAMERA);
            if (granted) {
                Intent intent = new Intent(FacePhotoActivity.this, UpdateFaceCameraActivity.class);
                if (isEditMode) {
                    intent.putExtra("cameratype", 2);
                    intent.putExtra("uid", uid);
                }
                startActivity(intent);
                finish();
            } else {
                // A denial at this point shows a different toast than onDenied in the click
                // handler.
                ToastUtil.show(getStringByID(R.string.permission_ondenied_cant_do_next), 1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that may still be showing if the page goes away before a request
        // answers.
        LoadingDialog.dismissInstance();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        // False is returned for every key, even after back has finished the page.
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_facephoto);
        setTitleText(this.getString(R.string.minemes_facephoto));
        // Missing extras leave null strings and edit mode false. A null or empty uid then triggers
        // the fetch in initData.
        uid = getIntent().getStringExtra("uid");
        updateTime = getIntent().getStringExtra("update_time");
        source = getIntent().getStringExtra("source");
        photoUrl = getIntent().getStringExtra("photo_url");
        isEditMode = getIntent().getBooleanExtra("isauthmangeedit", false);

    }
}
