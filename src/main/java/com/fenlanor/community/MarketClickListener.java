/*
 * Handles the update dialog's store button. It opens this app's details page in an app store,
 * preferring the store that matches the device manufacturer. If nothing can open the page, it
 * falls back to the in-app download after storage permission is granted.
 */
package com.fenlanor.community;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.ToastUtil;

/**
 * Keeps the update details and dialog so that MarketPermissionCallback can start the download and
 * close the dialog later.
 */
class MarketClickListener implements View.OnClickListener {
    final AppUpdateManager owner;
    final FragmentActivity activity;
    final String version;
    final String size;
    final String url;
    final String md5;
    final boolean forceUpdate;
    final AlertDialog dialog;

    MarketClickListener(AppUpdateManager owner, FragmentActivity activity, String version, String size, String url, String md5, boolean forceUpdate, AlertDialog dialog) {
        this.owner = owner;
        this.activity = activity;
        this.version = version;
        this.size = size;
        this.url = url;
        this.md5 = md5;
        this.forceUpdate = forceUpdate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String marketPackage = owner.getMarketPackage(activity);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));

        LogUtil.e("UpDate", marketPackage + " version=" + version);

        // With a null package the intent stays implicit, so any installed app that handles market
        // URIs can open it.
        if (null != marketPackage) {
            intent.setPackage(marketPackage);
        }
        // resolveActivity returns null when no installed activity can take the intent, for example
        // when the preferred store is missing. The fallback then shows the storage-permission
        // toast and asks for the permission.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastUtil.show(activity.getResources().getString(R.string.permission_dialog_title_storage), 1);
            PermissionManager.getInstance().requestStoragePermissions(activity, new MarketPermissionCallback(this));
        }
    }
}
