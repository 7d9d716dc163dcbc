/*
 * Form for granting a lock authorization to a phone number, either permanently or for a
 * start-to-end window picked on two date-time buttons. The lock comes from the "key" extra in
 * setRootView. submit validates the form and POSTs it; when the server answers with error code
 * 1095, a dialog offers to resend the same form with update_flag "1". On success it posts event
 * 14006, which makes the list screen reload, and closes. Tapping the country code posts event
 * 10014, and an incoming event 10011 with an int sets the code shown.
 */
package com.fenlanor.bluetoothlock.locks;

import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.views.DateTimeButton;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.TitleMessageDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthorizetonAddActivity extends BaseTitleActivity implements View.OnClickListener {

    private BluetoothLockBean lockBean;

    private EditText phoneEdit;
    private Switch statusSwitch;
    private LinearLayout effectiveLayout;
    private DateTimeButton startButton, endButton;
    private TextView nameText, startText, endText, countryCodeText;
    private Button submitButton;

    /**
     * Keeps minute precision and drops seconds; the formatted text is what submit sends as
     * la_stime and la_etime.
     */
    public static String formatDateTime(Calendar calendar) {
        Date date = new Date(calendar.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Set by the date buttons and used only to check that the start is not after the end. Each is
     * assigned before its label text, so once both labels are non-empty both values are non-null.
     */
    private Long startMillis, endMillis;

    /**
     * uper is false for the first attempt from the submit button and true when resending after the
     * 1095 update dialog; every call rereads and revalidates the whole form.
     */
    private void submit(boolean uper) {
        boolean limited = false;
        // Time-limited mode comes from the visibility of the window layout, which the switch
        // listener toggles, not from the switch itself.
        if (effectiveLayout.getVisibility() == View.VISIBLE) {
            limited = true;
            if (TextUtils.isEmpty(startText.getText().toString())) {
                showToast(getStringByID(R.string.choosestartdate));
                return;
            }
            if (TextUtils.isEmpty(endText.getText().toString())) {
                showToast(getStringByID(R.string.chooseenddate));
                return;
            }

            // Equal start and end times pass; only a start strictly later than the end is
            // rejected.
            if (startMillis > endMillis) {
                showToast(getStringByID(R.string.startdatebigerenddate));
                return;
            }
        }
        String phone = phoneEdit.getText().toString();
        // An empty number or one longer than 11 characters is rejected; the input filter already
        // caps the field at 11.
        if (TextUtils.isEmpty(phone) || phone.length() > 11) {
            showToast(getStringByID(R.string.phone_number_error));
            return;
        }

        LoadingDialog.showWithMessage(this, getStringByID(R.string.data_updata));

        Map<String, String> params = new HashMap();
        params.put("lock_id", lockBean.getLock_uid());
        params.put("la_phone", phone);
        if (limited) {
            params.put("la_type", "2");
            params.put("la_stime", startText.getText().toString());
            params.put("la_etime", endText.getText().toString());
        } else {
            // A permanent grant is sent as la_type "1", and la_stime and la_etime are still sent
            // with a fixed value.
            params.put("la_type", "1");
            params.put("la_stime", "2018-1-1");
            params.put("la_etime", "2018-1-1");
        }
        // update_flag "0" on the first attempt and "1" once the user has agreed to update an
        // existing grant.
        if (!uper) {
            params.put("update_flag", "0");
        } else {
            params.put("update_flag", "1");
        }
        // The leading "+" is stripped, so "+60" is sent as "60".
        params.put("country_code", countryCodeText.getText().toString().replace("+", ""));

        ZghlMClient.getInstance().okGoPOST(params, ApiConfig.getAuthorizationUrl(), new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                LoadingDialog.dismissInstance();
                // Only code 1095 opens the update dialog, whose confirm button calls submit(true);
                // any other error just toasts the server message.
                if (code == 1095) {
                    // A new dialog replaces optionDialog on each 1095 answer, so onSuccess
                    // dismisses the latest one.
                    optionDialog = new TitleMessageDialog(AuthorizetonAddActivity.this);
                    optionDialog.showDialog();
                    optionDialog.setConfirmText(getStringByID(R.string.determine));
                    optionDialog.setTitleAndMessage(getStringByID(R.string.updateauthorization), getStringByID(R.string.whetherupdateauthorization));
                    optionDialog.setCallback(new TitleMessageDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            submit(true);
                        }
                    });
                } else {
                    showToast(msg);
                }
            }

            @Override
            public void onSuccess(int code, String body) {
                // The update dialog exists only on the resend path, so it is dismissed only when
                // uper is true.
                if (uper) {
                    if (optionDialog != null) {
                        optionDialog.dismissSafely();
                    }
                }
                LoadingDialog.dismissInstance();
                showToast(getStringByID(R.string.add_success));
                // Code 14006 makes the list screen reload from page 1; the empty data is not read.
                EventBus.getDefault().post(new EventBusBean<String>(0, 14006, ""));
                finish();
            }
        });

    }

    @Override
    public void initData() {
        if (AppSettings.showCountryCode) {
            // With country codes enabled the default is +60 until event 10011 replaces it;
            // otherwise the code view keeps its layout visibility.
            countryCodeText.setText("+60");
            countryCodeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView() {
        phoneEdit = findViewById(R.id.fingadd_edit);
        // The length filter limits the phone number to 11 characters and the input type limits it
        // to digits; submit checks the length again.
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        phoneEdit.setFilters(filters);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setHint(getStringByID(R.string.phone_input));
        statusSwitch = findViewById(R.id.fingadd_status);
        effectiveLayout = findViewById(R.id.fingadd_effective_lin);
        startButton = findViewById(R.id.fingadd_effective_date_start);
        endButton = findViewById(R.id.fingadd_effective_date_end);
        startText = findViewById(R.id.fingadd_effective_tv_start);
        endText = findViewById(R.id.fingadd_effective_tv_end);
        nameText = findViewById(R.id.fingadd_name);
        nameText.setText(getStringByID(R.string.phone));
        countryCodeText = (TextView) findViewById(R.id.tv_country_code);
        countryCodeText.setOnClickListener(this);
        submitButton = findViewById(R.id.fingadd_btn);
        submitButton.setOnClickListener(this);
        // Checked means permanent and hides the window; unchecked shows it, which makes submit
        // require both dates.
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    effectiveLayout.setVisibility(View.GONE);
                } else {
                    effectiveLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        startButton.setonDateListener(new DateTimeButton.DateListener() {
            @Override
            public void getdate(Calendar c) {
                // The millis are stored before formatting, and the label is updated only when the
                // formatted text is non-empty.
                startMillis = c.getTimeInMillis();
                String time = formatDateTime(c);
                if (!TextUtils.isEmpty(time)) {
                    startText.setText(time);
                }
            }
        });
        endButton.setonDateListener(new DateTimeButton.DateListener() {
            @Override
            public void getdate(Calendar c) {
                endMillis = c.getTimeInMillis();
                String time = formatDateTime(c);
                if (!TextUtils.isEmpty(time)) {
                    endText.setText(time);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fingadd_btn) {
            submit(false);
        } else if (id == R.id.tv_country_code) {
            // The code label is not changed here; it changes only when event 10011 arrives in
            // onEventMainThread.
            EventBus.getDefault().post(new EventBusBean<String>(0, 10014, ""));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    TitleMessageDialog optionDialog;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventMessage) {
        int eventCode = eventMessage.getCode();
        switch (eventCode) {
            case 10011:
                // The cast unboxes the event data, so it must be an Integer; null or any other
                // type throws at runtime.
                int country_code = (int) eventMessage.getData();
                countryCodeText.setText("+" + country_code);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly, and every key, back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_doorlockadd);
        setTitleText(getString(R.string.authorization_add));
        // submit sends this lock's lock uid as lock_id, so it must be set before the first submit.
        lockBean = getIntent().getParcelableExtra("key");
    }
}
