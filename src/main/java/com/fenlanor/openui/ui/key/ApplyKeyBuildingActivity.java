/*
 * Lists the buildings of the community chosen on the previous screen and passes the picked
 * building on to room selection. The community comes from the SelectedInfo extra, and its uid is
 * used to fetch the buildings. The result fills the list and, from the first two characters of
 * each building number, a side index bar. Picking an index letter scrolls to the first building
 * whose number starts with it. Tapping a building stores it in SelectedInfo and forwards both to
 * ApplyKeyRoomsActivity.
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
import com.fenlanor.openui.beans.SelectedInfo;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.PinyinHelper;
import com.fenlanor.openui.views.WaveSideBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyKeyBuildingActivity extends BaseTitleActivity {
    private SelectedInfo selectedInfo;

    private RecyclerView buildingRecycler;
    private WaveSideBar sideBar;
    private TextView emptyText;
    private TextView selectedText;
    /**
     * Unique two-character prefixes of the building numbers, kept in first-seen order across
     * loads.
     */
    List<String> indexLetters = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    /**
     * Backing list shared with buildingAdapter; a tap uses the same positions to pick the
     * building.
     */
    private List<BuildingInfo> buildings;
    private CommonAdapter<BuildingInfo> buildingAdapter;
    private PinyinComparator pinyinComparator;
    private CommunityInfo communityInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mine_apply_key_building);
        setTitleText(getString(R.string.apply_key_building));
        selectedInfo = getIntent().getParcelableExtra("selectedInfo");
    }

    @Override
    public void initView() {
        buildingRecycler = (RecyclerView) findViewById(R.id.recy_area);
        sideBar = (WaveSideBar) findViewById(R.id.building_side_bar);
        emptyText = (TextView) findViewById(R.id.text_empty);
        selectedText = (TextView) findViewById(R.id.building_selected_text);

        layoutManager = new LinearLayoutManager(this);
        buildingRecycler.setLayoutManager(layoutManager);

        sideBar.setLazyRespond(true);

        pinyinComparator = new PinyinComparator();

        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {

                // The side bar shows prefixes without a leading zero, so a one-character index is
                // padded back; for example, "5" becomes "05" to match numbers like "05A".
                if (index.length() == 1) {
                    index = "0" + index;
                }
                // If no building matches, position stays 0 and the list scrolls to the top.
                int position = 0;
                for (int p = 0; p < buildings.size(); p++) {
                    if (buildings.get(p).getBuilding_number().substring(0, 2).equals(index.toLowerCase())) {
                        position = p;
                        break;
                    }
                }
                scrollToIndex(position);
            }
        });
    }

    @Override
    public void initData() {
        communityInfo = selectedInfo.getCommunityInfo();
        // Shows the community's path and name on two lines above the list.
        selectedText.setText(communityInfo.getProject_name_path() + "\n" + communityInfo.getProject_name());
        buildings = new ArrayList<>();
        buildingAdapter = new CommonAdapter<BuildingInfo>(this, R.layout.item_contact_property, buildings) {
            @Override
            protected void convert(ViewHolder holder, BuildingInfo o, int position) {
                holder.setText(R.id.text_name, o.getBuilding_name());
                holder.setVisible(R.id.img_tag, false);
            }
        };
        buildingRecycler.setAdapter(buildingAdapter);

        buildingAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                openRooms(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        loadBuildings();
    }

    private void onBuildingsLoaded(List<BuildingInfo> data) {
        for (int i = 0; i < data.size(); i++) {
            // Each building's name is converted to pinyin and stored on the item before it is
            // added.
            data.get(i).setCityPinyin(PinyinHelper.getPinyin(data.get(i).getBuilding_name()));
        }

        buildings.addAll(data);
        buildingAdapter.notifyDataSetChanged();

        for (int i = 0; i < data.size(); i++) {
            String buildingNumber = data.get(i).getBuilding_number();
            // Only numbers longer than two characters contribute a prefix to the index.
            if (buildingNumber.length() > 2) {
                String tag = buildingNumber.substring(0, 2);
                if (!indexLetters.contains(tag)) {
                    indexLetters.add(tag);
                }
            }
        }

        // 创建一个String数组来存储索引数据
        String[] indexData = new String[indexLetters.size()];
        // 将List<String>转换为String数组
        indexData = indexLetters.toArray(indexData);

        for (int i = 0; i < indexData.length; i++) {
            // A leading "0" is dropped for display; for example, "03" shows as "3", while "12"
            // stays as it is.
            if (indexData[i].substring(0, 1).equals("0")) {
                indexData[i] = indexData[i].substring(1, indexData[i].length());
            }
        }

        sideBar.setIndexItems(indexData);
    }

    public class PinyinComparator implements Comparator<BuildingInfo> {

        @Override
        public int compare(BuildingInfo o1, BuildingInfo o2) {
            return o1.getCityPinyin().compareTo(o2.getCityPinyin());
        }

    }

    private void loadBuildings() {
        LoadingDialog.showWithMessage(this, "");

        // On error or an empty result, the loading dialog is dismissed and the empty-state text is
        // shown instead of the list.
        ZghlMClient.getInstance().getBuildings(communityInfo.getUid(), new ZghlStateListener() {
            @Override
            public void onError(int errorCode, String msg) {
                LogUtil.e("onFail");
                LoadingDialog.dismissInstance();
                showEmptyState();
            }

            @Override
            public void onSuccess(int code, String data) {
                List<BuildingInfo> data2 = NetDataFormat.getDataByTArray(data, BuildingInfo.class);
                LogUtil.e("onSuccess", data2.size() + "");
                LoadingDialog.dismissInstance();

                if (data2.isEmpty()) {
                    showEmptyState();
                } else {
                    onBuildingsLoaded(data2);
                }
            }
        });
    }

    private void openRooms(int position) {
        // The chosen building is stored in selectedInfo before the Parcelable is put into the
        // intent, so the next screen receives it.
        selectedInfo.setBuilding(buildings.get(position));
        Intent buildingIntent = new Intent(ApplyKeyBuildingActivity.this, ApplyKeyRoomsActivity.class);
        buildingIntent.putExtra("building", buildings.get(position).getUid());
        buildingIntent.putExtra("selectedInfo", selectedInfo);
        startActivity(buildingIntent);
    }

    /**
     * Target positions at or above the first visible row, or below the last, use scrollToPosition;
     * a target already on screen is scrolled by its child's top so it lands at the top edge.
     */
    private void scrollToIndex(int position) {
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();

        if (position <= firstItemPosition) {
            buildingRecycler.scrollToPosition(position);
        } else if (position <= lastItemPosition) {
            // The child index is relative to the first visible row; for example, with row 3 first
            // visible and target 5, child 2's top is the scroll distance.
            int top = buildingRecycler.getChildAt(position - firstItemPosition).getTop();
            buildingRecycler.scrollBy(0, top);
        } else {
            buildingRecycler.scrollToPosition(position);
        }
    }

    private void showEmptyState() {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getStringByID(R.string.no_record));
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Closes this screen when an event with code 10005 is posted.
        if (event.getCode() == 10005) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; for other keys, false is returned without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }
}
