/*
 * Handles a tap on a Bluetooth lock tile in ZGKeyFragment. It marks the key as not open, starts
 * the fragment's countdown with the near-the-door message, then checks location permission,
 * Bluetooth permission and an AppCallbacks state check, in that order. Only if all three pass does
 * it start the auth flow with the key's lock credentials. Any failed check shows a message and
 * ends the tap without starting the flow. The fragment, key info, adapter position and view holder
 * are captured when the tile is bound, and BluetoothOpenCallback reads the fragment through this
 * listener to post results.
 */
package com.fenlanor.community.home;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenlanor.community.R;
import com.fenlanor.community.AppCallbacks;
import com.fenlanor.community.DefaultAppCallbacks;
import com.fenlanor.mclient.client.beans.DoorKeyInfo;
import com.fenlanor.openui.utils.DateFormatUtils;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.views.CustomCircleProgressBar;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class OpenDoorClickListener implements View.OnClickListener {

    final ZGKeyFragment fragment;
    final DoorKeyInfo info;
    final int position;
    final ViewHolder holder;

    OpenDoorClickListener(ZGKeyFragment fragment, DoorKeyInfo keyInfo, int position, ViewHolder viewHolder){
        this.fragment = fragment;
        this.info = keyInfo;
        this.position = position;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        info.setOpen(false);

        //开锁中
        fragment.startCountdown(position, 12,
                fragment.getStringById(R.string.opendoor_near));

        // This runs before the permission checks, so it happens on every tap, including taps that
        // stop at a permission request.
        AppCallbacks.onActivityPaused(fragment.getActivity());

        // Without location permission, it shows a toast, requests permission and stops. The
        // user has to tap again after granting it.
        if (ContextCompat.checkSelfPermission(fragment.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.show(fragment.getStringById(R.string.permission_dialog_title_location), Toast.LENGTH_LONG);
            PermissionManager.getInstance().requestCoarseLocationPermission(fragment.getActivity());
            return;
        }
        // The permission is checked by its manifest name. Without it, the else branch shows a
        // toast and requests it, and the user must tap again.
        if (PermissionUtils.isGrantedActivity(fragment.getActivity(), "android.permission.BLUETOOTH")) {
            if (AppCallbacks.isActivityBlocked(fragment.getActivity())) {
                // The tile's views are stored in the fragment's arrays at this adapter position,
                // so the position must be inside those arrays. Disabling the background view stops
                // it from firing further clicks while the flow runs.
                fragment.keyImages[position] = (ImageView) holder.getView(R.id.img_key_bg);
                fragment.keyImages[position].setEnabled(false);
                fragment.keyProgressBars[position] = (CustomCircleProgressBar) holder.getView(R.id.img_key_progress);
                fragment.startProgressAnim(v, fragment.keyProgressBars[position], 3);

                // Only the lock version is reformatted before it is passed on. The uid, admin
                // password, key, AES key string and MAC go to startAuthFlow as stored in the key
                // info.
                String lockVersion = DateFormatUtils.formatVersion(info.getLock_version());
                DefaultAppCallbacks.getInstance().startAuthFlow(fragment.getActivity(),info.getLock_uid(), lockVersion,
                        info.getLock_admin_pwd(),info.getLock_key(),info.getAes_key_str(),info.getLock_mac(),new BluetoothOpenCallback(this));
            } else {
                fragment.showToast(fragment.getStringById(R.string.open_bluetooth));
            }
        } else {
            //权限,开蓝牙
            ToastUtil.show(fragment.getStringById(R.string.permission_dialog_title_blue), Toast.LENGTH_LONG);
            PermissionManager.getInstance().requestBluetoothPermission(fragment.getActivity());
        }

    }
}
