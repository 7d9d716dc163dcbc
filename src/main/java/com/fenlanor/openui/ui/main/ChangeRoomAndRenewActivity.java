/*
 * Shows the user's rooms plus a locally built personal room, and lets the user pick the default
 * room, delete expired rooms, open renewal requests and open notification settings. initData
 * builds the personal room and the adapter, then calls loadRooms. loadRooms hands the fetched list
 * to showRooms, or falls back to showPersonalOnly. showRooms fills the single displayRooms list
 * the adapter draws from. EventBus code 12000, which the notification screen posts after saving,
 * reloads the list; code 12001 is posted when the default room is set or found.
 */
package com.fenlanor.openui.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.AllRooms;
import com.fenlanor.mclient.client.beans.RoomInfo;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.mclient.common.SessionManager;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.ConfirmDialog;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.ui.key.AllKeysRemarkActivity;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.views.swipe.SwipeItemLayout;
import com.fenlanor.openui.views.swipe.SwipeMenuRecyclerView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeRoomAndRenewActivity extends BaseTitleActivity {

    private SwipeMenuRecyclerView recyclerView;
    private TextView emptyText;
    /**
     * The adapter's backing list; it is only cleared and refilled, never replaced, so
     * notifyDataSetChanged sees each change.
     */
    public ArrayList<RoomInfo> displayRooms = new ArrayList<>();
    /**
     * Rooms with is_expired 0, handed to the notification screen.
     */
    public ArrayList<RoomInfo> activeRooms = new ArrayList<>();
    private CommonAdapter<RoomInfo> adapter;
    /**
     * Exists only on the client: its uid is the user's phone and identity "99" marks it in
     * selectRoom.
     */
    private RoomInfo personalRoom;
    private int currentPage = 1;
    private static final int pageSize = 30;
    /**
     * Created on first delete and then reused.
     */
    private ConfirmDialog confirmDialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_change_room);
        setTitleText(getStringByID(R.string.room));
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public void initData() {
        //创建私人空间
        personalRoom = new RoomInfo();
        personalRoom.setUid(ZghlMClient.getInstance().getUserPhone());
        personalRoom.setUr_transfer_phone(ZghlMClient.getInstance().getUserPhone());
        personalRoom.setUr_identity("99");
        personalRoom.setUr_identity_txt("私人空间");
        personalRoom.setProject_name(getStringByID(R.string.mine));
        personalRoom.setBuilding_name(getStringByID(R.string.mine));
        personalRoom.setRoom_name(getStringByID(R.string.room));
        //私人空间的到期时间，单位秒
        personalRoom.setUr_expired((System.currentTimeMillis() / 1000 + 99L * 365 * 24 * 60 * 60) + "");
        personalRoom.setIs_expired(0);
        displayRooms.add(personalRoom);

        // 设置布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        //设置为垂直布局，这也是默认的
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置布局管理器
        recyclerView.setLayoutManager(manager);
        adapter = new CommonAdapter<RoomInfo>(this, R.layout.item_change_room2, displayRooms) {
            @Override
            protected void convert(ViewHolder holder, final RoomInfo room, int position) {
                // Type 0 is the header row inserted by showRooms; it shows only the type_00
                // layout.
                if (room.getType() == 0) {
                    holder.setVisible(R.id.type_00, true);
                    holder.setVisible(R.id.type_01, false);
                } else {
                    holder.setVisible(R.id.type_00, false);
                    holder.setVisible(R.id.type_01, true);
                    holder.setVisible(R.id.text_state, false);
                    // Holders are recycled and the branch below may turn this button into a
                    // renewal button, so its original text and background are restored first.
                    resetDeleteButton((TextView) holder.getView(R.id.text_delete));

                    holder.setText(R.id.project_name, room.getProject_name() + "（" + room.getUr_identity_txt() + "）");
                    holder.setText(R.id.building_and_room, room.getBuilding_name() + room.getRoom_name());

                    // The default room is re-saved to SessionManager every time its row binds.
                    if ("Y".equals(room.getUr_default_room())) {
                        ((ImageView) holder.getView(R.id.select_room_iv)).setPadding(0, 0, 10, 0);
                        holder.setImageResource(R.id.select_room_iv, R.drawable.service_select_icon);
                        LogUtil.d("BaseActivity", "ChangeRoom id=" + room.project_id + " uid=" + room.project_uid + " > " + room.uid);
                        SessionManager.getInstance().saveDefRoom(room);
                    } else {
                        ((ImageView) holder.getView(R.id.select_room_iv)).setPadding(0, 0, 0, 0);
                        holder.setImageResource(R.id.select_room_iv, 0);
                    }

                    //已过期可删除
                    if (room.getIs_expired() == 1) {
                        holder.setVisible(R.id.set_silent, false);

                        holder.setTextColor(R.id.project_name, Color.parseColor("#999999"));
                        holder.setOnClickListener(R.id.layout_item_record, null);
                        holder.setOnClickListener(R.id.time_out_text, null);
                        holder.setVisible(R.id.time_out_text, true);
                        holder.setVisible(R.id.text_applyrenewal, false);

                        holder.setOnClickListener(R.id.text_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                deleteRoom(room);
                            }
                        });

                        //续期记录状态
                        if (room.getState() == 0) {//0:从未申请续期
                            holder.setVisible(R.id.text_applyrenewal, true);
                            holder.setOnClickListener(R.id.text_applyrenewal, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openRecordPage(room);
                                }
                            });
                        } else if (room.getState() == 1) {//1:等待续期
                            holder.setVisible(R.id.text_state, true);
                            holder.setTextColor(R.id.text_state, getResources().getColor(R.color.black_999));
                            holder.setText(R.id.text_state, getResources().getString(R.string.wait_renewal));
                        } else if (room.getState() == 2) {//2:续期通过
                            holder.setVisible(R.id.text_state, true);
                            holder.setTextColor(R.id.text_state, getResources().getColor(R.color.black_999));
                            holder.setText(R.id.text_state, getResources().getString(R.string.rennwal_pass));
                        } else if (room.getState() == 3) {//3.续期拒绝
                            holder.setVisible(R.id.text_state, true);
                            holder.setTextColor(R.id.text_state, getResources().getColor(R.color.pink_fc8));
                            holder.setText(R.id.text_state, getResources().getString(R.string.renewal_not_pass));
                        }

                    } else {
                        holder.setVisible(R.id.text_applyrenewal, false);
                        holder.setTextColor(R.id.project_name, Color.parseColor("#333333"));

                        //距到期是否超过30天
                        long currentTime = System.currentTimeMillis() / 1000;
                        long expiredTime = 0;
                        try {
                            expiredTime = Long.parseLong(room.getUr_expired());
                        } catch (Exception e) {
                        }

                        // 30 days is 2,592,000 s; a room expiring in 10 days (864,000 s) takes the
                        // else branch and shows the renewal swipe button.
                        if (expiredTime - currentTime > 60 * 60 * 24 * 30) {
                            holder.setVisible(R.id.time_out_text, false);
                            if ("Y".equals(room.getUr_dnd())) {
                                holder.setVisible(R.id.set_silent, true);
                            } else {
                                holder.setVisible(R.id.set_silent, false);
                            }
                            holder.setOnClickListener(R.id.layout_item_record, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectRoom(room);
                                }
                            });
                        } else {
                            holder.setVisible(R.id.set_silent, false);
                            if ("Y".equals(room.getUr_dnd())) {

                                holder.setVisible(R.id.set_silent_swipe, true);
                            } else {
                                holder.setVisible(R.id.set_silent_swipe, false);
                            }

                            // The swipe menu's delete button becomes a renewal button here;
                            // resetDeleteButton undoes this on the next bind.
                            TextView tv = holder.getView(R.id.text_delete);
                            tv.setBackgroundResource(R.color.btn_blue);
                            tv.setText(R.string.renewal);
                            holder.setVisible(R.id.text_state, true);

                            SwipeItemLayout swipeItemLayout = holder.getView(R.id.time_out_text);
                            swipeItemLayout.setVisibility(View.VISIBLE);
                            swipeItemLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap selects the room only while the swipe menu is closed.
                                    if (!((SwipeItemLayout) v).isOpen()) {
                                        selectRoom(room);
                                    }
                                }
                            });
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openRecordPage(room);
                                }
                            });
                        }
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        LoadingDialog.show(this);

        loadRooms(false);
    }

    /**
     * 选择房间
     */
    private void selectRoom(RoomInfo room) {
        //选择私人空间
        if (room.getUr_identity().equals("99")) {
            ZghlMClient.getInstance().setDefRoomid(room.getUid());
            showToast(getStringByID(R.string.mine) + getStringByID(R.string.room));
            loadRooms(true);

            EventBus.getDefault().post(new EventBusBean(0, 12001, ""));
            finish();
        } else {
            LoadingDialog.showWithMessage(ChangeRoomAndRenewActivity.this, "");
            // The local default id uses room_id, while the server call below takes uid.
            ZghlMClient.getInstance().setDefRoomid(room.room_id);
            ZghlMClient.getInstance().setDefRoom(room.uid, new ZghlStateListener() {
                @Override
                public void onError(int errorCode, String message) {
                    LoadingDialog.dismissInstance();
                    showToast(getStringByID(R.string.ser_edit_fail));
                }

                @Override
                public void onSuccess(int successCode, String dataJson) {
                    LoadingDialog.dismissInstance();
                    loadRooms(true);
                }
            });
        }
    }

    @Override
    public void initView() {
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.change_room_recyc);
        emptyText = (TextView) findViewById(R.id.text_empty);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean msg) {
        // Posted by the notification screen after a save, so its changes show up here.
        switch (msg.getCode()) {
            case 12000:
                loadRooms(true);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * 跳转续期页面
     **/
    public void openRecordPage(RoomInfo room) {
        // Identity "0" is sent as "1"; other identities pass through unchanged.
        String identity = room.getUr_identity();
        if (TextUtils.equals("0", identity)) {
            identity = "1";
        }
        Intent intent = new Intent(this, AllKeysRemarkActivity.class);
        intent.putExtra("record_identity", identity + "");
        intent.putExtra("project_id", room.getProject_id());
        intent.putExtra("building_id", room.getBuilding_id());
        intent.putExtra("room_id", room.getRoom_id());
        startActivity(intent);
    }

    /**
     * 触发删除房间操作
     */
    public void deleteRoom(final RoomInfo room) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
        }
        confirmDialog.showDialog();
        // The listener is replaced on every call, so confirming always deletes the most recently
        // tapped room.
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
                LoadingDialog.show(ChangeRoomAndRenewActivity.this);
                ZghlMClient.getInstance().deleteRoom(room.getUid(), new ZghlStateListener() {
                    @Override
                    public void onError(int errorCode, String message) {
                        ToastUtil.show(message);
                        LoadingDialog.dismissInstance();
                    }

                    @Override
                    public void onSuccess(int successCode, String dataJson) {
                        // loadRooms' callbacks dismiss the loading dialog shown above; false keeps
                        // this reload from posting 12001.
                        loadRooms(false);
                        ToastUtil.show(getStringByID(R.string.commit_success));
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the list as active rooms, then the header row, then the personal room, then expired
     * rooms. For example, A active, B expired and C active give [A, C, header, personal, B].
     * displayRooms always holds the personal room at the check below, so the header is always
     * added.
     */
    public void showRooms(List<RoomInfo> data, boolean postConnect) {
        displayRooms.clear();
        displayRooms.add(personalRoom);
        activeRooms.clear();
        for (int i = 0; i < data.size(); i++) {
            RoomInfo r = data.get(i);
            if (TextUtils.equals("Y", r.getUr_default_room())) {
                // Posts once for each room marked default, only when the caller asked for it.
                if (postConnect) {
                    EventBus.getDefault().post(new EventBusBean(0, 12001, ""));
                }
            }
            if (r.getIs_expired() == 0) {
                activeRooms.add(r);
            } else {
                displayRooms.add(r);
            }
        }

        if (!displayRooms.isEmpty()) {
            RoomInfo alarm = new RoomInfo();
            alarm.setType(0);
            displayRooms.add(0, alarm);
        }

        // The title action is shown only when there are active rooms; otherwise the text is
        // blanked and clicks do nothing.
        if (!activeRooms.isEmpty()) {
            setRightTextAndClick(getStringByID(R.string.ser_notice_setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChangeRoomAndRenewActivity.this, ChangeRoomAlarmSingleActivity.class);
                    intent.putParcelableArrayListExtra("alarm", activeRooms);
                    startActivity(intent);
                }
            });
        } else {
            setRightTextAndClick("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        displayRooms.addAll(0, activeRooms);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetch errors and empty results both fall back to the personal room alone.
     */
    public void loadRooms(final boolean postConnect) {
        ZghlMClient.getInstance().getMyRooms(new ZghlStateListener() {
            @Override
            public void onError(int errorCode, String message) {
                LogUtil.e("ChangeRoom", "onError " + errorCode + " - " + message);
                LoadingDialog.dismissInstance();
                showPersonalOnly();
            }

            @Override
            public void onSuccess(int successCode, String dataJson) {
                AllRooms allRooms = NetDataFormat.getDataByT(AllRooms.class, dataJson);
                LogUtil.e("ChangeRoom", "onSuccess " + allRooms.toString());
                LoadingDialog.dismissInstance();
                if (allRooms.getData() == null || allRooms.getData().isEmpty()) {
                    showPersonalOnly();
                } else {
                    showRooms(allRooms.getData(), postConnect);
                }
            }
        });
    }

    private void resetDeleteButton(TextView tv) {
        // The first bind of each button stores its layout text and background in the tag, and
        // later binds restore them. It runs before the renewal branch changes the button, so the
        // stored values are the layout's own.
        Object[] original = (Object[]) tv.getTag();
        if (original == null) {
            tv.setTag(new Object[]{tv.getText(), tv.getBackground()});
        } else {
            tv.setText((CharSequence) original[0]);
            tv.setBackground((Drawable) original[1]);
        }
    }

    /**
     * Leaves out the header row and leaves activeRooms and the title action as they were.
     */
    private void showPersonalOnly() {
        displayRooms.clear();
        displayRooms.add(personalRoom);
        adapter.notifyDataSetChanged();
    }
}
