/*
 * Binds each room row on the do-not-disturb screen, drawing its checkbox from the activity's
 * dndStates and showing the stored period if there is one. Tapping a checked box sends "N" at
 * once. Tapping an unchecked box opens a TimeRangeDialog and sends "Y" only after a period is
 * picked. The checkbox changes only when the activity's successful send refreshes the row.
 */
package com.fenlanor.openui.ui.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fenlanor.mclient.client.beans.RoomInfo;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.dialog.TimeRangeDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

class RoomAlarmAdapter extends CommonAdapter<RoomInfo> {

    final ChangeRoomAlarmSingleActivity activity;

    RoomAlarmAdapter(ChangeRoomAlarmSingleActivity act, Context context, int layoutId, List<RoomInfo> datas) {
        super(context, layoutId, datas);
        activity = act;
    }


    @Override
    protected void convert(ViewHolder holder, final RoomInfo room, final int position) {
        holder.setText(R.id.project_name, room.getProject_name() + "（" + room.getUr_identity_txt() + "）");
        holder.setText(R.id.building_and_room, room.getBuilding_name() + room.getRoom_name());

        if (!TextUtils.isEmpty(room.getUr_dnd_time())) {
            holder.setText(R.id.silent_time, activity.getStringByID(R.string.not_disturb_period) + " " + room.getUr_dnd_time());
        } else {
            holder.setText(R.id.silent_time, "");
        }

        // dndStates, not room.getUr_dnd(), drives the icon, so the row reflects the latest saved
        // value.
        if ("Y".equals(activity.dndStates.get(room.getUid()))) {
            holder.setImageResource(R.id.set_silent, R.drawable.select_select_1_icon);
            activity.silentCount++;
        } else {
            holder.setImageResource(R.id.set_silent, R.drawable.select_select_0_icon_);
        }

        LogUtil.e("count", activity.silentCount + "");

        holder.setOnClickListener(R.id.set_silent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("Y".equals(activity.dndStates.get(room.getUid()))) {
                    activity.setRoomAlarm(position, room.getUid(), "N", "");
                } else {
                    // A new dialog is made for each tap and stored on the activity.
                    activity.timeDialog = new TimeRangeDialog(activity);
                    activity.timeDialog.showDialog();
                    activity.timeDialog.setCallback(new TimeRangeDialog.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(String time) {
                            activity.setRoomAlarm(position, room.getUid(), "Y", time);
                        }
                    });
                }
            }
        });
    }
}
