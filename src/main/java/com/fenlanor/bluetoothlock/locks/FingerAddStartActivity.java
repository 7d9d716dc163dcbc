/*
 * A gate screen between the form and the enrolment screen. It shows an instruction animation, and
 * when the start button is tapped it requires Bluetooth to be on and coarse location to be granted
 * before forwarding everything to FingerAddSetActivity. The extras received in setRootView are
 * copied into fields and passed on under the same keys. If permission is missing, the request goes
 * out through LocationPermissionHelper, and onRequestPermissionsResult repeats the same forwarding
 * once permission is granted. This screen does not finish when FingerAddSetActivity starts; it
 * closes on an EventBus event with code 14001 or on Back.
 */
package com.fenlanor.bluetoothlock.locks;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.dialog.LocationPermissionHelper;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.utils.GlideImageLoader;
import com.fenlanor.openui.utils.PermissionUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FingerAddStartActivity extends BaseTitleActivity implements View.OnClickListener {

    private ImageView image;
    private Button startButton;
    private BluetoothLockBean lockBean;
    private String startDate;
    private String endDate;
    /**
     * Read with a default of 0, so these are never null here even when the form sent no window.
     */
    private Long startMillis, endMillis;
    private String fingerName;
    private boolean checkDate = false;

    /**
     * Request code compared in onRequestPermissionsResult; other codes are not acted on.
     */
    private static final int REQUEST_PERMISSION_START = 0x0C;

    @Override
    public void initData() {
        BleLockManager.getInstance(this).init();

        GlideImageLoader.loadGifFromResource(R.drawable.finger_start, image);
    }

    @Override
    public void initView() {
        image = findViewById(R.id.fingerstart_img);
        startButton = findViewById(R.id.fingerstart_btn);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fingerstart_btn) {
            // The enable request is made on every tap, before the permission and adapter checks
            // below.
            BleLockManager.getInstance(this).requestBleEnable(this);
            if (PermissionUtils.isGrantedActivity(FingerAddStartActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (BleLockManager.getInstance(this).isBluetoothEnabled(this)) {
                    // These are the same seven extras as received, under the same keys, which
                    // FingerAddSetActivity.setRootView reads by identical names.
                    Intent intent = new Intent(FingerAddStartActivity.this, FingerAddSetActivity.class);
                    intent.putExtra("key", lockBean);
                    intent.putExtra("ischeckdate", checkDate);
                    intent.putExtra("startdate", startDate);
                    intent.putExtra("enddate", endDate);
                    intent.putExtra("name", fingerName);
                    intent.putExtra("l_startdate", startMillis);
                    intent.putExtra("l_enddate", endMillis);
                    startActivity(intent);
                } else {
                    showToast(getStringByID(R.string.open_bluetooth));
                }
            }else {
                LocationPermissionHelper.getInstance().checkLocationPermission(FingerAddStartActivity.this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBusBean) {
        // 14001 comes from FingerAddSetActivity after the record is uploaded, and it closes this
        // screen behind it.
        if (eventBusBean.getCode() == 14001) {
            finish();
        }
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
        if (requestCode == REQUEST_PERMISSION_START) {
            // Only the first entry of each array is inspected. A grant repeats the onClick
            // forwarding, or shows the Bluetooth toast if the adapter is off, and a denial does
            // nothing.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
                if (BleLockManager.getInstance(this).isBluetoothEnabled(this)) {
                    Intent intent = new Intent(FingerAddStartActivity.this, FingerAddSetActivity.class);
                    intent.putExtra("key", lockBean);
                    intent.putExtra("ischeckdate", checkDate);
                    intent.putExtra("startdate", startDate);
                    intent.putExtra("enddate", endDate);
                    intent.putExtra("name", fingerName);
                    intent.putExtra("l_startdate", startMillis);
                    intent.putExtra("l_enddate", endMillis);
                    startActivity(intent);
                } else {
                    showToast(getStringByID(R.string.open_bluetooth));
                }
            }
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_fingeraddstart);
        setTitleText(getString(R.string.finger_add));
        Intent intent = getIntent();
        lockBean = intent.getParcelableExtra("key");
        checkDate = intent.getBooleanExtra("ischeckdate", false);
        startDate = intent.getStringExtra("startdate");
        endDate = intent.getStringExtra("enddate");
        fingerName = intent.getStringExtra("name");
        startMillis = intent.getLongExtra("l_startdate", 0);
        endMillis = intent.getLongExtra("l_enddate", 0);
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }
}
