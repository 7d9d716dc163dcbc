/*
 * Shows the face-recognition service for the current room: whether it is active and until when,
 * the stored face photo, a help video, and the ways to buy or renew it. initData reads FaceConfig
 * from ZghlMClient. An expired or absent service shows the pay modes inline; an active one shows
 * the expiry date and fetches the face record. Choosing a pay mode leads through a confirm dialog
 * to createOrder, which posts the order and opens PayOrderActivity. Shared state links the steps:
 * faceConfig feeds the pay modes and the video, roomName is filled by setupPayModes for
 * showPayDialog, and faceUid comes from loadFaceInfo for delete. EventBus code 15005 starts a
 * refresh request (10002), and the 10003 reply re-runs initData.
 */
package com.fenlanor.community.service;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.fenlanor.community.R;
import com.fenlanor.community.beans.FaceOrderBean;
import com.fenlanor.community.UrlConstants;
import com.fenlanor.community.service.shoppermall.PayOrderActivity;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.FaceConfig;
import com.fenlanor.mclient.client.beans.PriceListBean;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.FaceMessageInfo;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.TitleMessageDialog;
import com.fenlanor.openui.ui.main.UpdateFaceCameraActivity;
import com.fenlanor.openui.utils.SpanUtils;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.utils.GlideImageLoader;
import com.fenlanor.openui.utils.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FacePhotoPayActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView
            expiryTime,
            addPhotoText,
            renewalText,
            facePhotoFrom,
            facePhotoDate,
            facePhotoDelete
    ;
    private ScrollView rootView;
    private LinearLayout
            orderStateInfo,
            addPhotoLayout,
            payTypeLayout,
            facePhotoInfoLayout
    ;
    private RelativeLayout videoLayout;
    private VideoView videoView;
    private ImageView
            facePhotoImg,
            videoImage
    ;
    private MediaPlayer mediaPlayer;
    private Button facePhotoCommit;
    /**
     * Expiry in milliseconds; 0 stands for both "never bought" and "already expired" once initData
     * has run.
     */
    private long expireTime;
    /**
     * Face record id, filled only by a successful loadFaceInfo; confirmDelete refuses to send a
     * delete while it is empty.
     */
    private String faceUid;
    private FaceConfig faceConfig;
    /**
     * Set by showRoomName during setupPayModes. The pay dialogs are only reachable from listeners
     * that setupPayModes installs, so it is filled before showPayDialog reads it.
     */
    private String roomName;
    /**
     * Playback offset in milliseconds saved on pause, so the next play resumes there instead of
     * restarting.
     */
    private int videoPosition;
    /**
     * Built once on the first renewal tap and reused on later taps.
     */
    private AlertDialog payTypeDialog;
    /**
     * Written only by showPayTypeDialog; initData uses a local variable of the same name for the
     * inline layout.
     */
    private boolean hasChargeModes;
    /**
     * One confirm dialog reused for every pay mode; showPayDialog replaces its text and callback
     * on each show.
     */
    TitleMessageDialog payDialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_facephoto_pay);
        setTitleText(getString(R.string.ver_face_open));
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public void initView() {
        rootView = findViewById(R.id.root_view);
        orderStateInfo = findViewById(R.id.layout_order_state_info);
        expiryTime = findViewById(R.id.tv_expiry_time);
        addPhotoText = findViewById(R.id.tv_add_photo);
        addPhotoLayout = findViewById(R.id.layout_add_photo);
        facePhotoInfoLayout = findViewById(R.id.layout_face_photo_info);
        renewalText = findViewById(R.id.tv_renewal);
        videoLayout = findViewById(R.id.layout_video);
        videoView = findViewById(R.id.video_view);
        videoImage = findViewById(R.id.img_video);
        payTypeLayout = findViewById(R.id.layout_pay_type);
        facePhotoImg = findViewById(R.id.facephoto_img);
        facePhotoFrom = findViewById(R.id.facephoto_from);
        facePhotoDate = findViewById(R.id.facephoto_date);
        facePhotoCommit = findViewById(R.id.facephoto_commit);
        facePhotoDelete = findViewById(R.id.facephoto_delte);

        addPhotoText.setOnClickListener(this);
        facePhotoCommit.setOnClickListener(this);
        facePhotoDelete.setOnClickListener(this);
        renewalText.setOnClickListener(this);
        videoImage.setOnClickListener(this);

        // Sizes the video frame to 16:9 of the screen width minus 20dp. With a width of 1080px and
        // 20dp = 60px: 1020 / 16 = 63 by integer division, times 9 gives 567px. Dividing before
        // multiplying drops the remainder.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LogUtil.e("mImgVideo size", dm.widthPixels + " " + (dm.widthPixels - DensityUtil.dp2px(20.0F)) / 16 * 9);
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.height = (dm.widthPixels - DensityUtil.dp2px(20.0F)) / 16 * 9;
        videoLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void initData() {
        faceConfig = ZghlMClient.getInstance().getFaceConfig();
        String faceVideoUrl = faceConfig.getFace_video_url();
        // An empty URL, or one not starting with "http", falls back to the built-in video address;
        // onClick applies the same rule when it plays.
        LogUtil.e("VideoView", "videoUrl " + ((TextUtils.isEmpty(faceVideoUrl) || !faceVideoUrl.startsWith("http")) ? "https://static.facevideo.example/face.mp4" : faceVideoUrl));
        // The config holds seconds. The 1000L makes the product a long, so values above about
        // 2,147,483 seconds don't overflow int arithmetic.
        expireTime = faceConfig.getExpire_time() * 1000L;
        // Folding a past expiry into 0 lets one test below cover both the expired and the
        // never-bought case.
        if (System.currentTimeMillis() > expireTime) {
            expireTime = 0;
        }
        if (expireTime == 0) {
            orderStateInfo.setVisibility(View.GONE);
            facePhotoInfoLayout.setVisibility(View.GONE);
            addPhotoLayout.setVisibility(View.GONE);
            // Fills the pay-mode rows inside the page itself, not the dialog, and hides that
            // section when the config lists no charge modes.
            boolean hasChargeModes = setupPayModes(rootView);
            if (!hasChargeModes) {
                payTypeLayout.setVisibility(View.GONE);
            }
        } else {
            orderStateInfo.setVisibility(View.VISIBLE);
            expiryTime.setText(getStringByID(R.string.end_date2) + " " + formatDate(expireTime));
            // The result of this request decides whether the add-photo prompt or the photo details
            // appear.
            loadFaceInfo();
            payTypeLayout.setVisibility(View.GONE);
        }
    }

    private void openFaceCamera() {
        // Opens the face camera with cameratype -1 and closes this page. A return from the camera
        // therefore skips this screen, and the next visit rebuilds it from fresh config.
        Activity activity = this;
        // When the camera permission is already held, the face camera opens and this page closes.
        // onGranted and the CAMERA_PHOTO_REQUEST result below repeat the same three steps.
        if (PermissionUtils.isGrantedActivity(activity, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(activity, UpdateFaceCameraActivity.class);
            intent.putExtra("cameratype", -1);
            startActivity(intent);
            activity.finish();

        } else {
            ToastUtil.show(getStringByID(R.string.permission_dialog_hint_camera), 1);
            // A denied request only shows a toast and leaves the page open. A grant that arrives
            // through onActivityResult with CAMERA_PHOTO_REQUEST is handled there.
            PermissionManager.getInstance().requestCameraPermission(FacePhotoPayActivity.this, new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(FacePhotoPayActivity.this, UpdateFaceCameraActivity.class);
                    intent.putExtra("cameratype", -1);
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

    /**
     * Uses the pattern stored in the time_type2 string resource and the device's default locale
     * and time zone.
     */
    private String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat format = new SimpleDateFormat(getStringByID(R.string.time_type2));
        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The add-photo link and the commit button both lead to the camera; the only difference is
        // which layout is visible.
        if (id == R.id.tv_add_photo) {
            openFaceCamera();
        } else if (id == R.id.tv_renewal) {
            showPayTypeDialog();
        } else if (id == R.id.facephoto_commit) {
            openFaceCamera();
        } else if (id == R.id.facephoto_delte) {
            confirmDelete();
        } else if (id == R.id.img_video) {
            // Pausing stores the position and puts the play icon and its background back over the
            // video. Playing sets the path again, seeks to the stored position and clears the
            // overlay so the video shows.
            if (videoView.isPlaying()) {
                videoView.pause();
                videoPosition = videoView.getCurrentPosition();
                videoImage.setImageDrawable(getResources().getDrawable(R.drawable.shipinbofang));
                videoImage.setBackground(getResources().getDrawable(R.drawable.face_video_bg));
            } else {
                String faceVideoUrl = faceConfig.getFace_video_url();
                videoView.setVideoPath((TextUtils.isEmpty(faceVideoUrl) || !faceVideoUrl.startsWith("http")) ? "https://static.facevideo.example/face.mp4" : faceVideoUrl);
                videoView.seekTo(videoPosition);
                videoView.start();
                videoImage.setImageDrawable(null);
                videoImage.setBackground(null);
            }
        }
    }

    /**
     * Shows a loading dialog that every outcome of getFaceInfo dismisses.
     */
    private void loadFaceInfo() {
        LoadingDialog.show(this);
        ZghlMClient.getInstance().getFaceInfo(new ZghlStateListener() {
            @Override
            public void onError(int code, String message) {
                LoadingDialog.dismissInstance();
                // Code 3001 and every other error both reveal the add-photo prompt; only errors
                // other than 3001 also show the server's message.
                if (code == 3001) {
                    addPhotoLayout.setVisibility(View.VISIBLE);
                } else {
                    addPhotoLayout.setVisibility(View.VISIBLE);
                    showToast(message);
                }
            }

            @Override
            public void onSuccess(int code, String message) {
                // Parses the response into FaceMessageInfo, keeps its uid for deletion, and fills
                // in the date, the source and the image.
                FaceMessageInfo faceMessageInfo = NetDataFormat.getDataByT(FaceMessageInfo.class, message);
                facePhotoInfoLayout.setVisibility(View.VISIBLE);
                faceUid = faceMessageInfo.getUid();
                facePhotoDate.setText(getStringByID(R.string.updatadate) + faceMessageInfo.getUpdate_time());
                facePhotoFrom.setText(getStringByID(R.string.photosource2) + faceMessageInfo.getSource());
                GlideImageLoader.loadUrlCrossFade(faceMessageInfo.getFace_image(), facePhotoImg);
                LoadingDialog.dismissInstance();
            }
        });
    }

    /**
     * Removes the stored face photo after the user confirms. On success it posts EventBus code
     * 15004 and closes the page.
     */
    private void confirmDelete() {
        TitleMessageDialog dialog = new TitleMessageDialog(this);
        dialog.showDialog();
        dialog.setCallback(new TitleMessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Covers a failed or unfinished loadFaceInfo: without a uid the request is skipped
                // and a failure toast shows instead.
                if (TextUtils.isEmpty(faceUid)) {
                    showToast(getStringByID(R.string.deletethephotosfailed));
                    return;
                }
                // Passes an empty message, so the loading dialog shows no text.
                LoadingDialog.showWithMessage(FacePhotoPayActivity.this, "");
                ZghlMClient.getInstance().deleteFace(faceUid, new ZghlStateListener() {
                    @Override
                    public void onError(int code, String message) {
                        LoadingDialog.dismissInstance();
                        showToast(message);
                    }

                    @Override
                    public void onSuccess(int code, String message) {
                        LoadingDialog.dismissInstance();
                        showToast(getStringByID(R.string.deletesucc));
                        EventBus.getDefault().post(new EventBusBean<>(0, 15004, ""));
                        // 删除成功
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Back closes the page directly. The method returns false for every key, so no key event is
     * reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//表示返回键
            finish();//结束Activity
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached when the user returns from the camera permission request. It repeats
        // openFaceCamera's granted path or explains that the step can't continue.
        if (requestCode == PermissionManager.CAMERA_PHOTO_REQUEST) {
            Activity activity = this;
            if (PermissionUtils.isGrantedActivity(activity, Manifest.permission.CAMERA)) {
                Intent intent = new Intent(activity, UpdateFaceCameraActivity.class);
                intent.putExtra("cameratype", -1);
                startActivity(intent);
                activity.finish();
            } else {
                ToastUtil.show(getStringByID(R.string.permission_ondenied_cant_do_next));
            }
        }
    }


    /**
     * Renewal entry point. The first call builds the dialog and records whether any charge mode
     * exists; later calls reopen it only when it is hidden and modes exist. Any other case,
     * including a dialog already on screen, shows the cannot-renew toast.
     */
    private void showPayTypeDialog() {
        if (payTypeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            LayoutInflater inflater = LayoutInflater.from(this);

            View view = inflater.inflate(R.layout.activity_facephoto_pay_type, null);
            // Cancelling by tapping outside keeps the cached instance, so the next tap reopens the
            // same dialog.
            payTypeDialog = builder.setView(view).create();//创建对话框
            payTypeDialog.setCanceledOnTouchOutside(true);//点击空白处可取消对话框
            //获取对话框当前的参数值
            Window window = payTypeDialog.getWindow();
            window.setContentView(R.layout.activity_main);
            // Anchors the dialog to the bottom edge at full width, like a bottom sheet.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams attributes = window.getAttributes();
            //设置宽度
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            //设置高度
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);

            // Binds the mode rows in the dialog's inflated view, which must contain the same view
            // ids as the page layout.
            hasChargeModes = setupPayModes(view);
            if (hasChargeModes) {
                payTypeDialog.show();
            } else {
                showToast(getStringByID(R.string.face_cannot_renewal));
            }
        } else if (!payTypeDialog.isShowing() && hasChargeModes) {
            try {
                payTypeDialog.show();
            } catch (Exception e) {
            }
        } else {
            showToast(getStringByID(R.string.face_cannot_renewal));
        }
    }

    /**
     * Fills up to two pay-mode rows from faceConfig's charge mode list and returns true when that
     * list is non-empty. One mode hides the second row, and two modes fill both rows. A longer
     * list sets no text but still installs both listeners and returns true. A null list or null
     * config returns false.
     */
    private boolean setupPayModes(View view) {
        RelativeLayout payLayout = view.findViewById(R.id.layout_pay);
        TextView priceDesc = view.findViewById(R.id.tv_face_price_desc);
        TextView roomInfo = view.findViewById(R.id.tv_room_info);
        TextView payBtn = view.findViewById(R.id.tv_btn);

        RelativeLayout payLayout2 = view.findViewById(R.id.layout_pay2);
        TextView priceDesc2 = view.findViewById(R.id.tv_face_price_desc2);
        TextView payBtn2 = view.findViewById(R.id.tv_btn2);
        boolean hasModes = false;
        if (faceConfig != null) {
            if (faceConfig.getCharge_mode_list() != null && faceConfig.getCharge_mode_list().size() > 0) {
                int modesSize = faceConfig.getCharge_mode_list().size();
                if (modesSize == 1) {
                    payLayout2.setVisibility(View.GONE);
                    priceDesc.setText(" " + faceConfig.getCharge_mode_list().get(0).getMode_desc());
                    payBtn.setText(faceConfig.getCharge_mode_list().get(0).getMode_name() + "");
                } else if (modesSize == 2) {
                    payLayout2.setVisibility(View.VISIBLE);
                    priceDesc.setText(faceConfig.getCharge_mode_list().get(0).getMode_desc() + "");
                    payBtn.setText(faceConfig.getCharge_mode_list().get(0).getMode_name() + "");
                    priceDesc2.setText(faceConfig.getCharge_mode_list().get(1).getMode_desc() + "");
                    payBtn2.setText(faceConfig.getCharge_mode_list().get(1).getMode_name() + "");
                }
                // The listeners read the list again at click time, so the second row's listener
                // only works when at least two modes exist.
                payLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPayDialog(faceConfig.getCharge_mode_list().get(0));
                    }
                });
                payLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPayDialog(faceConfig.getCharge_mode_list().get(1));
                    }
                });
                hasModes = true;
            }
            // Runs whenever faceConfig is non-null, even with no modes, so roomName is set for
            // later dialogs.
            showRoomName(roomInfo);
        }
        return hasModes;
    }

    /**
     * Shows the default room's name under a fixed label and keeps it for the text of
     * showPayDialog.
     */
    private void showRoomName(TextView roomInfo) {
        roomName = ZghlMClient.getInstance().getDefRoomDetailName();
        roomInfo.setText(getStringByID(R.string.face_order_room_number) + roomName);
    }

    /**
     * Shows a confirm dialog for one charge mode. The text names the room and uses the hint21 line
     * when mode_type contains "body" or the hint22 line when it contains "room". Any other type
     * leaves the message null. The callback is replaced on each call, so confirming buys the mode
     * shown last.
     */
    private void showPayDialog(final PriceListBean priceItem) {
        if (priceItem == null) {
            return;
        }
        if (payDialog == null) {
            payDialog = new TitleMessageDialog(this);
        }
        payDialog.showDialog();
        SpannableStringBuilder builder = null;
        if (priceItem.getMode_type().contains("body")) {
            builder = new SpanUtils()
                    .append(getStringByID(R.string.face_pay_dialog_hint11) + roomName + getStringByID(R.string.face_pay_dialog_hint12) + "\n")
                    .append(getStringByID(R.string.face_pay_dialog_hint21) + "\n")
                    .append(getStringByID(R.string.face_pay_dialog_hint3) + "\n")
                    .append(getStringByID(R.string.face_pay_dialog_hint4))
                    .create();
        } else if (priceItem.getMode_type().contains("room")) {
            builder = new SpanUtils()
                    .append(getStringByID(R.string.face_pay_dialog_hint11) + roomName + getStringByID(R.string.face_pay_dialog_hint12) + "\n")
                    .append(getStringByID(R.string.face_pay_dialog_hint22) + "\n")
                    .append(getStringByID(R.string.face_pay_dialog_hint3) + "\n")
                    .append(getStringByID(R.string.face_pay_dialog_hint4))
                    .create();
        }

        payDialog.setTitleMessageAndConfirm(priceItem.getMode_name(), builder, getStringByID(R.string.pay_now));
        payDialog.setCallback(new TitleMessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                createOrder(priceItem);
            }
        });
        // Left-aligns the multi-line message after its text is set.
        payDialog.messageView.setGravity(Gravity.LEFT);
    }

    /**
     * Sends the default room uid and the chosen mode uid to the face-buy URL. On success it opens
     * PayOrderActivity with the new order's ids and creation time, the mode's own price and
     * description, order_type 1 and status "1", then closes the renewal dialog if it is open.
     */
    private void createOrder(final PriceListBean priceItem) {
        LoadingDialog.show(this);
        String defRoomUid = ZghlMClient.getInstance().getDefRoomUid();
        Map<String, String> params = new HashMap<>();
        params.put("room_uid", defRoomUid);
        params.put("mode_uid", priceItem.getMode_uid() + "");
        ZghlMClient.getInstance().okGoPOST(params, UrlConstants.getFaceBuyUrl(), new ZghlStateListener() {
            @Override
            public void onError(int code, String message) {
                LoadingDialog.dismissInstance();
                showToast(message);
            }

            @Override
            public void onSuccess(int code, String message) {
                FaceOrderBean orderInfo = NetDataFormat.getDataByT(FaceOrderBean.class, message);
                Intent intent = new Intent(FacePhotoPayActivity.this, PayOrderActivity.class);
                intent.putExtra("order_type", 1);
                intent.putExtra("uid", orderInfo.getOrder_uid());
                intent.putExtra("out_trade_no", orderInfo.getOut_trade_no());
                intent.putExtra("money", priceItem.getMode_price());
                intent.putExtra("order_desc", priceItem.getMode_name() + " " + priceItem.getMode_desc());
                intent.putExtra("created_at", orderInfo.getCreated_at());
                intent.putExtra("status", "1");
                startActivity(intent);
                // The loading dialog is dismissed after the payment page has been started.
                LoadingDialog.dismissInstance();
                if (payTypeDialog != null && payTypeDialog.isShowing()) {
                    payTypeDialog.dismiss();
                }
            }
        });
    }


    /**
     * Refresh handshake. 15005 shows loading and asks for fresh data with 10002. The 10003 reply
     * carries a boolean: true re-runs initData so the expiry and layouts match the new config, and
     * false shows a manual-refresh toast. For 10003, getData must hold a Boolean, because the cast
     * unboxes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBusBean) {
        switch (eventBusBean.getCode()) {
            case 10003:
                boolean result = (boolean) eventBusBean.getData();
                if (result) {
                    initData();
                    LoadingDialog.dismissInstance();
                } else {
                    LoadingDialog.dismissInstance();
                    showToast("刷新数据失败，请手动刷新主页数据");
                }
                break;
            case 15005:
                LoadingDialog.show(this);
                EventBus.getDefault().post(new EventBusBean<String>(0, 10002, ""));
                break;
        }
    }

    /**
     * Does the same as the pause branch in onClick, so leaving the page keeps the playback
     * position and shows the play overlay for the next tap.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            videoView.pause();
            videoPosition = videoView.getCurrentPosition();
            videoImage.setImageDrawable(getResources().getDrawable(R.drawable.shipinbofang));
            videoImage.setBackground(getResources().getDrawable(R.drawable.face_video_bg));
        }
    }
}
