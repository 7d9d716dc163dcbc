/*
 * Scans for Bluetooth locks for up to two minutes, lists them, and registers a lock that is in
 * setting mode. initData loads the saved locks from the local database, starts the scan and the
 * countdown, builds the adapter over devices and subscribes to scan results. Each result is merged
 * into devices and redrawn on the UI thread. Tapping a setting-mode row adds an administrator
 * through BleLockManager, POSTs the lock data and opens AddIntellDoorSucssActivity with the new
 * uid; if the POST fails, the request is queued in the no-network table. initData uses
 * recyclerView, so initView must run first.
 */
package com.fenlanor.bluetoothlock.locks;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;
import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.callback.LockCallbacks;
import com.fenlanor.bluetoothlock.dao.DbService_BluetooLock;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.dialog.AddLockDialog;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddIntelligenceDoorActivity extends BaseTitleActivity {

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private LinearLayout emptyView;

    private TextView searchTimeText;


    private CommonAdapter<ExtendedBluetoothDevice> adapter;
    /**
     * Backing list for the adapter, also read by the timer. Only the scan callback adds entries,
     * and nothing here removes them.
     */
    private List<ExtendedBluetoothDevice> devices;
    /**
     * Snapshot of the locally saved locks, taken once in initData. Rows compare their MAC address
     * against it to grey out locks that are already stored.
     */
    List<BluetoothLockBean> savedLocks;
    DbService_BluetooLock lockDbService;


    /**
     * Kept in a field so that onDestroy can cancel it.
     */
    private CountDownTimer searchTimer;

    private void startSearchTimer() {
        // Runs for 120 s and ticks every 1000 ms.
        searchTimer = new CountDownTimer(120 * 1000, 1000) {

            private long secondsLeft;

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value. For example, 115400 ms left gives 115.
                secondsLeft = millisUntilFinished / 1000;
                // With more than 10 s left the label shows the elapsed seconds (115 left gives
                // "5"). In the last 10 s it shows the seconds left followed by the close text,
                // e.g. "9 " plus that text.
                if (secondsLeft > 10) {
                    searchTimeText.setText("" + (120 - secondsLeft));
                } else {
                    searchTimeText.setText(secondsLeft + " " + getStringByID(com.fenlanor.openui.R.string.close));
                }
            }

            @Override
            public void onFinish() {
                // The screen closes on timeout only when no device was found at all. If any device
                // appeared, it stays open after the countdown ends.
                if (devices.size() == 0) {
                    searchTimeText.setText(getStringByID(R.string.search_no_result));
                    showToast(getStringByID(R.string.search_lock) + "\n" + getStringByID(R.string.search_no_result));
                    finish();
                }

            }
        };
        searchTimer.start();
    }

    @Override
    public void initData() {
        lockDbService = new DbService_BluetooLock(this);
        // The result may be null, which the row binding checks before comparing MACs.
        savedLocks = lockDbService.getBluetoothLockRequestList();


        devices = new ArrayList<>();

        // The manager is initialised before the scan starts, and both calls go through the same
        // singleton instance.
        BleLockManager.getInstance(this).init();
        BleLockManager.getInstance(this).startScan();
        startSearchTimer();


        adapter = new CommonAdapter<ExtendedBluetoothDevice>(this, R.layout.item_addintelligencedoor, devices) {


            @Override
            protected void convert(ViewHolder holder, ExtendedBluetoothDevice devicev, int position) {
                holder.setText(R.id.item_addintdoor_text, devicev.getName());


                // Three row states. Setting mode: the row registers the lock. Not in setting mode
                // and not saved: the row shows AddLockDialog. Already saved: greyed out, and this
                // branch clears the click listener.
                if (devices.get(position).isSettingMode()) {
                    // Setting-mode rows use the dark text and the add icon.
                    holder.setTextColor(R.id.item_addintdoor_text, getResources().getColor(R.color.black_333));
                    holder.setImageResource(R.id.item_addintdoor_img_state, R.drawable.mensuo_add_icon);
                    holder.setImageResource(R.id.item_addintdoor_img, R.drawable.addintelligence_icon);

                    // Registration starts here. The loading dialog stays up until the admin step
                    // fails or the server request ends.
                    holder.getView(R.id.item_addintdoor).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoadingDialog.showWithMessage(AddIntelligenceDoorActivity.this, getStringByID(R.string.add_admin));

                            // The device is taken from devices at the bound position at the moment
                            // of the click.
                            BleLockManager.getInstance(AddIntelligenceDoorActivity.this).addAdministrator(AddIntelligenceDoorActivity.this, devices.get(position), new LockCallbacks.AddAdminCallback() {
                                @Override
                                public void onError(final String error) {

                                    // UI work in this callback is moved to the UI thread before it
                                    // touches the dialog or the toast.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            LoadingDialog.dismissInstance();
                                            showToast(error);
                                        }
                                    });


                                }

                                @Override
                                public void onSuccess(ExtendedBluetoothDevice device,
                                              String lockVersion, String adminPassword, final String lockKey,
                                              String noKeyPassword, String deletePassword, String electricQuantity,
                                              long unlockDate, final String aesKey, int specialValue,
                                              String modelNum, String hardwareVersion, String firmwareVersion) {

                                    Map<String, String> map = new HashMap<>();
                                    // The device name is used as both lock_name and the first
                                    // lock_alias, and is later passed to the success screen.
                                    final String zizhsi = device.getName();
                                    map.put("lock_name", zizhsi);
                                    map.put("lock_alias", zizhsi);
                                    // The power field is sent as the constant "100".
                                    map.put("lock_power", "100");
                                    map.put("lock_mac", device.getAddress());
                                    map.put("lock_key", lockKey);
                                    map.put("aes_key_str", aesKey);

                                    // 版本 JSON 拼成以点分隔的版本号，解析失败时保留原字符串
                                    try {
                                        JSONObject jsonObject = new JSONObject(lockVersion);
                                        String protocolType = jsonObject.getString("protocolType");
                                        String protocolVersion = jsonObject.getString("protocolVersion");
                                        String scene = jsonObject.getString("scene");
                                        String groupId = jsonObject.getString("groupId");
                                        String orgId = jsonObject.getString("orgId");

                                        // For
                                        // {"protocolType":5,"protocolVersion":3,"scene":2,"groupId":1,"orgId":1}
                                        // the result is "5.3.2.1.1". org.json getString turns the
                                        // numbers into text, and a missing key throws.
                                        lockVersion = protocolType + "." + protocolVersion + "." + scene + "." + groupId + "." + orgId;

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    map.put("lock_version", lockVersion);
                                    map.put("lock_admin_pwd", adminPassword);
                                    map.put("lock_nokey_pwd", noKeyPassword);
                                    map.put("lock_delete_pwd", deletePassword);

                                    // unlockDate is sent as a decimal string under the timestamp
                                    // key.
                                    map.put("timestamp", "" + unlockDate);

                                    map.put("special_value", "" + specialValue);

                                    // These key spellings are exactly what the request carries,
                                    // and changing them changes the form fields.
                                    map.put("mdoel_num", modelNum);
                                    map.put("hardware_vision", hardwareVersion);
                                    map.put("firmware_vision", firmwareVersion);


                                    // The form goes to the base locks URL. Success and failure
                                    // both end the loading dialog on their own paths.
                                    ZghlMClient.getInstance().okGoPOST(map, ApiConfig.getLocksUrl(), new ZghlStateListener() {
                                        @Override
                                        public void onSuccess(int what, String body) {
                                            // If the body is not JSON or has no "uid", the stack
                                            // trace is printed and it is handled as an error.
                                            try {
                                                JSONObject jsonObject = new JSONObject(body);
                                                // Any body without "uid" throws here, before the
                                                // dialog is dismissed, and goes down the error path.
                                                String uid = jsonObject.getString("uid");

                                                LoadingDialog.dismissInstance();
                                                showToast(getStringByID(R.string.add_success));

                                                // The new uid and the name go to the rename screen.
                                                // finish() means back does not return to the scan
                                                // list.
                                                Intent intent = new Intent(AddIntelligenceDoorActivity.this, AddIntellDoorSucssActivity.class);
                                                intent.putExtra("uid", uid);
                                                intent.putExtra("alias", zizhsi);
                                                startActivity(intent);
                                                finish();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // onError is called directly, and it moves its own
                                                // work to the UI thread.
                                                onError(what, body);
                                            }
                                        }

                                        @Override
                                        public void onError(int what, String error) {

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LoadingDialog.dismissInstance();

                                                    // Any POST failure is treated as offline: the user
                                                    // sees the no-network message and the request is
                                                    // kept for later.
                                                    showToast(getStringByID(R.string.lock_nonet));
                                                    DbService_NoNet no = new DbService_NoNet(AddIntelligenceDoorActivity.this);

                                                    List<NoNetRequest> list2 = no.getNoNetRequestList();
                                                    long zidx = -1;
                                                    if (list2 != null) {

                                                        // The loop has no break, so the last queued request
                                                        // with the locks URL wins. Entries with ids 3 and 7
                                                        // give zidx 7.
                                                        for (int i = 0; i < list2.size(); i++) {
                                                            if (TextUtils.equals(list2.get(i).getUrl(), ApiConfig.getLocksUrl())) {
                                                                zidx = list2.get(i).getId();
                                                            }

                                                        }

                                                    }


                                                    // created_at is in seconds. For example,
                                                    // 1700000000123 ms divided by 1000 gives 1700000000.
                                                    map.put("created_at", "" + new Date().getTime() / 1000);

                                                    NoNetRequest quest = new NoNetRequest();
                                                    // The queued entry holds the current app token, the
                                                    // form as a JSON string, the URL and the method.
                                                    quest.setHead(ZghlMClient.getInstance().getAPPToken());
                                                    quest.setMap(NetDataFormat.toJSONString(map).toString());
                                                    quest.setUrl(ApiConfig.getLocksUrl());
                                                    quest.setRequesttype("POST");

                                                    // When a queued locks-URL request exists, the new
                                                    // form is written under that id through
                                                    // updateNoNetRequest instead of being saved as a new
                                                    // entry.
                                                    if (zidx > -1) {
                                                        quest.setId(zidx);
                                                        no.updateNoNetRequest(quest);
                                                    } else {
                                                        no.saveNoNetRequest(quest);
                                                    }
                                                }
                                            });


                                        }
                                    });


                                }
                            });

                        }
                    });
                } else {
                    String zdaddress = devicev.getAddress();
                    boolean isNot = true;

                    // 已保存过的锁置灰，不可点击
                    if (savedLocks!=null&&savedLocks.size()>0){
                        for (int i=0;i<savedLocks.size();i++){
                            if (TextUtils.equals(zdaddress,savedLocks.get(i).getLock_mac())){
                                isNot = false;
                                break;
                            }
                        }

                    }

                    // isNot stays true when the MAC is not among the saved locks. Such rows get
                    // the warning icon and open AddLockDialog.
                    if (isNot) {
                        holder.getView(R.id.item_addintdoor).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AddLockDialog dialog = new AddLockDialog(AddIntelligenceDoorActivity.this);
                                dialog.initAndShow();

                            }
                        });
                        holder.setTextColor(R.id.item_addintdoor_text, getResources().getColor(R.color.black_333));
                        holder.setImageResource(R.id.item_addintdoor_img_state, R.drawable.mensuo_wenti_icon);
                        holder.setImageResource(R.id.item_addintdoor_img, R.drawable.addintelligence_icon);
                    } else {
                        // RecyclerView reuses row views, so the listener from an earlier bind has
                        // to be cleared, or a greyed row would still react to taps.
                        holder.getView(R.id.item_addintdoor).setOnClickListener(null);
                        holder.setTextColor(R.id.item_addintdoor_text, getResources().getColor(R.color.black_999));
                        holder.setImageResource(R.id.item_addintdoor_img_state, R.drawable.mensuo_rea_icon);
                        holder.setImageResource(R.id.item_addintdoor_img, R.drawable.addintelligence_icon_gray);
                    }

                }


            }
        };

        // recyclerView comes from initView, which must have run before this.
        recyclerView.setAdapter(adapter);


        BleLockManager.getInstance(this).scanDevices(this, new LockCallbacks.ScanDeviceCallback() {
            @Override
            public void onDeviceFound(ExtendedBluetoothDevice device) {

                boolean setting = false;
                // 仅在新增设备或设置模式变化时刷新列表
                boolean shouldUpdate = false;

                // Every entry equal to the found device gets its setting mode updated in place.
                // setting only records that a match existed.
                Iterator<ExtendedBluetoothDevice> iterator = devices.iterator();
                while (iterator.hasNext()) {
                    ExtendedBluetoothDevice device2 = iterator.next();
                    if (device2.equals(device)) {
                        if (device2.isSettingMode() != device.isSettingMode()) {
                            device2.setSettingMode(device.isSettingMode());
                            setting = true;
                            shouldUpdate = true;
                        } else {
                            setting = true;
                        }

                    }

                }

                // A device not seen before is appended to the end of the list.
                if (!setting) {
                    devices.add(device);
                    shouldUpdate = true;
                }

                // Repeated sightings with the same setting mode skip the redraw. Only a new device
                // or a mode change redraws the list.
                if (shouldUpdate) {


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // devices never shrinks here, so once the first device arrives the
                            // empty view stays hidden.
                            if (devices.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    });

                }


            }
        });


    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recy_addintelligencedoor);
        emptyView = (LinearLayout) findViewById(R.id.empty_addintelligencedoor);

        searchTimeText = (TextView) findViewById(R.id.tv_search_time);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from running after the activity is destroyed.
        if (searchTimer != null) {
            searchTimer.cancel();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly, and the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_addintelligencedoor);
        setTitleText(getString(R.string.service_addlock));

    }

}
