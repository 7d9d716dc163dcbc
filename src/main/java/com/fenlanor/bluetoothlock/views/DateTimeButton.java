/*
 * Turns a click into a chosen Calendar. A date dialog opens first; then, unless timeLastMinute is
 * set, a 24-hour time dialog follows. The result goes to the listener set through
 * setonDateListener, and both dialogs share one Calendar created for that click.
 */
package com.fenlanor.bluetoothlock.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;

import java.util.Calendar;

/**
 * 点击后选日期和时间，结果交给 DateListener。setTimeLastMinute(true) 时只选日期，时间取当天 23:59
 */
public class DateTimeButton extends AppCompatButton implements View.OnClickListener {
    private DateListener dateListener;
    private boolean timeLastMinute = false;

    public DateTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setonDateListener(DateListener listener) {
        this.dateListener = listener;
    }

    public void setTimeLastMinute(boolean lastMinute) {
        this.timeLastMinute = lastMinute;
    }

    @Override
    public void onClick(View v) {
        // Created fresh on each click, so an earlier choice never carries over; it also starts the
        // date dialog on today.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Setting 23:59:00 here means the date-only path already holds the last minute of
                // the picked day, and the time path only has to overwrite hour and minute, with
                // seconds left at 0. DatePicker's zero-based month matches Calendar's.
                calendar.set(year, month, dayOfMonth, 23, 59, 0);
                if (timeLastMinute) {
                    notifyDate(calendar);
                    return;
                }
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Picking 08:30 gives 08:30:00 on the chosen day. Cancelling the time
                        // dialog never reaches this code, so no result is delivered.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        notifyDate(calendar);
                    }
                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Without a listener the chosen time is dropped.
     */
    private void notifyDate(Calendar calendar) {
        if (dateListener != null) {
            dateListener.getdate(calendar);
        }
    }

    public interface DateListener {
        void getdate(Calendar c);
    }
}
