/*
 * Shows one stored IC card and lets the user delete it from both the lock and the server.
 * setRootView reads the lock and card from extras and wires the title's delete action. initView
 * finds the views and prepares Bluetooth, and initData fills in the name and, for type "2", the
 * start and end times. Deletion runs in a fixed order: the Bluetooth removal must succeed before
 * the HTTP DELETE is sent. A failed HTTP call is saved in the offline request store rather than
 * dropped.
 */
package com.fenlanor.bluetoothlock.locks;

import android.Manifest;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.dialog.LocationPermissionHelper;
import com.fenlanor.bluetoothlock.callback.LockCallbacks;
import com.fenlanor.bluetoothlock.locks.beans.ICCardBean;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.ConfirmDialog2;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.DateFormatUtils;
import com.fenlanor.openui.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * IC卡详情
 */
public class ICcardDetailActivity extends BaseTitleActivity implements View.OnClickListener {
    private BluetoothLockBean lockBean;
    private ConfirmDialog2 deleteDialog;
    /**
     * Card record from the "bean" extra; li_card is parsed as the id sent to the lock, and uid
     * forms the server URL path.
     */
    private ICCardBean.DataBean cardData;
    private TextView nameText;
    private Switch statusSwitch;
    private LinearLayout effectiveLayout;
    private TextView startText, endText;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_doorlockdetail);
        setTitleText(getString(R.string.iccard_detail));
        lockBean = getIntent().getParcelableExtra("key");
        cardData = getIntent().getParcelableExtra("bean");
        setRightTextColorAndClick(getStringByID(R.string.delete), R.color.red, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created on the first tap and reused afterwards; the confirm
                // listener is set again on each tap.
                if (deleteDialog == null) {
                    deleteDialog = new ConfirmDialog2(ICcardDetailActivity.this);
                }
                deleteDialog.setMessageAndShow(getStringByID(R.string.isdeleticcard));
                deleteDialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteDialog.dismiss();
                        LoadingDialog.showWithMessage(ICcardDetailActivity.this, getStringByID(R.string.removethebinding));

                        BleLockManager.getInstance(getApplicationContext()).deleteICCard(ICcardDetailActivity.this, lockBean,
                                Long.parseLong(cardData.getLi_card()), new LockCallbacks.UnbindCallback() {
                            @Override
                            public void onFailure(final String message) {
                                // Dialog and toast work is posted to the UI thread before it runs.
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
                                // The server record is removed only after the lock confirms; the
                                // URL is the card base URL plus "/" plus the card's uid.
                                ZghlMClient.getInstance().okGoDelete(null, ApiConfig.getIcCardUrl() + "/" + cardData.getUid(), new ZghlStateListener() {
                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LoadingDialog.dismissInstance();
                                                showToast(getStringByID(R.string.lock_nonet));
                                                // Queue the delete so it can be sent once the network is back
                                                NoNetRequest noNetRequest = new NoNetRequest();
                                                // Stores the app token, an empty JSON body, the same
                                                // URL and the DELETE method so the request can be
                                                // sent later. The lock no longer holds the card at
                                                // this point, and this path leaves the screen open.
                                                noNetRequest.setHead(ZghlMClient.getInstance().getAPPToken());
                                                Map<String, String> map = new HashMap<>();
                                                noNetRequest.setMap(NetDataFormat.toJSONString(map).toString());
                                                noNetRequest.setUrl(ApiConfig.getIcCardUrl() + "/" + cardData.getUid());
                                                noNetRequest.setRequesttype("DELETE");
                                                new DbService_NoNet(ICcardDetailActivity.this).saveNoNetRequest(noNetRequest);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(int successCode, String resultStr) {
                                        LoadingDialog.dismissInstance();
                                        showToast(getStringByID(R.string.deletesucc));
                                        // Event code 14002 makes subscribers such as
                                        // ICcardAddActivity finish; the event carries no payload.
                                        EventBus.getDefault().post(new EventBusBean(0, 14002, null));
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void initView() {
        nameText = (TextView) findViewById(R.id.fingdetail_name);
        statusSwitch = (Switch) findViewById(R.id.fingdetail_status);
        effectiveLayout = (LinearLayout) findViewById(R.id.fingdetail_effective_lin);
        startText = (TextView) findViewById(R.id.fingdetail_effective_tv_start);
        endText = (TextView) findViewById(R.id.fingdetail_effective_tv_end);
        findViewById(R.id.fingdetail_status_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The Bluetooth manager is set up first. If coarse location is granted, only the
        // Bluetooth-enabled state is checked; otherwise the helper asks for the permission.
        BleLockManager.getInstance(this).init();
        if (PermissionUtils.isGrantedActivity(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!BleLockManager.getInstance(this).isBluetoothEnabled(this)) {
                showToast(getStringByID(R.string.open_bluetooth));
            }
        } else {
            LocationPermissionHelper.getInstance().checkLocationPermission(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {
        // Needs the views from initView and cardData from setRootView. li_type "2" is the value
        // ICcardSetActivity uploads for a card with a date range; any other value shows the switch
        // on and hides the dates.
        nameText.setText(cardData.getLi_name());
        if ("2".equals(cardData.getLi_type())) {
            statusSwitch.setChecked(false);
            effectiveLayout.setVisibility(View.VISIBLE);
            String li_stime = cardData.getLi_stime();
            String li_etime = cardData.getLi_etime();
            startText.setText(DateFormatUtils.formatDateTime(li_stime));
            endText.setText(DateFormatUtils.formatDateTime(li_etime));
        } else {
            statusSwitch.setChecked(true);
            effectiveLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
