/*
 * Shows the user's phone number and whether a face photo exists, based on the face count from the
 * client. When the count is positive, it fetches the face record's uid, time, source and image.
 * Tapping the face row checks camera permission, then opens the face camera screen when there is
 * no face, or FacePhotoActivity with the fetched values when there is one. Its EventBus
 * subscription, enabled through hasEventBus, refreshes the face data without a loading dialog on
 * code 15004, which FacePhotoActivity posts after a delete. On code 16003 it shows a camera
 * permission dialog that leads to the app settings.
 */
package com.fenlanor.openui.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.FaceMessageInfo;
import com.fenlanor.openui.dialog.DialogPermission;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.ui.main.UpdateFaceCameraActivity;
import com.fenlanor.openui.utils.ActivityUtils;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineMessageActivity extends BaseTitleActivity {

    private ImageView avatarImage;
    private TextView phoneText;
    private TextView permissionText;
    private TextView noFacePhotoText;
    private TextView hasFacePhotoText;
    private RelativeLayout facePhotoLayout;

    /**
     * Face count from the client. Zero or below means no face, and the fields below are then
     * cleared to empty strings.
     */
    private int faceCount;
    private String uid;
    private String updateTime;
    private String source;
    private String photoUrl;

    private static final int REQUEST_CAMERA_PERMISSION = 11;

    private void openFacePhotoPage() {
        // With no face, the camera screen opens to capture one. With a face, its details go to
        // FacePhotoActivity, which then shows them without another request.
        if (faceCount <= 0) {
            startActivity(new Intent(MineMessageActivity.this, UpdateFaceCameraActivity.class));
        } else {
            // uid stays empty while the fetch has not answered, or when it failed or returned
            // none, so a toast appears instead of the page.
            if (TextUtils.isEmpty(uid)) {
                showToast(getStringByID(R.string.getfacefail));
                return;
            }
            Intent intent = new Intent(MineMessageActivity.this, FacePhotoActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("update_time", updateTime);
            intent.putExtra("source", source);
            intent.putExtra("photo_url", photoUrl);

            startActivity(intent);
        }
    }

    @Override
    public void initData() {
        phoneText.setText(ZghlMClient.getInstance().getUserPhone());
        // true shows the loading dialog while the first fetch runs.
        refreshFaceInfo(true);
    }

    @Override
    public void initView() {
        avatarImage = (ImageView) findViewById(R.id.minemes_img);
        phoneText = (TextView) findViewById(R.id.minemes_phone);
        noFacePhotoText = (TextView) findViewById(R.id.minemes_facephoto_no);
        hasFacePhotoText = (TextView) findViewById(R.id.minemes_facephoto_has);
        permissionText = (TextView) findViewById(R.id.text_permisson);

        facePhotoLayout = (RelativeLayout) findViewById(R.id.minemes_facephoto_relat);
        // The row is made visible here whatever its state in the layout.
        facePhotoLayout.setVisibility(View.VISIBLE);
        facePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean granted = PermissionUtils.isGrantedActivity(MineMessageActivity.this, Manifest.permission.CAMERA);
                if (granted) {
                    openFacePhotoPage();
                } else {
                    // The permission explanation text is shown before the system request appears.
                    permissionText.setVisibility(View.VISIBLE);
                    ToastUtil.show(getStringByID(R.string.permission_dialog_hint_camera), 1);
                    PermissionManager.getInstance().requestCameraPermission(MineMessageActivity.this, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            openFacePhotoPage();
                        }

                        @Override
                        public void onDenied() {
                            ToastUtil.show(getStringByID(R.string.system_noifi_state_close), 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * showLoading is false for event-driven refreshes, so no dialog appears then. Both callbacks
     * use the same flag to decide whether to close it.
     */
    private void refreshFaceInfo(boolean showLoading) {
        faceCount = ZghlMClient.getInstance().getFaceNum();
        // Clearing the fields means a later tap opens the camera screen instead of passing stale
        // details.
        if (faceCount <= 0) {
            uid = "";
            updateTime = "";
            source = "";
            photoUrl = "";
            noFacePhotoText.setVisibility(View.VISIBLE);
            hasFacePhotoText.setVisibility(View.GONE);
        } else {
            hasFacePhotoText.setVisibility(View.VISIBLE);
            noFacePhotoText.setVisibility(View.GONE);

            if (showLoading) {
                LoadingDialog.show(this);
            }

            // A success changes only the fields. Which text is visible was already decided from
            // the count.
            ZghlMClient.getInstance().getFaceInfo(new ZghlStateListener() {
                @Override
                public void onError(int error, String errorMsg) {
                    if (showLoading) {
                        LoadingDialog.dismissInstance();
                    }
                    showToast(errorMsg);

                }

                @Override
                public void onSuccess(int code, String data) {

                    // The response data string is parsed into a FaceMessageInfo before any field
                    // is read.
                    FaceMessageInfo faceMessageInfo = NetDataFormat.getDataByT(FaceMessageInfo.class, data);

                    if (showLoading) {
                        LoadingDialog.dismissInstance();
                    }
                    uid = faceMessageInfo.getUid();
                    updateTime = faceMessageInfo.getUpdate_time();
                    source = faceMessageInfo.getSource();
                    photoUrl = faceMessageInfo.getFace_image();

                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CAMERA_PHOTO_REQUEST is handled; camera permission is checked again before the face
        // page opens.
        if (requestCode == PermissionManager.CAMERA_PHOTO_REQUEST) {
            boolean granted = PermissionUtils.isGrantedActivity(MineMessageActivity.this, Manifest.permission.CAMERA);
            if (granted) {
                openFacePhotoPage();
            } else {
                ToastUtil.show(getStringByID(R.string.permission_ondenied_cant_do_next));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that may still be showing if the page goes away before the fetch
        // answers.
        LoadingDialog.dismissInstance();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBean) {
        // 15004 follows a face delete. 16003 asks for the camera permission dialog. Any other code
        // is ignored.
        switch (eventBean.getCode()) {
            case 15004:
                refreshFaceInfo(false);
                break;

            case 16003:
                DialogPermission dp = new DialogPermission(MineMessageActivity.this, DialogPermission.PERMISSION_TYPE.CAMERA_PHOTO);
                dp.setListener(new DialogPermission.PermissionListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming sends the user to this app's settings through ActivityUtils.
                        ActivityUtils.openAppSettings(MineMessageActivity.this, 0);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dp.showPermissionDialog();
                break;
        }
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
        setContentView(R.layout.activity_mine_message);
        setTitleText(getString(R.string.minemessage));

    }

    @Override
    public boolean hasEventBus() {
        return true;
    }
}
