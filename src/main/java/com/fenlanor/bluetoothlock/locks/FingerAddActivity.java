/*
 * Collects a fingerprint name and an optional validity window, checks them, and hands them to
 * FingerAddStartActivity through Intent extras. The switch selects the mode. When it is checked,
 * the date block is hidden and every date check is skipped. When it is unchecked, the block is
 * shown and a start and end must be picked from the two DateTimeButtons. Each date listener stores
 * the picked instant in startMillis or endMillis and mirrors it as text, and onClick reads both
 * forms. The lock bean comes in through the "key" extra in setRootView and is passed on unchanged,
 * and the screen closes itself when an EventBus event with code 14001 arrives.
 */
package com.fenlanor.bluetoothlock.locks;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.views.DateTimeButton;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FingerAddActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Renders the calendar's instant to minute precision in 24-hour form using the device locale,
     * so seconds are dropped and 9:05 pm appears as 21:05. This text is what gets sent on as the
     * start or end date string.
     */
    public static String formatDate(Calendar calendar) {
        Date date = new Date(calendar.getTimeInMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.getDefault());
        return formatter.format(date);
    }

    private EditText nameEdit;
    private Switch statusSwitch;
    private LinearLayout effectiveLayout;
    private DateTimeButton startDateButton;
    private DateTimeButton endDateButton;
    private TextView startDateText;
    private TextView endDateText;
    private Button addButton;

    private BluetoothLockBean lockBean;

    /**
     * Epoch milliseconds of the picked start and end. Each stays null until its DateTimeButton
     * reports a date, and each is set just before its text view, so a non-empty date text implies
     * a non-null value here.
     */
    private Long startMillis, endMillis;

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        nameEdit = findViewById(R.id.fingadd_edit);
        nameEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(10)    //设置输入的最大字符数
        });
        statusSwitch = findViewById(R.id.fingadd_status);
        effectiveLayout = findViewById(R.id.fingadd_effective_lin);
        startDateButton = findViewById(R.id.fingadd_effective_date_start);
        endDateButton = findViewById(R.id.fingadd_effective_date_end);
        startDateText = findViewById(R.id.fingadd_effective_tv_start);
        endDateText = findViewById(R.id.fingadd_effective_tv_end);
        addButton = findViewById(R.id.fingadd_btn);
        addButton.setOnClickListener(this);

        // Checked means no validity window. Hiding the block makes onClick skip all date checks
        // and send ischeckdate as false.
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    effectiveLayout.setVisibility(View.GONE);
                } else {
                    effectiveLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        startDateButton.setonDateListener(new DateTimeButton.DateListener() {

            @Override
            public void getdate(Calendar cal) {
                // Stored before the text is written, because onClick uses the text to test whether
                // a date was picked but compares these millisecond values.
                startMillis = cal.getTimeInMillis();
                String time = formatDate(cal);
                if (!TextUtils.isEmpty(time)) {
                    startDateText.setText(time);
                }
            }
        });

        endDateButton.setonDateListener(new DateTimeButton.DateListener() {
            @Override
            public void getdate(Calendar cal) {
                endMillis = cal.getTimeInMillis();
                String time = formatDate(cal);
                if (!TextUtils.isEmpty(time)) {
                    endDateText.setText(time);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fingadd_btn) {
            boolean ischeck = false;
            // The visibility of the date block, not the switch state itself, selects the timed
            // mode here. The two stay in step through the switch listener.
            if (effectiveLayout.getVisibility() == View.VISIBLE) {
                ischeck = true;
                String start_time = startDateText.getText().toString();
                if (TextUtils.isEmpty(start_time)) {
                    showToast(getStringByID(R.string.choosestartdate));
                    return;
                }
                String end_time = endDateText.getText().toString();
                if (TextUtils.isEmpty(end_time)) {
                    showToast(getStringByID(R.string.chooseenddate));
                    return;
                }
                // Both date texts were checked as non-empty above, which guarantees both Long
                // values were set, so unboxing here does not meet null.
                if (startMillis > endMillis) {
                    showToast(getStringByID(R.string.startdatebigerenddate));
                    return;
                }
                // The window must be at least 5 minutes, since 5*60*1000 is 300000 ms. A start at
                // 10:00 and end at 10:03 differ by 180000 and are rejected, and equal times pass
                // the check above but fail here.
                if ((endMillis - startMillis)<5*60*1000) {
                    showToast(getStringByID(R.string.startdatebigerenddate5));
                    return;
                }
            }

            String name = nameEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                showToast(getStringByID(R.string.inputfingername));
                return;
            }

            // These extra keys must match those read in FingerAddStartActivity.setRootView. In the
            // untimed mode the date texts can be empty and both millisecond extras can be null.
            Intent intent = new Intent(this, FingerAddStartActivity.class);
            intent.putExtra("key", lockBean);
            intent.putExtra("name", name);
            intent.putExtra("ischeckdate", ischeck);
            intent.putExtra("startdate", startDateText.getText().toString());
            intent.putExtra("enddate", endDateText.getText().toString());
            intent.putExtra("l_startdate", startMillis);
            intent.putExtra("l_enddate", endMillis);
            startActivity(intent);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBusBean) {
        // Code 14001 is posted by FingerAddSetActivity after the new fingerprint is uploaded and
        // by FingerDetailActivity after a delete, and either closes this form.
        if (eventBusBean.getCode() == 14001) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; every key, Back included, is reported as unhandled by returning
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击了返回键
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_doorlockadd);
        setTitleText(getString(R.string.finger_add));

        Intent intent = getIntent();
        lockBean = intent.getParcelableExtra("key");
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }
}
