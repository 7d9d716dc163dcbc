/*
 * Shows which system permissions and settings the app holds, one row each with a status label, and
 * lets the user act on each row. refreshPermissionStates paints every label blue with the open
 * string or gray with the close string; it runs from initView and again from onResume, so leaving
 * a system settings page repaints the screen. A row tap either asks PermissionManager for a
 * runtime permission, whose callback repaints the label or shows permissionDialog on denial, or
 * opens a settings page, posts a notification, or adds an overlay view. The three link texts reuse
 * the same permissionDialog through showPermissionDialog, which replaces the listeners initData
 * installed.
 */
package com.fenlanor.openui.ui.mine;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.dialog.ConfirmDialog2;
import com.fenlanor.openui.dialog.NoticeDialog;
import com.fenlanor.openui.utils.ActivityUtils;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.ToastUtil;

public class SettingSystemActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Tag for the LogUtil call that reports every activity result.
     */
    private static final String TAG = "SettingSystemActivity";

    /**
     *	通知
     */
    private RelativeLayout notificationLayout;
    /**
     * Each *StateText label has two looks: blue with the open string or gray with the close
     * string. refreshPermissionStates, the request callbacks in onClick and onActivityResult write
     * them.
     */
    private TextView notificationStateText;
    /**
     * 联系人
     */
    private RelativeLayout contactsLayout;
    private TextView contactsStateText;
    /**
     * 相册
     */
    private RelativeLayout albumLayout;
    private TextView albumStateText;
    /**
     * 相机
     */
    private RelativeLayout cameraLayout;
    private TextView cameraStateText;
    /**
     * 麦克风
     */
    private RelativeLayout microphoneLayout;
    private TextView microphoneStateText;
    /**
     * 位置
     */
    private RelativeLayout locationLayout;
    private TextView locationStateText;
    /**
     * 自启动
     */
    private RelativeLayout autostartLayout;
    private TextView autostartStateText;
    /**
     * 电池
     */
    private RelativeLayout energyStrategyLayout;
    private TextView energyStrategyStateText;
    /**
     * 锁屏显示
     */
    private RelativeLayout lockScreenLayout;
    private TextView lockScreenStateText;
    /**
     * 后台弹出界面
     */
    private RelativeLayout backgroundPopupLayout;
    private TextView backgroundPopupStateText;
    /**
     * 悬浮窗
     */
    private RelativeLayout floatingWindowLayout;
    private TextView floatingWindowStateText;

    /**
     * The three link texts open an explanation dialog through showPermissionDialog instead of
     * going to a settings page.
     */
    private TextView energyStrategyLink;
    private TextView floatingWindowLink;
    private TextView backgroundPopupLink;

    /**
     * 提示对话框
     */
    private NoticeDialog permissionDialog;
    /**
     * 提示对话框
     */
    private ConfirmDialog2 hintDialog;

    private Handler handler;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_settingsystem);
        // The running API level is appended to the title, e.g. on API 33 the title ends with
        // "(33)".
        setTitleText(getStringByID(R.string.system_permission) + "(" + Build.VERSION.SDK_INT + ")");
        // Opens the app's settings page with request code 100. onActivityResult does nothing for
        // that code, so any change made there shows up through the refresh in onResume.
        setRightTextColorAndClick(getStringByID(R.string.setting), R.color.red, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 系统设置
                ActivityUtils.openAppSettings(SettingSystemActivity.this, 100);
            }
        });
    }

    @Override
    public void initView() {

        // Each row layout is paired with its state label. Rows and links all share this activity's
        // onClick, which tells them apart by view id.
        notificationLayout = findViewById(R.id.layout_notifi);
        notificationStateText = findViewById(R.id.text_notifi);

        contactsLayout = findViewById(R.id.layout_contacts);
        contactsStateText = findViewById(R.id.text_contacts);

        albumLayout = findViewById(R.id.layout_album);
        albumStateText = findViewById(R.id.text_album);

        cameraLayout = findViewById(R.id.layout_camera);
        cameraStateText = findViewById(R.id.text_camera);

        microphoneLayout = findViewById(R.id.layout_microphone);
        microphoneStateText = findViewById(R.id.text_microphone);

        locationLayout = findViewById(R.id.layout_location);
        locationStateText = findViewById(R.id.text_location);

        autostartLayout = findViewById(R.id.layout_autostart);
        autostartStateText = findViewById(R.id.text_autostart);

        energyStrategyLayout = findViewById(R.id.layout_energy_strategy);
        energyStrategyStateText = findViewById(R.id.text_energy_strategy);

        lockScreenLayout = findViewById(R.id.layout_lock_screen);
        lockScreenStateText = findViewById(R.id.text_lock_screen);

        backgroundPopupLayout = findViewById(R.id.layout_background_popup);
        backgroundPopupStateText = findViewById(R.id.text_background_popup);

        floatingWindowLayout = findViewById(R.id.layout_floating_window);
        floatingWindowStateText = findViewById(R.id.text_floating_window);

        energyStrategyLink = findViewById(R.id.tv_energy_strategy);
        floatingWindowLink = findViewById(R.id.tv_floating_window);
        backgroundPopupLink = findViewById(R.id.tv_background_popup);

        energyStrategyLink.setOnClickListener(this);
        floatingWindowLink.setOnClickListener(this);
        backgroundPopupLink.setOnClickListener(this);

        notificationLayout.setOnClickListener(this);
        contactsLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        microphoneLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        autostartLayout.setOnClickListener(this);
        energyStrategyLayout.setOnClickListener(this);
        lockScreenLayout.setOnClickListener(this);
        backgroundPopupLayout.setOnClickListener(this);
        floatingWindowLayout.setOnClickListener(this);

        // Paints the labels as soon as the views are bound. onResume paints them again each time
        // the screen comes back to the foreground.
        refreshPermissionStates();
    }

    @Override
    public void initData() {
        // The null check keeps a single dialog instance if initData runs again. The onClick
        // callbacks and showPermissionDialog assume this instance exists.
        if(permissionDialog == null){
            permissionDialog = new NoticeDialog(this);
        }
        // Default confirm action after a denied request is to send the user to the app settings
        // page, using request code 100.
        permissionDialog.setOnConfirmListener(new NoticeDialog.OnConfirmListener(){
            @Override
            public void onConfirm() {
                permissionDialog.dismiss();
                // 应用权限，系统设置
                ActivityUtils.openAppSettings(SettingSystemActivity.this, 100);
            }
        });
        // Default cancel closes the whole screen, not just the dialog. After showPermissionDialog
        // has run, its listeners replace these and cancel only dismisses.
        permissionDialog.setOnCancelListener(new NoticeDialog.OnCancelListener(){
            @Override
            public void onCancel() {
                permissionDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called, so the base class's key handling is bypassed. Back finishes the
        // screen directly, and false is returned for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Reads every permission or setting fresh on each call and overwrites all labels except the
     * background-popup one. This makes it cheap to call again after any external change.
     */
    public void refreshPermissionStates() {

        // 通知
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            notificationStateText.setBackgroundResource(R.drawable.setting_blue);
            notificationStateText.setText(getStringByID(R.string.system_noifi_state_open));
        } else {
            notificationStateText.setBackgroundResource(R.drawable.setting_gray);
            notificationStateText.setText(getStringByID(R.string.system_noifi_state_close));
        }

        // 联系人
        if (PermissionUtils.isGrantedActivity(this, Manifest.permission.WRITE_CONTACTS)) {
            contactsStateText.setBackgroundResource(R.drawable.setting_blue);
            contactsStateText.setText(getStringByID(R.string.system_noifi_state_open));
        } else {
            contactsStateText.setBackgroundResource(R.drawable.setting_gray);
            contactsStateText.setText(getStringByID(R.string.system_noifi_state_close));
        }

        // 相册
        if (hasAlbumPermission()) {
            albumStateText.setBackgroundResource(R.drawable.setting_blue);
            albumStateText.setText(getStringByID(R.string.system_noifi_state_open));
        } else {
            albumStateText.setBackgroundResource(R.drawable.setting_gray);
            albumStateText.setText(getStringByID(R.string.system_noifi_state_close));
        }

        // 相机
        if (PermissionUtils.isGrantedActivity(this, Manifest.permission.CAMERA)) {
            cameraStateText.setBackgroundResource(R.drawable.setting_blue);
            cameraStateText.setText(getStringByID(R.string.system_noifi_state_open));
        } else {
            cameraStateText.setBackgroundResource(R.drawable.setting_gray);
            cameraStateText.setText(getStringByID(R.string.system_noifi_state_close));
        }

        // 麦克风
        if (PermissionUtils.isGrantedActivity(this, Manifest.permission.RECORD_AUDIO)) {
            microphoneStateText.setBackgroundResource(R.drawable.setting_blue);
            microphoneStateText.setText(getStringByID(R.string.system_noifi_state_open));
        } else {
            microphoneStateText.setBackgroundResource(R.drawable.setting_gray);
            microphoneStateText.setText(getStringByID(R.string.system_noifi_state_close));
        }

        // 位置
        if (PermissionUtils.isGrantedActivity(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationStateText.setBackgroundResource(R.drawable.setting_blue);
            locationStateText.setText(getStringByID(R.string.system_noifi_state_open));
        } else {
            locationStateText.setBackgroundResource(R.drawable.setting_gray);
            locationStateText.setText(getStringByID(R.string.system_noifi_state_close));
        }

        // 自启动
        if (PermissionUtils.isGrantedActivity(this, Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
            autostartStateText.setBackgroundResource(R.drawable.setting_blue);
            autostartStateText.setText(getStringByID(R.string.system_noifi_state_open));
        } else {
            autostartStateText.setBackgroundResource(R.drawable.setting_gray);
            autostartStateText.setText(getStringByID(R.string.system_noifi_state_close));
        }

        // 锁屏显示
        if (PermissionUtils.isGrantedActivity(this, Manifest.permission.WAKE_LOCK)) {
            lockScreenStateText.setBackgroundResource(R.drawable.setting_blue);
            lockScreenStateText.setText(getStringByID(R.string.system_noifi_state_open));
        } else {
            lockScreenStateText.setBackgroundResource(R.drawable.setting_gray);
            lockScreenStateText.setText(getStringByID(R.string.system_noifi_state_close));
        }

        // 电池（能耗策略）
        if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.M) {
            if (isBatteryOptimizationIgnored()) {
                energyStrategyStateText.setBackgroundResource(R.drawable.setting_blue);
                energyStrategyStateText.setText(getStringByID(R.string.system_noifi_state_open));
            } else {
                energyStrategyStateText.setBackgroundResource(R.drawable.setting_gray);
                energyStrategyStateText.setText(getStringByID(R.string.system_noifi_state_close));
            }
        } else {
            energyStrategyStateText.setBackgroundResource(R.drawable.setting_blue);
            energyStrategyStateText.setText(getStringByID(R.string.system_noifi_state_open));
        }

        // 悬浮窗（显示修改系统显示，权限）
        if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                floatingWindowStateText.setBackgroundResource(R.drawable.setting_blue);
                floatingWindowStateText.setText(getStringByID(R.string.system_noifi_state_open));
            } else {
                floatingWindowStateText.setBackgroundResource(R.drawable.setting_gray);
                floatingWindowStateText.setText(getStringByID(R.string.system_noifi_state_close));
            }
        } else {
            floatingWindowStateText.setBackgroundResource(R.drawable.setting_blue);
            floatingWindowStateText.setText(getStringByID(R.string.system_noifi_state_open));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // This refresh is what updates rows after returning from pages started with codes 100 and
        // 123, because onActivityResult only handles the overlay code.
        refreshPermissionStates();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Row ids lead to a request or a settings page, and the tv_* link
        // ids lead to the explanation dialog.
        int id = v.getId();
        if (id == R.id.layout_notifi) {
            // 通知
            ActivityUtils.openNotificationSettings(this);

        } else if (id == R.id.layout_contacts) {
            // 联系人
            ToastUtil.show(getStringByID(R.string.contacts) + "\n" + getStringByID(R.string.permission_dialog_hint_localphone), 1);
            // A grant only turns this one label blue. A denial shows permissionDialog titled with
            // the close string, and its confirm leads wherever the current listeners point.
            PermissionManager.getInstance().requestContactsPermission(this, new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    contactsStateText.setBackgroundResource(R.drawable.setting_blue);
                    contactsStateText.setText(getStringByID(R.string.system_noifi_state_open));
                }

                @Override
                public void onDenied() {
                    permissionDialog.setTitleAndShow(getStringByID(R.string.system_noifi_state_close));
                }
            });

        } else if (id == R.id.layout_album) {
            // 相册
            ToastUtil.show(getStringByID(R.string.permission_dialog_title_storage), 1);

            // TIRAMISU is API 33, the same threshold hasAlbumPermission uses. The permission
            // requested therefore matches the one later checked, e.g. READ_MEDIA_IMAGES on 33 and
            // READ_EXTERNAL_STORAGE on 32.
            if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.TIRAMISU) {
                PermissionManager.getInstance().requestMediaImagesPermission(this, new PermissionManager.PermissionCallback() {

                    @Override
                    public void onGranted() {
                        albumStateText.setBackgroundResource(R.drawable.setting_blue);
                        albumStateText.setText(getStringByID(R.string.system_noifi_state_open));
                    }

                    @Override
                    public void onDenied() {
                        permissionDialog.setTitleAndShow(getStringByID(R.string.system_noifi_state_close));
                    }
                });
            } else {
                PermissionManager.getInstance().requestStoragePermissions(this, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        albumStateText.setBackgroundResource(R.drawable.setting_blue);
                        albumStateText.setText(getStringByID(R.string.system_noifi_state_open));
                    }

                    @Override
                    public void onDenied() {
                        permissionDialog.setTitleAndShow(getStringByID(R.string.system_noifi_state_close));
                    }
                });
            }

        } else if (id == R.id.layout_camera) {
            // 相机
            ToastUtil.show(getStringByID(R.string.permission_dialog_hint_camera), 1);
            // 打开相机
            PermissionManager.getInstance().requestCameraPermission(this, new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    cameraStateText.setBackgroundResource(R.drawable.setting_blue);
                    cameraStateText.setText(getStringByID(R.string.system_noifi_state_open));
                }

                @Override
                public void onDenied() {
                    permissionDialog.setTitleAndShow(getStringByID(R.string.system_noifi_state_close));
                }
            });


        } else if (id == R.id.layout_microphone) {
            // 麦克风
            ToastUtil.show(getStringByID(R.string.microphone_explain), 1);

            // 打开录音
            PermissionManager.getInstance().requestRecordAudioPermission(this, new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    microphoneStateText.setBackgroundResource(R.drawable.setting_blue);
                    microphoneStateText.setText(getStringByID(R.string.system_noifi_state_open));
                }

                @Override
                public void onDenied() {
                    permissionDialog.setTitleAndShow(getStringByID(R.string.system_noifi_state_close));
                }
            });

        } else if (id == R.id.layout_location) {
            // 位置
            ToastUtil.show(getStringByID(R.string.location_explain), 1);
            PermissionManager.getInstance().requestLocationPermission(this, new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    locationStateText.setBackgroundResource(R.drawable.setting_blue);
                    locationStateText.setText(getStringByID(R.string.system_noifi_state_open));
                }

                @Override
                public void onDenied() {
                    permissionDialog.setTitleAndShow(getStringByID(R.string.system_noifi_state_close));
                }
            });

        } else if (id == R.id.layout_autostart) {
            // 自启动
            ToastUtil.show(getStringByID(R.string.autostart_explain), 1);
            PermissionManager.getInstance().requestBootCompletedPermission(this, new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    autostartStateText.setBackgroundResource(R.drawable.setting_blue);
                    autostartStateText.setText(getStringByID(R.string.system_noifi_state_open));
                }

                @Override
                public void onDenied() {
                    permissionDialog.setTitleAndShow(getStringByID(R.string.system_noifi_state_close));
                }
            });

        } else if (id == R.id.layout_lock_screen) {
            // 锁屏显示
            String name = getString(R.string.app_name_service);
            // This row posts a test notification instead of requesting anything. Its label is
            // still painted only by refreshPermissionStates from the WAKE_LOCK check.
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from API 26. Creating a channel with an id that already
                // exists does not change that channel's importance, so repeated taps reuse the
                // first one.
                manager.createNotificationChannel(new NotificationChannel("zghl", name, NotificationManager.IMPORTANCE_HIGH));
            }

            // Uses the same channel id as above. Below API 26 the id is ignored by
            // NotificationCompat.
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, "zghl");
            // DEFAULT_ALL turns on default sound, vibration and lights. The fixed notification id
            // passed to notify means repeated taps replace one notification instead of stacking
            // new ones.
            nBuilder.setContentTitle(getString(R.string.app_name_tag))
                    .setContentText(getString(R.string.app_name_service))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mz_push_notification_small_icon)
                    .setPriority(3)
                    .setDefaults(NotificationCompat.DEFAULT_ALL);

            // 通知
            manager.notify(1111, nBuilder.build());

        } else if (id == R.id.layout_energy_strategy) {
            // 电池（能耗策略）
            openEnergyStrategySettings();

        } else if (id == R.id.layout_floating_window) {
            // 显示悬浮窗
            showFloatingWindow();

        } else if (id == R.id.layout_background_popup) {
            // 后台弹出界面
            openBackgroundPopupSettings();

        } else if (id == R.id.tv_energy_strategy) {
            // 打开电源页面说明
            showPermissionDialog(getStringByID(R.string.energy));

        } else if (id == R.id.tv_floating_window) {
            // 打开悬浮窗页面说明
            showPermissionDialog(getStringByID(R.string.floating));

        } else if (id == R.id.tv_background_popup) {
            // 显示后台弹出界面说明
            showPermissionDialog(getStringByID(R.string.background));

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for codes 100 and 123 fall through untouched.
        super.onActivityResult(requestCode, resultCode, data);

        // Logs every result, including null data when the settings page returns none.
        LogUtil.e(TAG, requestCode + " "+ resultCode + " " + data);

        // REQUEST_CODE_OVERLAY is the code showFloatingWindow passes
        // when it sends the user to grant overlay access. Results for 100 (app settings) and 123
        // (background popup) get no handling here. Rows changed on those pages are redrawn by the
        // refresh in onResume.
        if (requestCode == REQUEST_CODE_OVERLAY) {
            // 悬浮窗(显示修改系统显示，权限，Requires API level >= 23)
            if (Settings.canDrawOverlays(this)) {
                // This branch is only reached on API 23 and above, because showFloatingWindow uses
                // code 124 only inside its API 23 branch. The canDrawOverlays call here therefore
                // stays within its API level.
                floatingWindowStateText.setBackgroundResource(R.drawable.setting_blue);
                floatingWindowStateText.setText(getStringByID(R.string.system_noifi_state_open));
            } else {
                floatingWindowStateText.setBackgroundResource(R.drawable.setting_gray);
                floatingWindowStateText.setText(getStringByID(R.string.system_noifi_state_close));
            }
        }
    }

    /**
     * 相册权限
     */
    private boolean hasAlbumPermission() {
        // Version 33 (TIRAMISU) splits image access into READ_MEDIA_IMAGES. Below it, the storage
        // read permission covers the album.
        String permission;
        if ((Build.VERSION.SDK_INT) >= 33) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return PermissionUtils.isGrantedActivity(this, permission);
    }

    /**
     * 显示悬浮窗
     */
    private void showFloatingWindow() {

        // Without overlay access on API 23 and above, the app details page is opened with code 124
        // and the method returns without adding anything. The label is then rechecked in
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_OVERLAY);
                return;
            }
        }

        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // TYPE_APPLICATION_OVERLAY is the only overlay type allowed for apps from API 26, and
        // TYPE_PHONE is used below that. FLAG_NOT_FOCUSABLE lets key input keep going to the
        // window underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With CENTER gravity the offsets are measured from the screen centre, so y = 100 places
        // the tip 100 pixels below centre.
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 100;
        final TextView tipView = new TextView(this);
        Drawable shape = ContextCompat.getDrawable(this, R.drawable.shape_rect_gray20);
        // getDrawable can return null, in which case the tip keeps the default TextView
        // background.
        if (shape != null) {
            tipView.setBackground(shape);
        }
        tipView.setText(getStringByID(R.string.floating_window) + "\n\n"
                + getStringByID(R.string.app_name_tag)+ "\n  " + getStringByID(R.string.app_name_slogon) + "  \n");
        tipView.setTextSize(20.0f);
        tipView.setPadding(10, 10, 10, 10);
        tipView.setTextColor(Color.DKGRAY);
        tipView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Tapping the tip is how it is taken off the screen. Each successful call adds another
        // view, so several taps stack several tips, each removed by its own tap.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipView.setVisibility(View.GONE);
                // 移除
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.removeView(tipView);

            }
        });
        windowManager.addView(tipView, params);
    }

    /**
     * 判断效率优化白名单
     */
    private boolean isBatteryOptimizationIgnored() {

        // Below API 23 there is no battery optimization to be exempt from, so the result is true.
        // refreshPermissionStates already guards its call with the same version check.
        if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 电源优化
     */
    private void openEnergyStrategySettings() {
        // If the app is already exempt, the general battery-optimization list opens; otherwise the
        // request dialog for this package opens. Below API 23 nothing is started and no exception
        // occurs. A failure falls back to the app details page, then to the general list, then to
        // a toast with the close string.
        Intent intent = new Intent();
        try {
            if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.M) {
                // 该方法要API>=23 才能调用
                if(isBatteryOptimizationIgnored()){
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                }else{
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                }
                startActivity(intent);
            }
        } catch (Exception e) {
            // The same Intent object is reused through both fallbacks. The package data set here
            // therefore stays attached when the last fallback only changes the action.
            try {
                // 获取应用程序的详细设置界面
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } catch (Exception e2) {
                try { //其他版本通过以下方案进入
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                } catch (Exception e3) {
                    ToastUtil.show(getStringByID(R.string.system_noifi_state_close), 1);
                }
            }
        }
    }
    /**
     * 打开应用搜索设置
     *
     * */
    private void openAppSearchSettings(String keyword) {
        // On API 30 and above, the keyword from showPermissionDialog is passed as the search
        // query. Below 30, the general settings page opens instead. If no activity resolves the
        // intent, startActivity throws, the general settings page is tried, and then the toast is
        // shown.
        Intent intent = new Intent("android.settings.APP_SEARCH_SETTINGS");
        if (Build.VERSION.SDK_INT >= 30) {
            intent.putExtra("android.app.extra.APP_SEARCH_QUERY", keyword); // 设置搜索关键词
        } else {
            intent = new Intent("android.settings.SETTINGS");
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            try {
                startActivity(new Intent("android.settings.SETTINGS"));
            } catch (Exception e2) {
                ToastUtil.show(getStringByID(R.string.system_noifi_state_close), 1);
            }
        }
    }

    // 定义请求码
    private static final int REQUEST_CODE_BACKGROUND_POPUP = 123;

    /**
     * 后台弹出界面：打开应用详情设置
     */
    private void openBackgroundPopupSettings() {
        // Opens the app details page with code 123. onActivityResult ignores that code, so any
        // change made there reaches the screen through the refresh in onResume.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE_BACKGROUND_POPUP);
    }

    /**
     * Must stay distinct from 100 and 123, because onActivityResult picks the overlay recheck by
     * this value alone.
     */
    private static final int REQUEST_CODE_OVERLAY = 124;

    /**
     * 悬浮窗
     */
    private boolean hasOverlayPermission() {
        // Returns canDrawOverlays on API 29 and above, and true below 29 without any check. This
        // is a higher threshold than the API 23 guard used by refreshPermissionStates and
        // showFloatingWindow.
        if ((Build.VERSION.SDK_INT) >= 29) {
            return Settings.canDrawOverlays(this);
        }else{
            return true;
        }
    }

    /**
     * Replaces both dialog listeners and shows the dialog titled with the search and permission
     * strings, a blank line, then text. The new listeners stay installed afterwards, so a later
     * denial dialog also confirms into the settings search with the last keyword, and its cancel
     * no longer finishes the screen.
     */
    private void showPermissionDialog(String text) {
        permissionDialog.setOnConfirmListener(new NoticeDialog.OnConfirmListener(){
            @Override
            public void onConfirm() {
                permissionDialog.dismiss();
                // 应用权限，系统设置
                openAppSearchSettings(text);
            }
        });
        permissionDialog.setOnCancelListener(new NoticeDialog.OnCancelListener(){
            @Override
            public void onCancel() {
                permissionDialog.dismiss();
            }
        });
        permissionDialog.setTitleAndShow(getStringByID(R.string.search) + getStringByID(R.string.system_permission) + "\n\n" + text);
    }

}
