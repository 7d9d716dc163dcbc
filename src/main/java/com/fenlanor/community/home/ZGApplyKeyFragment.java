/*
 * Screen shown for applying for keys. The door button opens ApplyDoorKeyActivity, the lock button
 * checks location and Bluetooth permission before calling AppCallbacks, and the smart button calls
 * AppCallbacks directly. Pull-to-refresh posts event 10002 and stops when event 10003 arrives over
 * EventBus, which hasEventBus enables. A shared instance from getInstance is held statically until
 * that fragment is destroyed.
 */
package com.fenlanor.community.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenlanor.community.AppCallbacks;
import com.fenlanor.community.R;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.ui.key.ApplyDoorKeyActivity;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.views.ZGHLHeader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZGApplyKeyFragment extends BaseFragment {
    protected static final int REQUEST_CODE = 11;

    private TextView titleView, applyDoorButton, permissionText, applyLockButton, applySmartButton;
    private LinearLayout smartLayout, lockLayout;
    private SmartRefreshLayout refreshLayout;

    /**
     * Shared instance, cleared in onDestroy only when it is the one being destroyed.
     */
    private static ZGApplyKeyFragment instance;


    /**
     * Creates the fragment lazily under the class lock and returns the same object on each call
     * until onDestroy clears it.
     */
    public static final synchronized ZGApplyKeyFragment getInstance() {
        if (null == instance) {
            //传递参数
            Bundle args = new Bundle();
            instance = new ZGApplyKeyFragment();
            instance.setArguments(args);
        }
        return instance;
    }

    /**
     * Builds a new fragment on every call and does not store it in the shared instance.
     */
    public static ZGApplyKeyFragment newInstance() {
        Bundle args = new Bundle();
        ZGApplyKeyFragment fragment = new ZGApplyKeyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_none_key_lock, container, false);
    }

    @Override
    public void initData() {
        // Uses views assigned in initView, so initView must run first.
        applyDoorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(ApplyDoorKeyActivity.class);
            }
        });
        applyLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls stopped and then paused before any permission check.
                AppCallbacks.onActivityStopped(getActivity());
                AppCallbacks.onActivityPaused(getActivity());
                // Missing location permission shows the hint text, requests the permission and
                // stops; Bluetooth is not checked in that case.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionText.setVisibility(View.VISIBLE);
                    ToastUtil.show(getStringById(R.string.permission_dialog_title_location), 1);
                    PermissionManager.getInstance().requestCoarseLocationPermission(getActivity());
                    return;
                }
                if (PermissionUtils.isGrantedActivity(getActivity(), "android.permission.BLUETOOTH")) {
                    // Calls onActivityDestroyed only when isActivityBlocked is true; otherwise it
                    // asks the user to turn Bluetooth on.
                    if (AppCallbacks.isActivityBlocked(getActivity())) {
                        AppCallbacks.onActivityDestroyed(getActivity());
                    } else {
                        showToast(getStringById(R.string.open_bluetooth));
                    }
                } else {
                    permissionText.setVisibility(View.VISIBLE);
                    ToastUtil.show(getStringById(R.string.permission_dialog_title_blue), 1);
                    PermissionManager.getInstance().requestBluetoothPermission(getActivity());
                }
            }
        });
        applySmartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCallbacks.onActivityCreated(getActivity());

            }
        });
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checking identity keeps a fragment made by newInstance, or an older one, from clearing a
        // newer shared instance.
        synchronized (ZGApplyKeyFragment.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public void initView(View view) {
        titleView = view.findViewById(R.id.layout_title);
        smartLayout = view.findViewById(R.id.layout_smart);
        lockLayout = view.findViewById(R.id.layout_lock);
        applyDoorButton = view.findViewById(R.id.text_apply);
        permissionText = view.findViewById(R.id.text_permisson);
        applyLockButton = view.findViewById(R.id.text_apply_lock);
        applySmartButton = view.findViewById(R.id.text_apply_smart);
        refreshLayout = view.findViewById(R.id.refresh);
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The spinner keeps running until event 10003 arrives in onEventMainThread.
                EventBus.getDefault().post(new EventBusBean(0, 10002, "")); //发送刷新通知
            }
        });
        //刷新头部
        refreshLayout.setRefreshHeader(new ZGHLHeader(getContext()));
        refreshLayout.setHeaderHeight(60f);


        adjustTitleForStatusBar();

        // Both the lock and smart sections start hidden, so their buttons are not visible after
        // this.
        lockLayout.setVisibility(View.GONE);
        smartLayout.setVisibility(View.GONE);

    }

    private void adjustTitleForStatusBar() {
        // Looks up the platform's status_bar_height dimen; when it exists (id above 0), the
        // title's top margin is set to that height, otherwise the layout is left as it is. The
        // cast requires the title's parent to be a LinearLayout.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int height = getResources().getDimensionPixelSize(resourceId);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.topMargin = height;
            titleView.setLayoutParams(layoutParams);
        }
    }

    //接收事件的方法,名字叫啥字符都可以
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bus) {

        // Only 10003 is acted on, ending the refresh started by onRefresh; other codes are
        // ignored.
        if (bus.getCode() == 10003) //刷新完毕
        {
            refreshLayout.finishRefresh();
        }
    }

}
