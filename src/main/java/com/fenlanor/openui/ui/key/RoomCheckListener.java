/*
 * Handles the server's answer on whether a room was already applied for. Success, and confirming
 * the contact dialog after error 1113, both lead to openAddMessage with the stored position. Any
 * other error shows the server message as a toast.
 */
package com.fenlanor.openui.ui.key;

import android.text.TextUtils;

import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.dialog.ContactPropertyDialog;
import com.fenlanor.openui.dialog.LoadingDialog;

class RoomCheckListener implements ZghlStateListener {

    final ApplyKeyRoomsActivity activity;
    final int position;

    RoomCheckListener(ApplyKeyRoomsActivity roomsActivity, int position) {
        activity = roomsActivity;
        this.position = position;
    }

    @Override
    public void onError(int code, String msg) {
        LoadingDialog.dismissInstance();
        if (code == 1113) {
            ContactPropertyDialog contactPropertyDialog = new ContactPropertyDialog(activity);
            String phone = activity.selectedInfo.getPhone();
            // A null or empty phone is passed to the dialog as an empty string.
            contactPropertyDialog.setPhoneAndShow(TextUtils.isEmpty(phone) ? "" : phone);
            contactPropertyDialog.setOnConfirmListener(new ConfirmListener(this));
        } else {
            activity.showToast(msg);
        }
    }

    @Override
    public void onSuccess(int code, String msg) {
        LoadingDialog.dismissInstance();
        activity.openAddMessage(position);
    }

}
