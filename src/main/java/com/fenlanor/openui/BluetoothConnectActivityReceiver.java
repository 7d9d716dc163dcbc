/*
 * Listens for Bluetooth broadcasts. When a pairing request comes from the device whose address
 * BluetoothOpenDoorActivity holds in pairingAddress, it confirms the pairing through
 * BluetoothReflectUtils and aborts the broadcast.
 */
package com.fenlanor.openui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.ui.services.BluetoothOpenDoorActivity;
import com.fenlanor.openui.utils.BluetoothReflectUtils;

public class BluetoothConnectActivityReceiver extends BroadcastReceiver {
    String pairingPin = "0000";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.e("Bluetooth","action1="+action);
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Only the door device that BluetoothOpenDoorActivity is connecting to is paired without asking.
        if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST) && device.getAddress().equals(BluetoothOpenDoorActivity.pairingAddress)) {
            try {
                BluetoothReflectUtils.setPairingConfirmation(device.getClass(), device, true);
                LogUtil.e("Bluetooth","setPairingConfirmation");
                LogUtil.e("Bluetooth","isOrderedBroadcast:"+isOrderedBroadcast()+",isInitialStickyBroadcast:"+isInitialStickyBroadcast());
                // This only takes effect for ordered broadcasts, which is why the log above
                // records that. It keeps lower-priority receivers from handling the same request.
                abortBroadcast();
            } catch (Exception e) {
                // If confirmation throws, abortBroadcast is skipped, so the request still reaches
                // other receivers.
                e.printStackTrace();
            }

        }
    }
}
