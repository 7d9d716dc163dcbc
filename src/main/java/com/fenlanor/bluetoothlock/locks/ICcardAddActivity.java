/*
 * Collects a name and an optional validity window for a new IC card, then hands them to
 * ICcardSetActivity. initView links the switch to showing or hiding the date area, and links each
 * DateTimeButton to storing both a millisecond value and a formatted string. onClick checks the
 * form and packs everything into extras. The screen closes itself when an EventBusBean with code
 * 14002 arrives, which ICcardSetActivity and ICcardDetailActivity post after a successful add or
 * delete.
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

/**
 * 添加IC卡
 */
public class ICcardAddActivity extends BaseTitleActivity implements View.OnClickListener{
    /**
     * Parcelable lock read from the "key" extra and passed on under the same key to the next
     * screen.
     */
    private BluetoothLockBean lockBean;
    private EditText nameEdit;
    private Switch statusSwitch;
    private LinearLayout effectiveLayout;
    private DateTimeButton startDateButton,endDateButton;
    private TextView startDateText,endDateText;
    private Button submitButton;
    /**
     * Boxed so they stay null until a date is picked; each is written by the same listener that
     * fills the matching TextView.
     */
    private Long startMillis,endMillis;

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_doorlockadd);
        setTitleText(getString(R.string.iccard_add));
        lockBean = getIntent().getParcelableExtra("key");
    }

    @Override
    public void initView() {
        nameEdit = (EditText) findViewById(R.id.fingadd_edit);
        // Caps the card name at 10 characters; the filter cuts longer input, pasted text included.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        statusSwitch = (Switch) findViewById(R.id.fingadd_status);
        effectiveLayout = (LinearLayout) findViewById(R.id.fingadd_effective_lin);
        startDateButton = (DateTimeButton) findViewById(R.id.fingadd_effective_date_start);
        endDateButton = (DateTimeButton) findViewById(R.id.fingadd_effective_date_end);
        startDateText = (TextView) findViewById(R.id.fingadd_effective_tv_start);
        endDateText = (TextView) findViewById(R.id.fingadd_effective_tv_end);
        submitButton = (Button) findViewById(R.id.fingadd_btn);
        submitButton.setOnClickListener(this);
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked hides the validity fields, and onClick then skips date checks, because
                // it tests this layout's visibility rather than the switch.
                if (isChecked) {
                    effectiveLayout.setVisibility(View.GONE);
                } else {
                    effectiveLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        startDateButton.setonDateListener(new DateTimeButton.DateListener() {
            @Override
            public void getdate(Calendar ca) {
                // The millis are stored before formatting, so onClick compares the exact picked
                // times rather than the minute-level text.
                startMillis = ca.getTimeInMillis();
                String date = formatDate(ca);
                if (!TextUtils.isEmpty(date)) {
                    startDateText.setText(date);
                }
            }
        });
        endDateButton.setonDateListener(new DateTimeButton.DateListener() {
            @Override
            public void getdate(Calendar ca) {
                endMillis = ca.getTimeInMillis();
                String date = formatDate(ca);
                if (!TextUtils.isEmpty(date)) {
                    endDateText.setText(date);
                }
            }
        });
    }

    /**
     * Renders a time as "yyyy-MM-dd HH:mm" in the device locale and drops seconds, so a 14:05:30
     * pick ends in "14:05". A new SimpleDateFormat is built per call rather than shared.
     */
    public static String formatDate(Calendar time) {
        Date date = new Date(time.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fingadd_btn:
                boolean checkDate = false;
                // Dates only matter while the validity area is shown; checkDate passes that choice
                // on to the next screen.
                if (effectiveLayout.getVisibility() == View.VISIBLE){
                    checkDate = true;
                    if (TextUtils.isEmpty(startDateText.getText().toString())){
                        showToast(getStringByID(R.string.choosestartdate));
                        return;
                    }
                    if (TextUtils.isEmpty(endDateText.getText().toString())){
                        showToast(getStringByID(R.string.chooseenddate));
                        return;
                    }
                    // Non-empty texts mean both Longs were set by their listeners, so unboxing
                    // here never meets null; equal start and end pass.
                    if (startMillis > endMillis){
                        showToast(getStringByID(R.string.startdatebigerenddate));
                        return;
                    }
                }

                String name = nameEdit.getText().toString();
                if (TextUtils.isEmpty(name)){
                    showToast(getStringByID(R.string.inputcardname));
                    return;
                }
                Intent intent = new Intent(ICcardAddActivity.this, ICcardSetActivity.class);
                intent.putExtra("key", lockBean);
                intent.putExtra("name",name);
                // Formatted strings and raw millis are both sent: ICcardSetActivity uploads the
                // strings and writes the millis to the lock. With the area hidden these extras
                // hold whatever was picked earlier, or nothing.
                intent.putExtra("ischeckdate", checkDate);
                intent.putExtra("startdate", startDateText.getText().toString());
                intent.putExtra("enddate", endDateText.getText().toString());
                intent.putExtra("l_startdate",startMillis);
                intent.putExtra("l_enddate", endMillis);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event){
        // Code 14002 is posted after a card is added or deleted, which closes this form along with
        // those screens.
        if (event.getCode() == 14002){
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void initData() {

    }
}
