/*
 * Continues the key application once the contact-property dialog is confirmed, by opening the
 * message screen for the room that RoomCheckListener recorded.
 */
package com.fenlanor.openui.ui.key;

import com.fenlanor.openui.dialog.ContactPropertyDialog;

class ConfirmListener implements ContactPropertyDialog.OnConfirmListener {

    final RoomCheckListener roomCheckListener;

    ConfirmListener(RoomCheckListener listener) {
        roomCheckListener = listener;
    }

    @Override
    public void onConfirm() {
        roomCheckListener.activity.openAddMessage(roomCheckListener.position);
    }

}
