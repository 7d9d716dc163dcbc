/*
 * Health dashboard that binds text views for readings and wires taps on them to the scan, data
 * center, temperature and room-change screens. The refresh label asks MiwitrackerService for
 * location info for a fixed device. That request is sent once automatically when data is
 * initialized and again on each tap. Values arrive as EventBus events handled on the main thread,
 * where each code in the 60001–60011 range sets one text view. The battery event also picks an
 * icon by charge level. getInstance returns one lazily created shared fragment.
 */
package com.fenlanor.openui.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.ui.health.DataCenterActivity;
import com.fenlanor.openui.ui.health.DataTempActivity;
import com.fenlanor.openui.ui.health.MiwitrackerService;
import com.fenlanor.openui.ui.health.QRScanActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关爱模块
 */
public class CareFragment extends BaseFragment {
    private static final String TAG = "CareFragment";
    private static CareFragment instance;

    /**
     * Created on the first call under the class lock; every later call returns that same object.
     * No arguments bundle is set.
     */
    public static final synchronized CareFragment getInstance() {
        if (instance == null) {
            instance = new CareFragment();
        }
        return instance;
    }

    protected ImageView addButton;
    private TextView temperatureText, healthText, heartRateText;//体温、健康
    private TextView bloodPressureText, bloodOxygenText, stepText, targetText;//血压、血氧、步数、目标步数
    private TextView nameText, addressText, timeText, batteryText, refreshText;//手环名、地址、时间、电量,刷新
    private TextView userNameText;

    @Override
    public void lazyLoad() {

    }

    @Override
    public void initData() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(QRScanActivity.class);
            }
        });
        healthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(DataCenterActivity.class);
            }
        });

        temperatureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(DataTempActivity.class);
            }
        });

        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(ChangeRoomAndRenewActivity.class);
            }
        });
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 以固定设备imei请求定位信息
                MiwitrackerService.getInstance().getLocationInfo("689466030135793");
            }
        });
        // Firing the listener programmatically sends the first location request as soon as the
        // listeners are in place, without waiting for a tap.
        refreshText.performClick();
    }

    @Override
    public void initView(View view) {
        userNameText = view.findViewById(R.id.text_name);
        addButton = view.findViewById(R.id.img_add);
        temperatureText = view.findViewById(R.id.tv_temperature);
        healthText = view.findViewById(R.id.tv_health);
        heartRateText = view.findViewById(R.id.tv_heart);
        bloodPressureText = view.findViewById(R.id.tv_bp);
        bloodOxygenText = view.findViewById(R.id.tv_bloodoxygen);
        stepText = view.findViewById(R.id.tv_step);
        targetText = view.findViewById(R.id.tv_target);

        nameText = view.findViewById(R.id.tv_name);
        addressText = view.findViewById(R.id.tv_address);
        timeText = view.findViewById(R.id.tv_time);
        batteryText = view.findViewById(R.id.tv_battery);
        refreshText = view.findViewById(R.id.tv_refesh);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_care, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Codes with no case, including 60007, are ignored. Each handled case shows
        // getData().toString() unchanged, so an event with null data throws NullPointerException.
        switch (event.getCode()) {
            case 60001:
                stepText.setText(event.getData().toString());
                break;
            case 60002:
                temperatureText.setText(event.getData().toString());
                break;
            case 60003:
                bloodOxygenText.setText(event.getData().toString());
                break;
            case 60004:
                bloodPressureText.setText(event.getData().toString());
                break;
            case 60005:
                heartRateText.setText(event.getData().toString());
                break;
            case 60006:
                nameText.setText(event.getData().toString());
                break;
            case 60008:
                addressText.setText(event.getData().toString());
                break;
            case 60009:
                targetText.setText(event.getData().toString());
                break;
            case 60010:
                timeText.setText(event.getData().toString());
                break;
            case 60011:
                // A non-numeric payload throws NumberFormatException. The text shows the double
                // form, so a payload of "85" displays as "85.0%".
                double battery = Double.parseDouble(event.getData().toString());
                batteryText.setText(battery + "%");
                // Checked from highest to lowest, so each level gets the first icon whose
                // threshold it meets. For example 85 fails the 90 test and passes 75, giving
                // ic_battery_2. A value of 19.9 falls through every test to ic_battery_6. The icon
                // is drawn on the left of the text.
                if (battery >= 90) {
                    batteryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_battery_1, 0, 0, 0);
                } else if (battery >= 75) {
                    batteryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_battery_2, 0, 0, 0);
                } else if (battery >= 60) {
                    batteryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_battery_3, 0, 0, 0);
                } else if (battery >= 40) {
                    batteryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_battery_4, 0, 0, 0);
                } else if (battery >= 20) {
                    batteryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_battery_5, 0, 0, 0);
                } else {
                    batteryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_battery_6, 0, 0, 0);
                }
                break;
        }
    }
}
