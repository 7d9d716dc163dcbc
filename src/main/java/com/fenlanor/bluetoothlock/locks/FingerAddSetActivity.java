/*
 * Runs the fingerprint enrolment on the lock over Bluetooth, then records the result with the
 * server. setRootView reads the lock bean, name and validity window forwarded by
 * FingerAddStartActivity, and initView binds the picture and text views. initData uses both of
 * these: it checks location permission and Bluetooth state and starts
 * BleLockManager.addFingerPrint. Progress callbacks are passed through runOnUiThread to swap the
 * step animation and the counter. On step 4 the fingerprint record is uploaded and queued in
 * DbService_NoNet if the request fails; on success, event 14001 is posted and the screen closes
 * after three seconds.
 */
package com.fenlanor.bluetoothlock.locks;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.dialog.LocationPermissionHelper;
import com.fenlanor.bluetoothlock.callback.LockCallbacks.FingerprintCallback;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.utils.GlideImageLoader;
import com.fenlanor.openui.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FingerAddSetActivity extends BaseTitleActivity {

    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are not
     * acted on here.
     */
    private final static int REQUEST_LOCATION = 0x04;

    private ImageView fingerImage;
    private TextView titleText;
    private TextView progressText;

    private BluetoothLockBean lockBean;
    /**
     * Created in initData and used only to delay the close after a successful upload.
     */
    private Handler handler;
    private String startDate;
    private String endDate;
    /**
     * These are never null here, because getLongExtra falls back to 0 when an extra is missing.
     */
    private Long startMillis, endMillis;
    private String fingerName;
    /**
     * True only when the user chose a validity window. It selects lf_type "2" and the extra period
     * write to the lock.
     */
    private boolean checkDate = false;

    @Override
    public void initData() {
        handler = new Handler();
        BleLockManager.getInstance(this).init();
        if (PermissionUtils.isGrantedActivity(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!BleLockManager.getInstance(this).isBluetoothEnabled(this)) {
                showToast(getStringByID(R.string.open_bluetooth));
            }
        } else {
            LocationPermissionHelper.getInstance().checkLocationPermission(this);
        }

        int id = R.drawable.fingerset_1;
        GlideImageLoader.loadGifWithLoopCount(id, fingerImage, 0);

        BleLockManager.getInstance(this).addFingerPrint(this, lockBean, new FingerprintCallback() {//手机APP连接蓝牙完成添加指纹
            @Override
            public void onProgress(final int fingerId, final long lock_fingerprint_time) {//fingerId 1/2/3 为录入进度，-1 添加失败，4 添加成功
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any value other than -1 is shown over 4, so steps 1, 2 and 3 read "1/4",
                        // "2/4" and "3/4", and success reads "4/4".
                        if (fingerId != -1) {
                            progressText.setText(fingerId + "/4");
                        }

                        // Animation loading errors are swallowed, so a failed image load cannot
                        // stop the progress handling that follows.
                        try {
                            if (fingerId == 1) {
                                GlideImageLoader.loadGifWithLoopCount(R.drawable.fingerset_1, fingerImage, 1);
                            } else if (fingerId == 2) {
                                GlideImageLoader.loadGifWithLoopCount(R.drawable.fingerset_2, fingerImage, 1);
                            } else if (fingerId == 3) {
                                GlideImageLoader.loadGifWithLoopCount(R.drawable.fingerset_3, fingerImage, 1);
                            }
                        } catch (Exception e) {

                        }

                        if (fingerId == 4) {
                            try {
                                GlideImageLoader.loadGifWithLoopCount(R.drawable.fingerset_4, fingerImage, 1);
                            } catch (Exception e) {
                            }

                            // lf_data carries the lock's fingerprint time as a decimal string.
                            // FingerDetailActivity later parses it back with Long.parseLong to
                            // delete the print from the lock.
                            final Map<String, String> map = new HashMap<>();
                            map.put("lock_id", lockBean.getLock_uid());
                            map.put("lf_name", fingerName);
                            map.put("lf_data", lock_fingerprint_time + "");
                            // Timed prints also get their window written to the lock using the
                            // millisecond values, while the server receives the formatted
                            // "yyyy-MM-dd HH:mm" strings. No callback is passed for the lock
                            // write, so nothing here waits on its outcome.
                            if (checkDate) {
                                BleLockManager.getInstance(getApplicationContext()).modifyFingerPrintPeriod(FingerAddSetActivity.this, lockBean, lock_fingerprint_time, startMillis, endMillis, null);
                                map.put("lf_type", "2");
                                map.put("lf_stime", startDate);
                                map.put("lf_etime", endDate);
                            } else {
                                map.put("lf_type", "1");
                            }

                            // The body depends on the mode. Untimed sends lock_id, lf_name,
                            // lf_data and lf_type "1"; timed adds lf_stime and lf_etime with
                            // lf_type "2". map is final so this listener can serialise it again on
                            // failure.
                            ZghlMClient.getInstance().okGoPOST(map, ApiConfig.getApiUrl(), new ZghlStateListener() {
                                @Override
                                public void onError(int code, String msg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure, the app token, the same body as JSON,
                                            // the URL and the method "POST" are saved locally as a
                                            // NoNetRequest through DbService_NoNet.
                                            showToast(getStringByID(R.string.lock_nonet));
                                            //离线请求
                                            NoNetRequest noNetRequest = new NoNetRequest();
                                            noNetRequest.setHead(ZghlMClient.getInstance().getAPPToken());
                                            noNetRequest.setMap(NetDataFormat.toJSONString(map).toString());
                                            noNetRequest.setUrl(ApiConfig.getApiUrl());
                                            noNetRequest.setRequesttype("POST");
                                            new DbService_NoNet(FingerAddSetActivity.this).saveNoNetRequest(noNetRequest);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int code, String data) {
                                    titleText.setText(getStringByID(R.string.complete2));
                                    // The 3000 ms delay keeps the completion title visible first.
                                    // The 14001 event then closes FingerAddActivity and
                                    // FingerAddStartActivity, and this screen finishes.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new EventBusBean<String>(0, 14001, ""));
                                            finish();
                                        }
                                    }, 3000);
                                }
                            });
                        } else if (fingerId == -1) {
                            // A -1 step ends enrolment with a toast and closes this screen;
                            // nothing is uploaded.
                            showToast(getStringByID(R.string.inputfingerfail));
                            finish();
                        }


                    }
                });
            }

            @Override
            public void onError(final String ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(ex);
                    }
                });
            }
        });
    }

    @Override
    public void initView() {
        fingerImage = findViewById(R.id.fingerset_img);
        titleText = findViewById(R.id.fingerset_title);
        progressText = findViewById(R.id.fingerset_tv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击了返回键
            finish();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // Only the first permission and grant entries are checked. Once coarse location is
            // granted, a disabled adapter still gets a reminder toast.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
                if (!BleLockManager.getInstance(this).isBluetoothEnabled(this)) {
                    showToast(getString(R.string.open_ble));
                }
            }
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_fingerset);
        setTitleText(getString(R.string.finger_set));

        // These keys match those written by FingerAddStartActivity. initData depends on lockBean
        // and the other values read here.
        Intent intent = getIntent();
        lockBean = intent.getParcelableExtra("key");
        checkDate = intent.getBooleanExtra("ischeckdate", false);
        startDate = intent.getStringExtra("startdate");
        endDate = intent.getStringExtra("enddate");
        fingerName = intent.getStringExtra("name");
        startMillis = intent.getLongExtra("l_startdate", 0);
        endMillis = intent.getLongExtra("l_enddate", 0);
    }
}
