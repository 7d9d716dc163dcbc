/*
 * Builds a services screen with two grids: built-in door and property services in three columns,
 * and third-party services in four. initView binds the views, then initData shows the default room
 * name and calls initAdapters, which fills serviceItems with six fixed entries and then adjusts
 * that list. The authorization entry follows the client's show flag, a face-open entry follows the
 * face charge mode, and lift and unit entries are added when a default room exists. The service
 * adapter holds serviceItems itself, so each change is followed by notifyDataSetChanged, and taps
 * are routed by each item's icon id. Bus events 10003 and 12001, and each resume, rerun parts of
 * this sequence.
 */
package com.fenlanor.openui.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.beans.FaceConfig;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.MainItemInfo;
import com.fenlanor.openui.beans.ThirdPartBean;
import com.fenlanor.openui.ui.key.ApplyDoorKeyActivity;
import com.fenlanor.openui.ui.services.AuthManageActivity;
import com.fenlanor.openui.ui.services.BluetoothOpenDoorActivity;
import com.fenlanor.openui.ui.services.CallTransferActivity;
import com.fenlanor.openui.ui.services.ContactPropertyActivity;
import com.fenlanor.openui.ui.services.DoorRecordActivity;
import com.fenlanor.openui.ui.services.LiftActivity;
import com.fenlanor.openui.ui.services.PwdOpenDoorActivity;
import com.fenlanor.openui.ui.services.UnitActivity;
import com.fenlanor.openui.ui.services.VisitorPassCodeActivity;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.utils.GlideImageLoader;
import com.fenlanor.openui.utils.PermissionUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：服务
 */
@SuppressLint("ValidFragment")
public class ServiceFragment extends BaseFragment {
    private RelativeLayout titleLayout;
    private TextView roomNameText;
    protected ImageView addButton;
    private RecyclerView serviceRecycler;
    private TextView thirdServiceTitle;
    private RecyclerView thirdServiceRecycler;
    /**
     * Rebuilt on every initAdapters call, and notified by each method that changes serviceItems,
     * so those methods need initAdapters to have run first.
     */
    protected CommonAdapter<MainItemInfo> serviceAdapter;
    private CommonAdapter<ThirdPartBean> thirdServiceAdapter;
    /**
     * Passed as the service adapter's data, so it is emptied with clear() and refilled rather than
     * replaced by a new list.
     */
    protected List<MainItemInfo> serviceItems = new ArrayList<>();
    private List<ThirdPartBean> thirdServiceItems = new ArrayList<>();
    /**
     * Face-open expiry in milliseconds since the epoch, compared with the current time when an
     * item is bound; stays 0 until a face config arrives.
     */
    protected long expireTime;

    /**
     * Cached by getInstance only; newInstance always returns a fresh fragment that is never stored
     * here.
     */
    private static ServiceFragment instance;
    /**
     * Static, so one value is shared by all instances; getInstance resets it to 0 on every call.
     */
    protected static int topOffset = 0;
    public static ServiceFragment newInstance() {
        return new ServiceFragment();
    }

    public static final synchronized ServiceFragment getInstance() {
        if (instance == null) {
            instance = new ServiceFragment();
        }
        topOffset = 0;
        return instance;
    }

    private void initTopOffset() {
        // Converts 127 dp to pixels for the current screen density.
        topOffset = DensityUtil.dp2px(127.0F);
    }


    /**
     * Keeps at most one authorization item, matched by its display name, in line with the client's
     * show flag. The removal looks at position 5, where resetServiceItems puts the item. Always
     * returns false; the caller only logs that value.
     */
    private boolean refreshAuthManageItem() {
        boolean isShowAuth = ZghlMClient.getInstance().isShowAuthManager();
        // The size check keeps get(5) within bounds; an item is removed only when it has the
        // authorization name and the flag is off.
        if (serviceItems.size() > 5 &&
                TextUtils.equals(serviceItems.get(5).getName(),getStringById(R.string.ver_auth_manage)) && !isShowAuth) {
            serviceItems.remove(5);
        }
        if (isShowAuth) {
            boolean isAdd = false;
            // Matched by name, so the authorization entry is added once no matter how often this
            // runs.
            for (MainItemInfo itemInfo : serviceItems) {
                if (TextUtils.equals(itemInfo.getName(), getStringById(R.string.ver_auth_manage))) {
                    isAdd = true;
                    break;
                }
            }
            if (!isAdd) {
                serviceItems.add(new MainItemInfo(getStringById(R.string.ver_auth_manage), R.drawable.service_shouquan_icon));
            }
        }
        serviceAdapter.notifyDataSetChanged();
        return false;
    }

    private void applyStatusBarMargin() {
        // Looks up the platform's status bar height resource; an id of 0 means none was found and
        // the margin is left unchanged.
        int resourceId= getResources().getIdentifier("status_bar_height","dimen","android");
        if(resourceId>0){
            // The cast requires the title layout's parent to be a LinearLayout; with any other
            // parent it throws ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelSize(resourceId);
            titleLayout.setLayoutParams(lp);
        }
    }

    private void refreshRoomName() {
        roomNameText.setText(ZghlMClient.getInstance().getDefRoomProjectName());
        String alarmState = ZghlMClient.getInstance().getDefRoomAlarmState();
        // TextUtils.equals is null-safe, so a null alarm state counts as not "N" and shows the
        // mute icon on the left.
        if (TextUtils.equals(alarmState, "N")) {
            roomNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_switch_icon, 0);
        } else {
            roomNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_mute_icon, 0, R.drawable.home_switch_icon, 0);
        }
    }


    @Override
    public void initData() {
        refreshRoomName();
        // initAdapters needs initView to have bound the recyclers first.
        initAdapters();
    }

    @Override
    public void initView(View view) {
        titleLayout = view.findViewById(R.id.layout_title);
        roomNameText = view.findViewById(R.id.text_name);
        addButton = view.findViewById(R.id.img_add);
        serviceRecycler = view.findViewById(R.id.recy_service);
        thirdServiceTitle = view.findViewById(R.id.tv_third_service);
        thirdServiceRecycler = view.findViewById(R.id.recy_third_service);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoorKeyPage();
            }
        });
        roomNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(ChangeRoomAndRenewActivity.class);
            }
        });
        // Runs once the title layout is bound, because it changes that layout's params.
        applyStatusBarMargin();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated view to the fragment framework.
        return inflater.inflate(R.layout.fragment_service, container, false);
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public void lazyLoad() {

    }

    public void openDoorKeyPage() {
        startAct(ApplyDoorKeyActivity.class);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Runs on the main thread, as the subscription asks, so it may change views and adapters
        // directly.
        switch (event.getCode()) {
            case 10003:
                // Only a true payload continues; the cast and unboxing need the data to be a
                // non-null Boolean.
                if (!(boolean)event.getData()) {
                    return;
                }
                updateCtrlState(true);
                // Rebuilds both adapters and the item list, which also runs updateCtrlState again.
                initAdapters();
                break;
            case 12001:
                refreshRoomName();
                // The order matters: refreshAuthManageItem checks index 5, which holds the
                // authorization entry only right after this reset.
                resetServiceItems();
                updateFaceOpenItem(refreshAuthManageItem());
                updateCtrlState(true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks on each return to the screen, so the lift and unit entries appear once a
        // default room exists.
        updateCtrlState(false);
    }

    protected void updateFaceOpenItem(boolean hasUpdateItem) {
        FaceConfig faceConfig = ZghlMClient.getInstance().getFaceConfig();
        // With no config, expireTime keeps its old value and the list is neither changed nor
        // notified.
        if (faceConfig == null) {
            return;
        }
        LogUtil.e("Fragment","faceConfig " + faceConfig.getExpire_time() + " " + faceConfig.getCharge_mode() +
                " hasCtrl=" + hasUpdateItem);
        // Seconds to milliseconds; the 1000L makes this long arithmetic, so an int seconds value
        // cannot overflow. For example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
        expireTime = faceConfig.getExpire_time() * 1000L;
        int chargeMode = faceConfig.getCharge_mode();
        boolean hasFaceOpen = false;
        // Matched by name, so repeated calls never add a second face-open entry.
        for (MainItemInfo mainItem : serviceItems) {
            if (TextUtils.equals(mainItem.getName(), getStringById(R.string.ver_face_open))) {
                hasFaceOpen = true;
                break;
            }
        }
        // Only charge mode 2 adds the entry; other modes do not remove one that is already
        // present.
        if (chargeMode == 2 && !hasFaceOpen) {
            serviceItems.add(new MainItemInfo(getStringById(R.string.ver_face_open), R.drawable.fuwu_renliankaimen));
        }
        serviceAdapter.notifyDataSetChanged();
    }

    protected void resetServiceItems() {
        // Starts again from the six fixed entries, which drops any items added earlier.
        serviceItems.clear();
        serviceItems.add(new MainItemInfo(getStringById(R.string.ver_user_password), R.drawable.service_password_icon));
        serviceItems.add(new MainItemInfo(getStringById(R.string.ver_vis_password), R.drawable.service_guests_icon));
        serviceItems.add(new MainItemInfo(getStringById(R.string.ver_open_record), R.drawable.service_jilu_icon));
        serviceItems.add(new MainItemInfo(getStringById(R.string.ver_call_transfer), R.drawable.service_transfer_icon_));
        serviceItems.add(new MainItemInfo(getStringById(R.string.ver_contact_property), R.drawable.service_recording_icon));
        // Must stay sixth (index 5), because refreshAuthManageItem removes by that position.
        serviceItems.add(new MainItemInfo(getStringById(R.string.ver_auth_manage), R.drawable.service_shouquan_icon));
    }

    protected void initAdapters() {
        serviceRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        thirdServiceRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        serviceRecycler.setHasFixedSize(true);
        // Turning off nested scrolling lets both grids move with their enclosing scrolling parent
        // instead of scrolling themselves.
        serviceRecycler.setNestedScrollingEnabled(false);
        thirdServiceRecycler.setHasFixedSize(true);
        thirdServiceRecycler.setNestedScrollingEnabled(false);

        resetServiceItems();

        // Built on the current serviceItems, so the reset above decides its first contents.
        serviceAdapter = new CommonAdapter<MainItemInfo>(getActivity(), R.layout.item_main_service, serviceItems) {
            @Override
            protected void convert(ViewHolder holder, MainItemInfo item, int position) {
                holder.setText(R.id.text_name, item.getName());
                holder.setBackgroundRes(R.id.img_item, item.getImgID());
                // Only the face-open entry may show the tag and logo; other items hide them,
                // because ViewHolders are reused for different items.
                if (TextUtils.equals(item.getName(), getStringById(R.string.ver_face_open))) {
                    long curTime = System.currentTimeMillis();
                    // The tag shows once the current time is strictly past expireTime. With
                    // expireTime still 0, any real clock value is greater, so the tag shows. The
                    // check is made at bind time, so it updates only when the item is bound again.
                    if (curTime > expireTime) {
                        holder.setVisible(R.id.tv_logo_msg, true);
                        holder.setText(R.id.tv_logo_msg, getStringById(R.string.ver_face_open_tag));
                        holder.setVisible(R.id.img_logo, true);
                    } else {
                        holder.setVisible(R.id.tv_logo_msg, false);
                        holder.setVisible(R.id.img_logo, false);
                    }
                } else {
                    holder.setVisible(R.id.tv_logo_msg, false);
                    holder.setVisible(R.id.img_logo, false);
                }
                // The icon id, not the name, selects the action, so each built-in icon resource
                // also serves as the item's key.
                holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onServiceClick(item.getImgID());
                    }
                });
            }
        };
        thirdServiceAdapter = new CommonAdapter<ThirdPartBean>(getActivity(), R.layout.item_main_service, thirdServiceItems) {
            @Override
            protected void convert(ViewHolder holder, ThirdPartBean item, int position) {
                holder.setText(R.id.text_name, item.getService_name());
                ImageView mIvAdd = holder.getView(R.id.img_item);
                // The same default icon is used while loading and when loading fails.
                GlideImageLoader.loadWithPlaceholder(item.getService_icon(), R.drawable.disanfang_moren_icon, R.drawable.disanfang_moren_icon, mIvAdd);
                holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Entries with an empty or null URL do nothing on tap; the others post
                        // event 10015 with the URL as its data.
                        if (!TextUtils.isEmpty(item.getService_url())) {
                            EventBus.getDefault().post(new EventBusBean<>(0, 10015, item.getService_url()));
                        }
                    }
                });
            }
        };
        serviceRecycler.setAdapter(serviceAdapter);
        thirdServiceRecycler.setAdapter(thirdServiceAdapter);
        // This must run after the adapters are set, because these calls notify serviceAdapter.
        updateFaceOpenItem(refreshAuthManageItem());
        updateCtrlState(true);
    }

    protected void onServiceClick(int mainIconId) {
        // Compares drawable ids, so any item whose icon is not listed here does nothing when
        // tapped.
        if (mainIconId == R.drawable.service_password_icon) {
            startAct(PwdOpenDoorActivity.class);
        } else if (mainIconId == R.drawable.service_guests_icon) {
            startAct(VisitorPassCodeActivity.class);
        } else if (mainIconId == R.drawable.fuwu_sos) {
            // Permissions are checked in order (camera, call phone, record audio). Each tap acts
            // only on the first one missing: a missing camera permission opens the phone group
            // dialog, and the others request call permissions.
            if (!PermissionUtils.isGrantedFragment(this, Manifest.permission.CAMERA)) {
                ToastUtil.show(getStringById(R.string.permission_linphone_hint), 1);
                PermissionManager.getInstance().showPhoneGroupDialog(getActivity());
            } else if (!PermissionUtils.isGrantedFragment(this, Manifest.permission.CALL_PHONE)) {
                ToastUtil.show(getStringById(R.string.permission_linphone_hint), 1);
                PermissionManager.getInstance().requestCallPermissions(getActivity());
            } else if (!PermissionUtils.isGrantedFragment(this, Manifest.permission.RECORD_AUDIO)) {
                ToastUtil.show(getStringById(R.string.permission_linphone_hint), 1);
                PermissionManager.getInstance().requestCallPermissions(getActivity());
            }
        } else if (mainIconId == R.drawable.fuwu_ladder) {
            startAct(LiftActivity.class);
        } else if (mainIconId == R.drawable.fuwu_unit) {
            startAct(UnitActivity.class);
        } else if (mainIconId == R.drawable.home_bluetooth_icon) {
            startAct(BluetoothOpenDoorActivity.class);
        } else if (mainIconId == R.drawable.service_jilu_icon) {
            startAct(DoorRecordActivity.class);
        } else if (mainIconId == R.drawable.service_transfer_icon_) {
            startAct(CallTransferActivity.class);
        } else if (mainIconId == R.drawable.service_shouquan_icon) {
            startAct(AuthManageActivity.class);
        } else if (mainIconId == R.drawable.service_recording_icon) {
            startAct(ContactPropertyActivity.class);
        }


    }

    /**
     * Offers the lift and indoor-unit items of the default room, each once (found by its icon),
     * after the list is built (isFirstIn) and on each resume. Without a default room neither shows.
     */
    private void updateCtrlState(boolean isFirstIn) {
        if (!ZghlMClient.getInstance().hasDefRoom()) {
            return;
        }
        boolean hasLadder = false, hasUnit = false;
        // The |= keeps each flag true once any item matches, so the result does not depend on item
        // order.
        for (MainItemInfo itemInfo : serviceItems) {
            hasLadder |= itemInfo.getImgID() == R.drawable.fuwu_ladder;
            hasUnit |= itemInfo.getImgID() == R.drawable.fuwu_unit;
        }
        if (!hasLadder) {
            serviceItems.add(new MainItemInfo(getStringById(R.string.ver_lift), R.drawable.fuwu_ladder));
        }
        if (!hasUnit) {
            serviceItems.add(new MainItemInfo(getStringById(R.string.ver_unit), R.drawable.fuwu_unit));
        }
        // Needs serviceAdapter to have been created by initAdapters; it is notified even when
        // nothing was added.
        serviceAdapter.notifyDataSetChanged();
    }

}
