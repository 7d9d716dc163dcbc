/*
 * Lets the user switch do-not-disturb for each room or for all rooms at once. initData reads the
 * rooms from the "alarm" intent extra, seeds dndStates from each room's ur_dnd and sets the header
 * icon; it uses the views that initView looks up, so initView has to run first. RoomAlarmAdapter
 * calls setRoomAlarm and the header click calls setAllAlarm. Both refill the shared alarms list
 * and go through sendAlarm. Only after the server succeeds does sendAlarm update dndStates and the
 * rows, recompute the header and post EventBus code 12000.
 */
package com.fenlanor.openui.ui.main;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.RoomInfo;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.RoomAlarm;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.TimeRangeDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class ChangeRoomAlarmSingleActivity extends BaseTitleActivity {

    private RecyclerView recyclerView;
    private TextView allAlarmView;
    private List<RoomInfo> rooms = new ArrayList<>();
    private CommonAdapter<RoomInfo> adapter;
    /**
     * True while no room is off; a header click sends the opposite value, "N" to every room when
     * true and "Y" otherwise.
     */
    private boolean allSilent = true;
    private List<RoomAlarm> alarms = new ArrayList<>();
    /**
     * Room uid to "Y"/"N"; the adapter draws each checkbox from this map, and it changes only in a
     * successful send.
     */
    TreeMap<String, String> dndStates;
    /**
     * Reset on each successful send and raised by the adapter once per bound "Y" row, so it counts
     * bindings rather than rooms.
     */
    int silentCount;
    TimeRangeDialog timeDialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_change_room_alarm);
        setTitleText(getStringByID(R.string.ser_notice_setting));
    }

    /**
     * Every room gets the same value with no time; the empty uid and position 0 are ignored by the
     * isSetAll branch on success.
     */
    private void setAllAlarm(final String alarm) {
        alarms.clear();
        for (int i = 0; i < rooms.size(); i++) {
            RoomAlarm roomAlarm = new RoomAlarm(rooms.get(i).getUid(), alarm);
            alarms.add(roomAlarm);
        }
        sendAlarm(true, alarm, "", 0, "");
    }

    /**
     * The period is attached only when non-empty, so turning silence off with "" sends no
     * dnd_time.
     */
    final void setRoomAlarm(final int position, final String uid, final String alarm, String time) {
        alarms.clear();
        RoomAlarm roomAlarm = new RoomAlarm(uid, alarm);
        if (!TextUtils.isEmpty(time)) {
            roomAlarm.setDnd_time(time);
        }
        alarms.add(roomAlarm);
        sendAlarm(false, alarm, uid, position, time);
    }

    /**
     * Sends whatever is in alarms as JSON; isSetAll picks the local update on success, and uid,
     * position and time matter only for a single room.
     */
    private void sendAlarm(final boolean isSetAll, final String alarm, final String uid,
                           final int position, String time) {
        LoadingDialog.show(ChangeRoomAlarmSingleActivity.this);
        String str = NetDataFormat.toJSONString(alarms);
        LogUtil.e("json", str);
        Map<String, String> param = new HashMap<>();
        param.put("dnds", str);
        ZghlMClient.getInstance().setRoomAlarm(str, new ZghlStateListener() {
            @Override
            public void onError(int errorCode, String message) {
                LoadingDialog.dismissInstance();
                ChangeRoomAlarmSingleActivity.this.showToast(message);
            }

            @Override
            public void onSuccess(int successCode, String dataJson) {
                // onDestroy nulls these fields, so a reply that arrives after the screen closed
                // skips all view work.
                if (rooms == null || dndStates == null || adapter == null) {
                    // The screen is gone; only let other screens reload the room list.
                    EventBus.getDefault().post(new EventBusBean(0, 12000, ""));
                    LoadingDialog.dismissInstance();
                    return;
                }
                // Cleared before the rows rebind, since the adapter increments it during binding.
                silentCount = 0;
                if (isSetAll) {
                    for (int i = 0; i < rooms.size(); i++) {
                        dndStates.put(rooms.get(i).getUid(), alarm);
                        rooms.get(i).setUr_dnd(alarm);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // With an empty time the row keeps its previous period text.
                    if (!TextUtils.isEmpty(time)) {
                        rooms.get(position).setUr_dnd_time(time);
                    }
                    dndStates.put(uid, alarm);
                    adapter.notifyItemChanged(position);
                }
                // Any room whose entry is not exactly "Y", null included, clears the header; e.g.
                // A="Y", B="N" gives allSilent false, so the next header click sends "Y" to both.
                boolean anyN = false;
                for (int i = 0; i < rooms.size(); i++) {
                    if (!"Y".equals(dndStates.get(rooms.get(i).getUid()))) {
                        anyN = true;
                        break;
                    }
                }
                if (anyN) {
                    allAlarmView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_select_0_icon_, 0, 0, 0);
                    allSilent = false;
                } else {
                    allAlarmView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_select_1_icon, 0, 0, 0);
                    allSilent = true;
                }
                EventBus.getDefault().post(new EventBusBean(0, 12000, ""));
                LoadingDialog.dismissInstance();
            }
        });
    }


    @Override
    public void initData() {
        dndStates = new TreeMap<>();
        // The whole list is replaced by the intent extra; the loop below assumes it is present.
        rooms = getIntent().getParcelableArrayListExtra("alarm");
        for (int i = 0; i < rooms.size(); i++) {
            RoomInfo room = rooms.get(i);
            dndStates.put(room.getUid(), room.getUr_dnd());
            // Only an exact "N" clears allSilent here, while sendAlarm treats anything other than
            // "Y" as off.
            if (TextUtils.equals("N", room.getUr_dnd())) {
                allSilent = false;
            }
        }
        if (allSilent) {
            allAlarmView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_select_1_icon, 0, 0, 0);
        } else {
            allAlarmView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_select_0_icon_, 0, 0, 0);
        }
        // 创建线性布局
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        //设置为垂直布局，这也是默认的
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置布局管理器
        recyclerView.setLayoutManager(manager);
        // The adapter holds this activity so it can read dndStates and timeDialog and call
        // setRoomAlarm.
        adapter = new RoomAlarmAdapter(this, this, R.layout.item_change_room_alarm, rooms);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.change_room_recyc);
        allAlarmView = (TextView) findViewById(R.id.text_all_alarm);
        allAlarmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allSilent) {
                    setAllAlarm("N");
                } else {
                    setAllAlarm("Y");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These nulls are what the guard in sendAlarm's success callback checks.
        rooms = null;
        adapter = null;
        dndStates = null;
        allSilent = false;
        silentCount = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
