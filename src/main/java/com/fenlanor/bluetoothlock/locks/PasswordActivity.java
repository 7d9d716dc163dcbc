/*
 * Creates a random six-digit keypad password on the lock and registers it with the server. The
 * user picks time-limited or single-use (passwordType) and an end time: onResume sets today at
 * 23:59, and the date button can replace it. Submitting first writes the password to the lock over
 * Bluetooth for the window startTime to endTime, and only after the lock accepts it POSTs it with
 * lp_type and the expiry text. A failed POST is stored as an offline request, and a successful one
 * opens the success screen carrying the password.
 */
package com.fenlanor.bluetoothlock.locks;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.callback.LockCallbacks;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.bluetoothlock.dialog.LocationPermissionHelper;
import com.fenlanor.bluetoothlock.views.DateTimeButton;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.PermissionUtils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 输入密码界面
 */
public class PasswordActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView timeLimitText, singleText, timeLimitLine, singleLine;
    private TextView endDateText;
    private Button submitButton;
    private TextView submitHintText;
    private DateTimeButton dateButton;
    /**
     * 密码类型，取值与接口参数 lp_type 一致
     * 限时
     */
    public static final int TYPE_TIMELIMIT = 1;
    /**
     * 单次
     */
    public static final int TYPE_SINGLE = 2;
    private static final int TYPE_OTHER = 3;
    /**
     * Toggled only between TYPE_TIMELIMIT and TYPE_SINGLE by the two tabs; sent as lp_type and
     * passed to the success screen as "type".
     */
    private int passwordType = TYPE_TIMELIMIT;
    /**
     * Set once in initData to the current time in milliseconds; it becomes the start of the
     * password's validity window on the lock.
     */
    private long startTime;
    /**
     * End of the window in milliseconds, written together with endDateText by onResume and the
     * date listener, so the lock's end and the server's lp_expired text describe the same minute.
     */
    private long endTime;
    private BluetoothLockBean lock;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_password);
        setTitleText(getString(R.string.password_lock));
        // The lock is read from the "key" extra here, and the right-title action forwards it to
        // PasswordRecordActivity under the same key.
        lock = getIntent().getParcelableExtra("key");
        setRightTextAndClick(getStringByID(R.string.apply_key_record), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PasswordActivity.this,PasswordRecordActivity.class);
                intent.putExtra("key",lock);
                startActivity(intent);
            }
        });
    }

    /**
     * Formats the calendar's instant as "yyyy-MM-dd HH:mm" in the default locale, the same pattern
     * onResume uses for the default end time.
     */
    public static String formatDateTime(Calendar calendar) {
        Date data = new Date(calendar.getTimeInMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return format.format(data);
    }

    @Override
    public void initData() {
        startTime = System.currentTimeMillis();
        BleLockManager.getInstance(this).init();
        // With coarse location granted, the only further check is whether Bluetooth is on, which
        // just shows a toast; otherwise the location permission helper is invoked.
        if (PermissionUtils.isGrantedActivity(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            boolean isEnable = BleLockManager.getInstance(this).isBluetoothEnabled(this);
            if (!isEnable) {
                showToast(getStringByID(R.string.open_bluetooth));
            }
        } else {
            LocationPermissionHelper.getInstance().checkLocationPermission(this);
        }
    }

    @Override
    public void initView() {
        timeLimitText = (TextView) findViewById(R.id.password_timelimit);
        singleText = (TextView) findViewById(R.id.password_single);
        timeLimitLine = (TextView) findViewById(R.id.password_timelimit_line);
        singleLine = (TextView) findViewById(R.id.password_single_line);
        endDateText = (TextView) findViewById(R.id.password_enddate);
        submitButton = (Button) findViewById(R.id.password_btn);
        submitHintText = (TextView) findViewById(R.id.password_btn_text);
        dateButton = (DateTimeButton) findViewById(R.id.password_dateset);
        dateButton.setTimeLastMinute(true);
        // Each picked date replaces both the millisecond endTime sent to the lock and the text
        // sent to the server.
        dateButton.setonDateListener(new DateTimeButton.DateListener() {
            @Override
            public void getdate(Calendar c) {
                String time = "";
                time = formatDateTime(c);
                endTime = c.getTimeInMillis();
                if (!TextUtils.isEmpty(time)) {
                    endDateText.setText(time);
                }
            }
        });
        submitButton.setOnClickListener(this);
        timeLimitText.setOnClickListener(this);
        singleText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.password_timelimit) {
            // Acts only when switching from the other type, so tapping the already selected tab
            // changes nothing.
            if (passwordType == TYPE_SINGLE) {
                passwordType = TYPE_TIMELIMIT;
                timeLimitText.setTextColor(getResources().getColor(R.color.btn_blue));
                singleText.setTextColor(getResources().getColor(R.color.black_999));
                timeLimitLine.setVisibility(View.VISIBLE);
                singleLine.setVisibility(View.INVISIBLE);
                submitButton.setText(getStringByID(R.string.putpwd_timelimit));
                submitHintText.setText(getStringByID(R.string.putpwd_timelimit1));
            }
        } else if (id == R.id.password_single) {
            if (passwordType == TYPE_TIMELIMIT) {
                passwordType = TYPE_SINGLE;
                timeLimitText.setTextColor(getResources().getColor(R.color.black_999));
                singleText.setTextColor(getResources().getColor(R.color.btn_blue));
                timeLimitLine.setVisibility(View.INVISIBLE);
                singleLine.setVisibility(View.VISIBLE);
                submitButton.setText(getStringByID(R.string.putpwd_single));
                submitHintText.setText(getStringByID(R.string.putpwd_single1));
            }
        } else if (id == R.id.password_btn) {
            // The loading dialog is dismissed on Bluetooth failure, on POST error, or on POST
            // success while the activity is not finishing.
            LoadingDialog.showWithMessage(this, getStringByID(R.string.updata_ing));
            // 随机六位数密码
            final int password = new SecureRandom().nextInt(900000) + 100000;
            BleLockManager.getInstance(this).addPeriodKeyboardPassword(this, lock, password + "", startTime, endTime, new LockCallbacks.UnbindCallback() {
                @Override
                public void onFailure(String message) {
                    // The failure handling is posted to the UI thread before the dialog is
                    // dismissed and the toast is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissInstance();
                            showToast(message);
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    final Map<String, String> map = new HashMap<>();
                    map.put("lock_id", lock.getLock_uid());
                    if (passwordType == TYPE_TIMELIMIT) {
                        map.put("lp_type", "1");
                    } else if (passwordType == TYPE_SINGLE) {
                        map.put("lp_type", "2");
                    }
                    // The server receives the displayed end-time text, not the millisecond endTime
                    // given to the lock.
                    map.put("lp_expired", endDateText.getText().toString());
                    map.put("lp_password", password + "");
                    ZghlMClient.getInstance().okGoPOST(map, ApiConfig.getPasswordUrl(), new ZghlStateListener() {
                        @Override
                        public void onError(int state, String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismissInstance();
                                    showToast(getStringByID(R.string.lock_nonet));
                                    // At this point the password is already on the lock, so the
                                    // failed POST is saved with the app token, JSON body, URL and
                                    // method through DbService_NoNet.
                                    NoNetRequest request = new NoNetRequest();
                                    request.setHead(ZghlMClient.getInstance().getAPPToken());
                                    request.setMap(NetDataFormat.toJSONString(map).toString());
                                    request.setUrl(ApiConfig.getPasswordUrl());
                                    request.setRequesttype("POST");
                                    new DbService_NoNet(PasswordActivity.this).saveNoNetRequest(request);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(int state, String message) {
                            // If the activity is finishing, the dialog is left alone and the
                            // success screen is not opened.
                            if (PasswordActivity.this.isFinishing()) return;
                            LoadingDialog.dismissInstance();
                            Intent intent = new Intent(PasswordActivity.this, PasswordSuccActivity.class);
                            intent.putExtra("type", passwordType);
                            intent.putExtra("pwd", password + "");
                            intent.putExtra("key", lock);
                            intent.putExtra("endtime", endDateText.getText() + "");
                            startActivity(intent);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so an end date picked earlier is replaced by today at 23:59:00
        // whenever the screen returns to the foreground.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        Date date = calendar.getTime();
        endTime = date.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String endTime = format.format(date);
        endDateText.setText(endTime);
    }
}
