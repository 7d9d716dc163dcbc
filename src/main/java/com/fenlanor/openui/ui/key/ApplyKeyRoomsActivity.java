/*
 * Lets the user pick a room in a building chosen earlier, as one step of a key application. The
 * SelectedInfo passed in the intent supplies the community and the building. initData shows them,
 * fetches the building's rooms, sorts them by pinyin and builds a letter index for the side bar.
 * Tapping a room asks the server whether that room was already applied for; RoomCheckListener then
 * either continues through openAddMessage, which adds the room to SelectedInfo and opens the
 * message screen, or shows a dialog or a toast. An event with code 10005 closes the screen.
 */
package com.fenlanor.openui.ui.key;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.BuildingInfo;
import com.fenlanor.openui.beans.CommunityInfo;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.RoomsInfo;
import com.fenlanor.openui.beans.SelectedInfo;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.PinyinHelper;
import com.fenlanor.openui.views.WaveSideBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 钥匙申请 -- 选择房间号
 */
public class ApplyKeyRoomsActivity extends BaseTitleActivity {

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mine_apply_key_rooms);
        setTitleText(getStringByID(R.string.room));
        // selectedInfo is read here and used later by showSelectedText, loadRooms and
        // openAddMessage, so the extra must carry a community and a building.
        selectedInfo = getIntent().getParcelableExtra("selectedInfo");
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    private RecyclerView roomList;
    private WaveSideBar sideBar;
    /**
     * Holds the upper-case first letters of the loaded rooms, in sorted order and without
     * duplicates; these become the side bar's index.
     */
    List<String> sectionIndexes = new ArrayList<>();
    private TextView emptyView;
    private List<RoomsInfo> rooms;
    private CommonAdapter<RoomsInfo> roomAdapter;
    private PinyinComparator pinyinComparator;
    private LinearLayoutManager layoutManager;
    private TextView selectedText;
    /**
     * Package-private so that RoomCheckListener can read the phone number from it.
     */
    SelectedInfo selectedInfo;

    @Override
    public void initData() {

        showSelectedText();

        rooms = new ArrayList<>();
        roomAdapter = new CommonAdapter<RoomsInfo>(this, R.layout.item_contact_property, rooms) {
            @Override
            protected void convert(ViewHolder holder, RoomsInfo roomsInfo, int position) {
                holder.setText(R.id.text_name, roomsInfo.getRoom_name());
                // The tag image in the row layout is hidden for every room.
                holder.setVisible(R.id.img_tag, false);
            }
        };
        roomList.setAdapter(roomAdapter);

        roomAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                checkRoomApplied(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        loadRooms();
    }

    private void checkRoomApplied(int position) {
        LoadingDialog.showWithMessage(this, "");
        // The position is captured with the request, and the listener later looks the room up in
        // rooms by that position.
        ZghlMClient.getInstance().checkIfAppliedRoom(rooms.get(position).getUid(), new RoomCheckListener(this, position));
    }

    @Override
    public void initView() {
        roomList = (RecyclerView) findViewById(R.id.recy_area);
        sideBar = (WaveSideBar) findViewById(R.id.rooms_side_bar);
        emptyView = findViewById(R.id.text_empty);
        selectedText = findViewById(R.id.rooms_selected_text);
        layoutManager = new LinearLayoutManager(this);
        roomList.setLayoutManager(layoutManager);

        sideBar.setLazyRespond(true);
        pinyinComparator = new PinyinComparator();
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Example: index "B" selects the first room whose first pinyin is "b"; if no room
                // matches, the list scrolls to position 0.
                int selectPosition = 0;
                for (int i = 0; i < rooms.size(); i++) {
                    if (rooms.get(i).getFirstPinYin().equals(index.toLowerCase())) {
                        selectPosition = i;
                        break;
                    }
                }
                scrollToRoom(selectPosition);
            }
        });
    }

    private void showSelectedText() {
        CommunityInfo communityInfo = selectedInfo.getCommunityInfo();
        BuildingInfo buildingInfo = selectedInfo.getBuilding();
        selectedText.setText(communityInfo.getProject_name_path() + "\n" + communityInfo.getProject_name() + " " + buildingInfo.getBuilding_name());
    }

    private void scrollToRoom(int position) {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        // A target above the viewport, or at its first visible row, is handled by
        // scrollToPosition, which brings it to the top.
        if (position <= firstPosition) {
            roomList.scrollToPosition(position);
        } else if (position <= lastPosition) {
            // For a visible target the child index is position minus firstPosition. With the first
            // visible row at 5 and a target of 8, that is child 3, and scrolling by its top places
            // it at the top of the list.
            int top = roomList.getChildAt(position - firstPosition).getTop();
            roomList.scrollBy(0, top);
        } else {
            // Below the viewport, scrollToPosition only makes the row visible without aligning it
            // to the top.
            roomList.scrollToPosition(position);
        }
    }

    private void loadRooms() {
        LoadingDialog.showWithMessage(this, "");
        BuildingInfo buildingInfo = selectedInfo.getBuilding();
        String building_uid = buildingInfo.getUid();

        ZghlMClient.getInstance().getRooms(building_uid, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.e("onFail");
                LoadingDialog.dismissInstance();

                showEmptyView();
            }

            @Override
            public void onSuccess(int code, String data) {
                // The response is parsed as an array of RoomsInfo; an empty array shows the empty
                // view instead of the list.
                List<RoomsInfo> dataList = NetDataFormat.getDataByTArray(data, RoomsInfo.class);
                LogUtil.e("onSuccess", dataList.size() + "");
                LoadingDialog.dismissInstance();
                if (dataList.isEmpty()) {
                    showEmptyView();
                } else {
                    showRooms(dataList);
                }
            }
        });
    }

    /**
     * The roomList parameter is the fetched data, not the RecyclerView field of the same name.
     * Each room gets the pinyin of its name, the list is sorted by it, and the result is appended
     * to rooms.
     */
    private void showRooms(List<RoomsInfo> roomList) {
        for (int i = 0; i < roomList.size(); i++) {
            String roomName = roomList.get(i).getRoom_name();
            roomList.get(i).setCityPinyin(PinyinHelper.getPinyin(roomName));
        }
        Collections.sort(roomList, pinyinComparator);
        rooms.addAll(roomList);
        roomAdapter.notifyDataSetChanged();
        // Because the list is already sorted, letters are added in alphabetical order: first
        // letters a, a, b give the index items A and B.
        for (int i = 0; i < roomList.size(); i++) {
            String fistPinYin = roomList.get(i).getFirstPinYin().toUpperCase();
            if (!sectionIndexes.contains(fistPinYin)) {
                sectionIndexes.add(fistPinYin);
            }
        }

        String[] items = new String[sectionIndexes.size()];
        items = sectionIndexes.toArray(items);
        sideBar.setIndexItems(items);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(getStringByID(R.string.no_record));
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
    }

    /**
     * Orders rooms by String.compareTo on their pinyin, which compares character codes, so
     * upper-case and lower-case letters sort apart.
     */
    public class PinyinComparator implements Comparator<RoomsInfo> {
        @Override
        public int compare(RoomsInfo item1, RoomsInfo item2) {
            return item1.getCityPinyin().compareTo(item2.getCityPinyin());
        }
    }

    /**
     * Package-private so the listeners in this package can call it; the updated selectedInfo is
     * passed on under the same "selectedInfo" key it was received with.
     */
    final void openAddMessage(int position) {
        selectedInfo.setRooms(rooms.get(position));
        Intent intent = new Intent(this, ApplyKeyAddMsgActivity.class);
        intent.putExtra("selectedInfo", selectedInfo);
        startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Code 10005 closes this screen; the handler runs on the main thread whatever thread
        // posted the event.
        if (event.getCode() == 10005) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }

        return false;
    }
}
