/*
 * Builds and handles the service grid on the home screen. resetServiceItems rebuilds the entry
 * list from the client's app config, its lock value and a stored eye-lock flag. onServiceClick
 * sends a tap on an entry, keyed by its drawable id, to a screen or an EventBus post.
 * openDoorKeyPage opens a popup under the add button. EventBus codes trigger an adapter rebuild,
 * some only after refreshData fetches fresh main data. appConfigInfo and lockState are both set
 * during the rebuild; the repair and living-fee taps read appConfigInfo, so resetServiceItems must
 * run before them.
 */
package com.fenlanor.community.home;

import android.Manifest;
import android.text.TextUtils;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fenlanor.community.AppCallbacks;
import com.fenlanor.community.R;
import com.fenlanor.community.ServicePopup;
import com.fenlanor.community.mine.ApplicationAdditionActivity;
import com.fenlanor.community.service.EyeLockPasswordActivity;
import com.fenlanor.community.service.FacePhotoPayActivity;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.AppConfigInfo;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.MainItemInfo;
import com.fenlanor.openui.ui.key.ApplyDoorKeyActivity;
import com.fenlanor.openui.ui.main.ServiceFragment;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;

public class ZGServiceFragment extends ServiceFragment {

    private PopupWindow popupWindow;
    private ServicePopup popupHelper;
    public int lockState = 0;
    private AppConfigInfo appConfigInfo;


    /**
     * Resets the inherited static topOffset to 0 each time a fragment is created; the method is
     * synchronized on the class.
     */
    public static final synchronized ZGServiceFragment newInstance() {
        topOffset = 0;
        return new ZGServiceFragment();
    }

    @Override
    public void openDoorKeyPage() {
        // Creates a new helper and window on every call. In the listener, type 1 opens the door
        // key application; any other type first reports stop and pause of the host activity to
        // AppCallbacks, then opens the addition page.
        popupHelper = new ServicePopup();
        popupWindow = popupHelper.createPopup(getActivity());
        popupWindow.showAsDropDown(addButton);
        popupHelper.setItemClickListener(new ServicePopup.ItemClickListener() {
            @Override
            public void onItemClick(int type) {
                LogUtil.e("Fragment", "setonWhtchCheckListener   type " + type);
                if (type == 1) {
                    startAct(ApplyDoorKeyActivity.class);
                } else {
                    AppCallbacks.onActivityStopped(getActivity());
                    AppCallbacks.onActivityPaused(getActivity());
                    startAct(ApplicationAdditionActivity.class);

                }
            }
        });


    }


    /**
     * Each case value is the drawable id that resetServiceItems gave the item, so an icon and its
     * handler must change together. The superclass handles every type first; ids not listed here
     * get no further action.
     */
    @Override
    protected void onServiceClick(int type) {
        super.onServiceClick(type);
        switch (type) {
            case R.drawable.fuwu_renliankaimen:
                startAct(FacePhotoPayActivity.class);
                break;
            case R.drawable.service_mensuo_icon:
                // Passes the client's current lock value, together with the host activity, to
                // AppCallbacks.
                AppCallbacks.onActivityWithCode(ZghlMClient.getInstance().getLock(),getActivity());
                break;
            case R.drawable.service_eyelock_icon:
                startAct(EyeLockPasswordActivity.class);
                break;
            case R.drawable.service_repair:
                // Camera is checked before storage. If either is missing, a toast and the matching
                // permission dialog appear and the tap ends without posting, so the user must tap
                // again after granting.
                if (!PermissionUtils.isGrantedFragment(this, Manifest.permission.CAMERA)) {
                    ToastUtil.show(getStringById(R.string.permission_dialog_hint_camera), Toast.LENGTH_LONG);
                    PermissionManager.getInstance().showCameraPhotoDialog(getActivity());
                    return;
                }
                if (!PermissionUtils.isGrantedFragment(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ToastUtil.show(getStringById(R.string.permission_dialog_hint_camera), Toast.LENGTH_LONG);
                    PermissionManager.getInstance().showStorageDialog(getActivity());
                    return;
                }
         // Posts event code 10015 with the configured repair value as its payload.
         EventBus.getDefault().post(new EventBusBean<>(0, 10015, appConfigInfo.getReport_repair()));
                break;
            case R.drawable.service_life_fee:
                EventBus.getDefault().post(new EventBusBean<>(0, 10015, appConfigInfo.getLiving_expenses()));
                break;
        }
    }


    /**
     * Clears and rebuilds the list; the order of adds is the order shown. Example: a config with
     * only living expenses, lock 0 and the eye-lock flag false gives six items: the three fixed
     * ones, transfer, contact and life fee.
     */
    @Override
    protected void resetServiceItems() {
        serviceItems.clear();
        serviceItems.add(new MainItemInfo(getStringById(R.string.ver_user_password), R.drawable.service_password_icon));
        serviceItems.add(new MainItemInfo(getStringById(R.string.ver_vis_password), R.drawable.service_guests_icon));
        serviceItems.add(new MainItemInfo(getStringById(R.string.ver_open_record), R.drawable.service_jilu_icon));
        // With saasVersion set to the literal "wistate", the comparison with "wuye" fails, so the
        // call transfer item is added.
        String saasVersion = "wistate";
        if ((!TextUtils.equals("wuye", saasVersion))) {
            serviceItems.add(new MainItemInfo(getStringById(R.string.ver_call_transfer), R.drawable.service_transfer_icon_));
        }
        serviceItems.add(new MainItemInfo(getStringById(R.string.ver_contact_property), R.drawable.service_recording_icon));
        // If the app config string parses to null, the repair and life-fee items are both skipped.
        appConfigInfo = NetDataFormat.getDataByT(AppConfigInfo.class, ZghlMClient.getInstance().getAppConfig());
        if (appConfigInfo != null) {
            boolean check = TextUtils.isEmpty(appConfigInfo.getReport_repair()) && TextUtils.isEmpty(appConfigInfo.getLiving_expenses());
            if (!TextUtils.isEmpty(appConfigInfo.getReport_repair())) {
                serviceItems.add(new MainItemInfo(getStringById(R.string.ver_repair), R.drawable.service_repair));
            }
            if (!TextUtils.isEmpty(appConfigInfo.getLiving_expenses())) {
                serviceItems.add(new MainItemInfo(getStringById(R.string.ver_life_fee), R.drawable.service_life_fee));
            }
        }
        // Stored so refreshData can tell whether the lock value changed after a fetch.
        lockState = ZghlMClient.getInstance().getLock();

        if (lockState > 0) {
            serviceItems.add(new MainItemInfo(getStringById(R.string.ver_door_manager), R.drawable.service_mensuo_icon));
        }
        boolean showEyelock = (boolean) SpUtil.get("show_eyelock",false);
        if (showEyelock){
            serviceItems.add(new MainItemInfo(getStringById(R.string.ver_door_eye), R.drawable.service_eyelock_icon));
        }
    }

    /**
     * Code 17001 rebuilds at once. 10008 fetches data and always rebuilds. 12002 fetches data and
     * rebuilds only if the lock value changed.
     */
    @Override
    public void onEventMainThread(EventBusBean event) {
        super.onEventMainThread(event);
        switch (event.getCode()) {
            case 17001:
                initAdapters();
                break;
            case 10008:
                refreshData(false);
                break;
            case 12002:
                refreshData(true);
                break;
        }
    }

    /**
     * Example: with isLocal true and lockState 0, a fetched lock of 1 rebuilds the adapters, while
     * a lock still at 0 leaves them as they are. Errors are ignored, so the current list stays on
     * screen.
     */
    private void refreshData(boolean isLocal) {
        ZghlMClient.getInstance().freshMainData(new ZghlStateListener() {
            @Override
            public void onSuccess(int code, String data) {
                if (lockState != ZghlMClient.getInstance().getLock()) {
                    initAdapters();
                } else {
                    if (!isLocal) {
                        initAdapters();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    @Override
    protected void updateFaceOpenItem(boolean show) {
        super.updateFaceOpenItem(show);
    }

}
