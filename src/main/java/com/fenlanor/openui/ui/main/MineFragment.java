/*
 * Builds the personal page: a header with the user's nickname, face-photo status and default room,
 * a grid of menu entries and a grid of third-party services. initView must run before initData,
 * because initData writes into the views that initView looks up, and it also creates both
 * adapters. Menu entries are keyed by their icon drawable ID: addMenuItems supplies them and
 * onMenuItemClick maps the same IDs to the activity to open. After setup, onEventMainThread keeps
 * the header current by re-reading the room name or face count from ZghlMClient when a matching
 * event code arrives.
 */
package com.fenlanor.openui.ui.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.MainItemInfo;
import com.fenlanor.openui.beans.ThirdPartBean;
import com.fenlanor.openui.ui.key.ApplyDoorKeyActivity;
import com.fenlanor.openui.ui.mine.FeedbackActivity;
import com.fenlanor.openui.ui.mine.MineMessageActivity;
import com.fenlanor.openui.ui.mine.SettingActivity;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.GlideImageLoader;
import com.fenlanor.openui.views.DividerGridItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {
    private final static String TAG = "MineFragment";
    protected TextView testInfoText;
    private TextView updatePhotoText;
    private ImageView messageIcon;
    private TextView userNameText;
    private TextView roomText;
    private RelativeLayout roomLayout;
    private ImageView adTaskIcon;
    protected RecyclerView mineRecycler;
    private RecyclerView thirdServiceRecycler;
    private TextView thirdServiceTitle;
    /**
     * Backing list of the third-party service grid; initData hands this same list object to the
     * service adapter.
     */
    private List<ThirdPartBean> thiredServiceList = new ArrayList<>();


    @Override
    public boolean hasEventBus() {
        return true;
    }


    /**
     * Hides the whole room row when the client has no default room name (null or empty, per
     * TextUtils.isEmpty) rather than showing a blank label; otherwise it shows the row and fills
     * in the name.
     */
    private void refreshRoomName() {
        String roomName = ZghlMClient.getInstance().getDefRoomDetailName();
        if (TextUtils.isEmpty(roomName)) {
            roomLayout.setVisibility(View.GONE);
        } else {
            roomLayout.setVisibility(View.VISIBLE);
            roomText.setText(roomName);
        }
    }

    /**
     * Static, so one value is shared by every instance; initItemWidth sets it to 127 dp converted
     * to pixels.
     */
    protected static int itemWidth;

    /**
     * Column count of the menu grid; initData lowers it to 1 for one account before building the
     * GridLayoutManager.
     */
    public int spanCount = 4;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * Lazily creates one shared fragment held in the static instance field, synchronized so two
     * threads cannot each create one; newInstance, by contrast, returns a new fragment on every
     * call.
     */
    public static final synchronized MineFragment getInstance() {
        if (null == instance) {
            instance = new MineFragment();
        }
        return instance;
    }

    private void initItemWidth() {
        itemWidth = DensityUtil.dp2px(127);
    }

    private static MineFragment instance;
    protected CommonAdapter menuAdapter;
    private ImageView bgImageView;
    private int itemCount = 0;
    private CommonAdapter<ThirdPartBean> thirdServiceAdapter;

    /**
     * Row layout for menu entries, swapped together with spanCount in initData.
     */
    public int itemLayoutId = R.layout.item_main_mine;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, parent, false);
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void initData() {
        // The account check must come before the layout manager and adapter below, because they
        // read spanCount and itemLayoutId once when created; changing either field afterwards
        // would not alter the grid.
        if (AppSettings.accountName.equals("mijiashequ")) {
            spanCount = 1;
            itemLayoutId = R.layout.item_main_mine_mijia;
        }

        refreshPhotoStatus();
        userNameText.setText(ZghlMClient.getInstance().getUserNickName());
        refreshRoomName();
        mineRecycler.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        final List<MainItemInfo> presetData = new ArrayList<MainItemInfo>();
        addMenuItems(presetData);
        // Each bound row shows the entry's name and icon, hides the red dot and routes taps
        // through onMenuItemClick by icon ID; bindExtraItem runs last, so a subclass can override
        // any part of this default binding, such as showing the red dot.
        menuAdapter = new CommonAdapter<MainItemInfo>(getActivity(), itemLayoutId, presetData) {
            @Override
            protected void convert(ViewHolder holder, final MainItemInfo item, int position) {
                holder.setText(R.id.text_name, item.getName());
                holder.setBackgroundRes(R.id.img_item, item.getImgID());
                holder.setVisible(R.id.red_dot, false);
                holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(item.getImgID());
                    }
                });
                bindExtraItem(holder, item, position);
            }
        };
        mineRecycler.setAdapter(menuAdapter);

        // Services always use four columns whatever the account-specific spanCount is; nested
        // scrolling is turned off so this grid moves with the page instead of scrolling on its
        // own.
        thirdServiceRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        thirdServiceRecycler.setHasFixedSize(true);
        thirdServiceRecycler.setNestedScrollingEnabled(false);
        thirdServiceAdapter = new CommonAdapter<ThirdPartBean>(getActivity(),R.layout.item_main_service ,thiredServiceList) {
            @Override
            protected void convert(ViewHolder holder, final ThirdPartBean item, int position) {
                holder.setText(R.id.text_name, item.getService_name());
                ImageView imageView = (ImageView) holder.getView(R.id.img_item);
                // The default service icon is passed for both drawable arguments, alongside the
                // service's icon URL.
                GlideImageLoader.loadWithPlaceholder( item.getService_icon(),R.drawable.disanfang_moren_icon,R.drawable.disanfang_moren_icon,imageView);
                holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A service with an empty or null URL does nothing when tapped; otherwise
                        // its URL is posted as event code 10015 for a subscriber to act on.
                        if(!TextUtils.isEmpty(item.getService_url())){
                            EventBus.getDefault().post(new EventBusBean<String>(0, 10015, item.getService_url()));
                        }
                    }
                });

            }
        };
        thirdServiceRecycler.setAdapter(thirdServiceAdapter);
    }

    @Override
    public void initView(View view) {
        bgImageView = (ImageView) view.findViewById(R.id.img_bg_mine);
        userNameText = (TextView) view.findViewById(R.id.text_user);
        mineRecycler = (RecyclerView) view.findViewById(R.id.recy_mine);
        roomText = (TextView) view.findViewById(R.id.top_mine_room_tv);
        roomLayout = (RelativeLayout) view.findViewById(R.id.top_mine_room_relat);
        testInfoText = (TextView) view.findViewById(R.id.test_info);
        updatePhotoText = (TextView) view.findViewById(R.id.text_updatephoto);
        messageIcon = (ImageView) view.findViewById(R.id.text_mess);
        adTaskIcon = (ImageView) view.findViewById(R.id.iv_adstask);
        thirdServiceTitle = view.findViewById(R.id.tv_third_service);
        thirdServiceRecycler = view.findViewById(R.id.third_service);
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(NoticeListActivity.class);
            }
        });
        adTaskIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(ADRewardActivity.class);
            }
        });
        roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(ChangeRoomAndRenewActivity.class);
            }
        });
        bgImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击头部跳转到个人信息页
                startAct(MineMessageActivity.class);
            }
        });
        // Added in initView rather than initData, so the divider is attached once for each created
        // view.
        mineRecycler.addItemDecoration(new DividerGridItemDecoration(getActivity()));

    }

    private void refreshPhotoStatus() {

        int count = ZghlMClient.getInstance().getFaceNum();
        // updatePhotoText is null until initView runs, so a call made before that returns without
        // touching any view.
        if (updatePhotoText == null) {
            return;
        }
        // Any positive face count counts as having a photo; zero or a negative count falls through
        // to the upload prompt.
        if (count > 0) {
            updatePhotoText.setText(getStringById(R.string.minemes_hasphoto));
            Drawable drawable = getResources().getDrawable(R.drawable.updatephoto_right);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // intrinsic size first; without this the icon would have empty bounds and would not
            // appear.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            updatePhotoText.setCompoundDrawables(drawable, null, null, null);
        } else {
            updatePhotoText.setText(getStringById(R.string.minemes_updatephoto));
            Drawable drawable = getResources().getDrawable(R.drawable.updatephoto_add);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            updatePhotoText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void refreshMine(boolean init) {
    }

    /**
     * Adds four entries in display order; their icon IDs are also the keys onMenuItemClick
     * matches, so a new entry needs a matching branch there or tapping it does nothing.
     */
    public void addMenuItems(List<MainItemInfo> presetData) {
        presetData.add(new MainItemInfo(getStringById(R.string.applicationaddition),
                R.drawable.personal_kay_icon));
        presetData.add(new MainItemInfo(getStringById(R.string.minemes_facephoto),
                R.drawable.personal_face_icon));
        presetData.add(new MainItemInfo(getStringById(R.string.feedback), R.drawable.tongzhigingao_icon));
        presetData.add(new MainItemInfo(getStringById(R.string.setting),
                R.drawable.personal_site_icon));
    }

    /**
     * Dispatches on the icon ID the row was built with; an ID with no matching branch is ignored.
     */
    public void onMenuItemClick(int imgID) {
        if (imgID == R.drawable.personal_kay_icon) {
            startAct(ApplyDoorKeyActivity.class);
        } else if (imgID == R.drawable.personal_site_icon) {
            // 设置
            startAct(SettingActivity.class);
        } else if (imgID == R.drawable.personal_face_icon) {
            // 人脸信息
            startAct(MineMessageActivity.class);
        } else if (imgID == R.drawable.tongzhigingao_icon) {
            // 意见反馈
            startAct(FeedbackActivity.class);
        }
    }

    /**
     * 添加子项扩展
     */
    protected void bindExtraItem(ViewHolder holder, MainItemInfo item, int position) {
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMine(false);
    }

    /**
     * Runs on the main thread whatever thread posted the event, so the refresh methods can touch
     * views directly. Codes 10003 and 12001 both refresh the room row, 15004 refreshes the photo
     * status, and any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        final int code = event.getCode();
        switch (code) {
            case 10003:
            case 12001:
                refreshRoomName();
                refreshMine(true);
                break;
            case 15004:
                refreshPhotoStatus();
                break;


        }
    }
}
