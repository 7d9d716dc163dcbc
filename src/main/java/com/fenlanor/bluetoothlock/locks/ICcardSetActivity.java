/*
 * Adds a card to the lock and then records it on the server. setRootView reads the name, date
 * choice, formatted dates and millisecond bounds passed by ICcardAddActivity. initData starts
 * Bluetooth, shows an animation and calls addICCard. The first result with status 2 starts the
 * upload: it may write the validity period to the lock, then POSTs the card, and a failed POST is
 * queued in the offline store. After a successful POST the screen waits two seconds, posts event
 * 14002 and closes.
 */
package com.fenlanor.bluetoothlock.locks;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.dialog.LocationPermissionHelper;
import com.fenlanor.bluetoothlock.callback.LockCallbacks;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.GlideImageLoader;
import com.fenlanor.openui.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置IC卡
 */
public class ICcardSetActivity extends BaseTitleActivity {
    /**
     * Compared with requestCode in onRequestPermissionsResult; results with any other code are
     * ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 4;

    private BluetoothLockBean lockBean;
    /**
     * True only when the add screen showed the date fields; it selects li_type "2" and the period
     * write to the lock.
     */
    private boolean checkDate = false;
    private String startDate, endDate, cardName;
    private Long startMillis, endMillis;

    private ImageView iconImage;
    private TextView titleText, countText;
    /**
     * Created in initData with the no-argument constructor, so it uses the calling thread's
     * Looper; it delays the final close.
     */
    private Handler handler;

    // Guards against handling the card result more than once
    private boolean resultPending = true;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_iccardset);
        setTitleText(getString(R.string.iccard_set));
        lockBean = getIntent().getParcelableExtra("key");
        checkDate = getIntent().getBooleanExtra("ischeckdate", false);
        startDate = getIntent().getStringExtra("startdate");
        endDate = getIntent().getStringExtra("enddate");
        cardName = getIntent().getStringExtra("name");
        // A missing extra reads back as 0 here rather than null.
        startMillis = getIntent().getLongExtra("l_startdate", 0);
        endMillis = getIntent().getLongExtra("l_enddate", 0);
    }

    @Override
    public void initView() {
        iconImage = (ImageView) findViewById(R.id.iccardset_img);
        titleText = (TextView) findViewById(R.id.iccardset_title);
        countText = (TextView) findViewById(R.id.iccardset_tv);
    }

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

        GlideImageLoader.loadGifFromResource(R.drawable.iccard_set, iconImage);
        // Each result is handled on the UI thread, and any status other than 2 leaves the screen
        // waiting.
        BleLockManager.getInstance(this).addICCard(ICcardSetActivity.this, lockBean, new LockCallbacks.AddCardCallback() {
            @Override
            public void onResult(final int status, final long cardId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // resultPending is read and cleared only inside UI-thread runnables, which
                        // run one after another, so two status-2 results cannot both start an
                        // upload.
                        if (status == 2 && resultPending) {
                            resultPending = false;
                            GlideImageLoader.loadGifFromResource(R.drawable.iccard_set_right, iconImage);

                            LoadingDialog.showWithMessage(ICcardSetActivity.this, getStringByID(R.string.data_updata));
                            // Declared final because the error handler captures it to queue the
                            // same body.
                            final Map<String, String> map = new HashMap<>();
                            map.put("lock_id", lockBean.getLock_uid());
                            map.put("li_name", cardName);
                            // The lock's card id is sent as its decimal string, so 12345L becomes
                            // "12345".
                            map.put("li_card", cardId + "");
                            if (checkDate) {
                                map.put("li_type", "2");
                                map.put("li_stime", startDate);
                                map.put("li_etime", endDate);
                                // The lock receives the raw millis while the server gets the
                                // formatted strings. The null callback means the period write's
                                // outcome is not checked before the POST below.
                                BleLockManager.getInstance(getApplicationContext()).modifyICPeriod(ICcardSetActivity.this, lockBean,
                                        cardId, startMillis, endMillis, null);
                            } else {
                                map.put("li_type", "1");
                            }
                            ZghlMClient.getInstance().okGoPOST(map, ApiConfig.getIcCardUrl(), new ZghlStateListener() {
                                @Override
                                public void onError(int code, String msg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingDialog.dismissInstance();
                                            showToast(getStringByID(R.string.lock_nonet));
                                            // Queue the upload so it can be sent once the network is back
                                            NoNetRequest noNetRequest = new NoNetRequest();
                                            // Saves the token, JSON body, URL and POST method so
                                            // the add can be sent later. The lock already holds
                                            // the card at this point, and the screen stays open.
                                            noNetRequest.setHead(ZghlMClient.getInstance().getAPPToken());
                                            noNetRequest.setMap(NetDataFormat.toJSONString(map).toString());
                                            noNetRequest.setUrl(ApiConfig.getIcCardUrl());
                                            noNetRequest.setRequesttype("POST");
                                            new DbService_NoNet(ICcardSetActivity.this).saveNoNetRequest(noNetRequest);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int code, String data) {
                                    LoadingDialog.dismissInstance();
                                    titleText.setText(getStringByID(R.string.complete2));
                                    countText.setText("1/1");
                                    showToast(getStringByID(R.string.add_success));
                                    // The two-second pause leaves the "1/1" completion state
                                    // visible before closing; event 14002 also closes
                                    // ICcardAddActivity.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new EventBusBean(0, 14002, ""));
                                            finish();
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Error text from the lock manager is shown unchanged.
                showToast(error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity; false is returned for every key.
            finish();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first entry is checked. When coarse location was granted, it repeats the
            // Bluetooth-enabled check from initData.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
                if (!BleLockManager.getInstance(this).isBluetoothEnabled(this)) {
                    showToast(getStringByID(R.string.open_bluetooth));
                }
            }
        }
    }
}
