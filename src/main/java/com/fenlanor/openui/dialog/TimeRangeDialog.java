/*
 * Shows a dialog with two 24-hour TimePickers for choosing a same-day time range, and returns the
 * range as one "HH:mm-HH:mm" string. The constructor only inflates the layout. showDialog then
 * runs initViews, which sizes the window, binds the pickers and buttons and presets the range, and
 * after that calls showWindow. On confirm the start must not be later than the end; a valid range
 * is formatted, passed to the listener, and the dialog closes.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import com.fenlanor.openui.R;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeRangeDialog extends BaseDialog implements View.OnClickListener {

    private Activity ownerActivity;
    private TimePicker startTimePicker;
    private TimePicker endTimePicker;
    private Button confirmButton;
    private Button cancelButton;
    private OnTimeSelectedListener callback;

    public TimeRangeDialog(@NonNull Activity context) {
        super(context);
        ownerActivity = context;
        showWithLayout(R.layout.dialog_timetotime, 0);
    }

    private void initViews() {
        // The window is centered, as wide as the screen minus 60dp, as tall as its content, with a
        // half-dimmed background and no window animation.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = DensityUtil.getScreenSize(ownerActivity, false).x - DensityUtil.dp2px(60f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;
        startTimePicker = (TimePicker) findView(R.id.start_time);
        startTimePicker.setIs24HourView(true);
        endTimePicker = (TimePicker) findView(R.id.end_time);
        endTimePicker.setIs24HourView(true);
        confirmButton = (Button) findView(R.id.bt_dialog_confirm);
        cancelButton = (Button) findView(R.id.bt_dialog_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        dialog.setOnDismissListener(this);
        // The defaults cover the whole day, so confirming without changes yields "00:00-23:59".
        startTimePicker.setCurrentMinute(0);
        startTimePicker.setCurrentHour(0);
        endTimePicker.setCurrentMinute(59);
        endTimePicker.setCurrentHour(23);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_dialog_confirm) {
            // With no listener set, the confirm button does nothing, and the dialog stays open.
            if (callback != null) {
                int startHour = startTimePicker.getCurrentHour();
                int startMinute = startTimePicker.getCurrentMinute();
                int endHour = endTimePicker.getCurrentHour();
                int endMinute = endTimePicker.getCurrentMinute();

                // Hours are compared first and minutes only on equal hours. For example, 10:30 to
                // 10:15 is rejected, while 10:15 to 10:15 is accepted.
                if (startHour > endHour || (startHour == endHour && startMinute > endMinute)) {
                    ToastUtil.show(R.string.startdatebigerenddate);
                    return; // 开始时间晚于结束时间，不回调
                }

                // Only hour and minute are set on today's date, and the pattern prints only those
                // fields. For example, 9:05 and 18:30 give "09:05-18:30".
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.set(Calendar.HOUR_OF_DAY, startHour);
                calendar.set(Calendar.MINUTE, startMinute);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String dateStr = sdf.format(calendar.getTime());

                calendar.set(Calendar.HOUR_OF_DAY, endHour);
                calendar.set(Calendar.MINUTE, endMinute);
                dateStr += "-" + sdf.format(calendar.getTime());

                callback.onTimeSelected(dateStr);
                dismissSafely();
            }
        } else if (v.getId() == R.id.bt_dialog_cancel) {
            dismissSafely();
        }
    }

    /**
     * confirmButton is assigned only in initViews, so this works only after showDialog has run.
     */
    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCallback(OnTimeSelectedListener callback) {
        this.callback = callback;
    }

    public void showDialog() {
        initViews();
        showWindow();
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }
}
