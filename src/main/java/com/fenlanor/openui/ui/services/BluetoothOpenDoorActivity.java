/*
 * Opens a door over Bluetooth by finding a nearby door device, connecting to it and sending the
 * stored door password. onStart registers the discovery receivers, turns the adapter on and starts
 * a scan after a delay. The first device whose name matches is handed to a ConnectThread, and its
 * result comes back through the handler. The handler turns worker messages into intents and passes
 * them straight to connectReceiver, which sends the password once connected and shows the door's
 * reply. discoveryState and the two counters limit each attempt to one device and one outcome, and
 * the button restarts the activity to retry.
 */
package com.fenlanor.openui.ui.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.ui.services.bluetooth.ConnectThread;
import com.fenlanor.openui.ui.services.bluetooth.ConnectedThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BluetoothOpenDoorActivity extends BaseTitleActivity {

    private ImageView imageView;
    private long timestamp;
    private int defaultState = 1;
    // 0: not started, 1: discovering, 2: device found or search finished
    private int discoveryState = 0;
    /**
     * With connectSuccessCount, makes sure connect error and connect success are each reported
     * only once per attempt; the retry button sets both back to zero.
     */
    private int connectErrorCount = 0;
    private int connectSuccessCount = 0;
    private List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    private ConnectedThread connectedThread;
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private boolean deviceFound = false;
    // The door device chosen in this attempt; BluetoothConnectActivityReceiver confirms pairing for it alone.
    public static String pairingAddress;
    /**
     * Handles the system discovery broadcasts plus ACTION_NOT_FOUND_DEVICE, which it sends to
     * itself by a direct call rather than through the system.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Cancelling discovery after a match also ends in DISCOVERY_FINISHED; deviceFound
                // keeps that case from being reported as not found.
                if (!deviceFound) {
                    Intent intent2 = new Intent("ACTION_NOT_FOUND_DEVICE");
                    onReceive(context, intent2);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                statusText.append(context.getResources().getString(R.string.findingdevice) + "\r\n\r\n");

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Concatenating with an empty string turns a null name into the text "null", so
                // unnamed devices fail the name check instead of throwing.
                String deviceName = device.getName() + "";
                // Matching is by case-sensitive substring, so any device whose name contains one
                // of these four fragments is treated as a door device.
                if (deviceName.contains("acs") || deviceName.contains("3288") || deviceName.contains("tulip") || deviceName.contains("ANDROID")) {
                    // Only the first match during the scan is used; moving the state to 2 makes
                    // later ACTION_FOUND broadcasts in the same scan be ignored.
                    if (discoveryState == 1) {
                        LogUtil.e("Bluetooth", "Service name：" + deviceName);
                        discoveryState++;
                        deviceFound = true;
                        pairingAddress = device.getAddress();

                        bluetoothAdapter.cancelDiscovery();
                        Intent intent2 = new Intent("ACTION_SELECTED_DEVICE");
                        intent2.putExtra("DEVICE", device);
                        // The receiver is called directly rather than through sendBroadcast, so
                        // the ConnectThread for the chosen device starts at once on this thread.
                        cBroadcastReceiver.onReceive(context, intent2);

                        statusText.append(context.getResources().getString(R.string.findeddevice) + "\r\n\r\n");
                    }
                }
            } else if ("ACTION_NOT_FOUND_DEVICE".equals(action)) {
                bluetoothAdapter.cancelDiscovery();
                // Runs at most once per attempt: after a device was found or an earlier not-found
                // report, the state is already 2 and nothing more happens.
                if (discoveryState == 1) {
                    discoveryState++;
                    // The failure message and the re-enabled retry button appear only after five
                    // seconds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            statusText.append(context.getResources().getString(R.string.canotfindbluedevice) + "\r\n\r\n");
                            progressBar.setVisibility(View.GONE);
                            Drawable d = openButton.getBackground();
                            d.setAlpha(255);
                            openButton.setEnabled(true);
                        }
                    }, 5000);

                }
            }


        }
    };
    /**
     * Starts a ConnectThread for the selected device and forwards stop and data requests to the
     * current ConnectedThread; while there is no ConnectedThread, those two requests are dropped.
     */
    private BroadcastReceiver cBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("ACTION_SELECTED_DEVICE".equals(action)) {
                BluetoothDevice mBluetoothDevice = (BluetoothDevice) intent.getExtras().get("DEVICE");
                new ConnectThread(handler, mBluetoothDevice).start();
            } else if ("ACTION_STOP_SERVICE".equals(action)) {
                if (connectedThread != null) {
                    connectedThread.running = false;
                }
            } else if ("ACTION_DATA_TO_SERVICE".equals(action)) {
                Serializable data = intent.getSerializableExtra("DATA");
                if (connectedThread != null) {
                    connectedThread.write(data);
                }
            }
        }
    };

    private TextView statusText;
    private TextView codeText1;
    private TextView codeText2;
    private TextView endDateText;
    private String endDate;
    private Button openButton;
    /**
     * Only ever called directly, by the handler and by the connect flow, with intents built in
     * this class; it is not registered with the system.
     */
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_CONNECT_SUCCESS".equals(action)) {
                // Only the first success in an attempt sends the password.
                if (connectSuccessCount == 0) {
                    connectSuccessCount++;
                    statusText.append(context.getResources().getString(R.string.bluetoothconnection) + "\r\n\r\n");

                    Intent intent2 = new Intent("ACTION_DATA_TO_SERVICE");
                    // fullPassword is rebuilt in initData from the two halves shown on screen, so
                    // it equals the stored door password.
                    intent2.putExtra("DATA", fullPassword);
                    cBroadcastReceiver.onReceive(context, intent2);
                }
            } else if ("ACTION_DATA_TO_GAME".equals(action)) {
                Bundle bundle = intent.getExtras();
                // The reply is read as a String; exactly "ok" means the door opened, and any other
                // reply is shown as no permission.
                String data = (String) bundle.getSerializable("DATA");
                if (data.equals("ok")) {
                    progressBar.setVisibility(View.GONE);
                    statusText.append(context.getResources().getString(R.string.open_succ) + "\r\n\r\n");
                    LogUtil.e("Bluetooth", "ok");
                    // On success the activity closes itself three seconds later, and the retry
                    // button stays disabled.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothOpenDoorActivity.this.finish();
                        }
                    }, 3000);

                } else {
                    statusText.append(context.getResources().getString(R.string.not_permission) + "，" + context.getResources().getString(R.string.open_fail) + "\r\n\r\n");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            Drawable d = openButton.getBackground();
                            d.setAlpha(255);
                            openButton.setEnabled(true);
                        }
                    }, 5000);
                }
            } else if ("ACTION_CONNECT_ERROR".equals(action)) {
                // A connection error is shown once per attempt, and the retry button is enabled
                // again ten seconds later.
                if (connectErrorCount == 0) {
                    connectErrorCount++;
                    statusText.append(context.getResources().getString(R.string.bluetoothconnectionfailure) + "\r\n\r\n");
                    statusText.append(context.getResources().getString(R.string.operationneardoor) + "\r\n\r\n");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            Drawable d = openButton.getBackground();
                            d.setAlpha(255);
                            openButton.setEnabled(true);
                        }
                    }, 10000);
                }
            }
        }
    };
    private String passwordPrefix;
    private String fullPassword;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statusText = (TextView) findViewById(R.id.clientSendEditText);
        openButton = (Button) findViewById(R.id.clientSendMsgBtn);

        statusText.setText(getString(R.string.bluetoothstart) + "\r\n\r\n");
        Drawable d = openButton.getBackground();
        d.setAlpha(100);
        openButton.setEnabled(false);
        // Retrying resets the attempt state and then relaunches this activity with the same intent
        // and no animation, so the new instance runs discovery again from onStart.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceFound = false;
                discoveryState = 0;
                connectErrorCount = 0;
                connectSuccessCount = 0;
                progressBar.setVisibility(View.VISIBLE);
                Drawable d = openButton.getBackground();
                d.setAlpha(100);
                openButton.setEnabled(false);
                statusText.setText("");
                Intent intent = getIntent();
                BluetoothOpenDoorActivity.this.overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                BluetoothOpenDoorActivity.this.overridePendingTransition(0, 0);

                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {

        // The password is split after its fourth character: for "12345678" the views show "1234"
        // and "5678". It must have at least four characters, or substring throws
        // StringIndexOutOfBoundsException.
        String doorPassword = ZghlMClient.getInstance().getDoorPassword();
        passwordPrefix = doorPassword.substring(0, 4);
        String passwordSuffix = doorPassword.substring(4, doorPassword.length());

        // codeText1, codeText2 and endDateText are looked up in initView, which therefore has to
        // run before this method.
        codeText1.setText(passwordPrefix);
        codeText2.setText(passwordSuffix);
        endDate = ZghlMClient.getInstance().getDoorPasswordEndDate();
        endDateText.setText(String.format(getResources().getString(R.string.service_pwd_end_data), endDate));
        fullPassword = passwordPrefix + passwordSuffix;
    }

    @Override
    public void initView() {

        codeText1 = (TextView) findViewById(R.id.text_code_1);
        codeText2 = (TextView) findViewById(R.id.text_code_2);
        endDateText = (TextView) findViewById(R.id.text_end_date);

        progressBar = (ProgressBar) findViewById(R.id.doorroom_progressbar);
        progressBar.setVisibility(View.VISIBLE);
    }

    public ConnectedThread getConnectedThread() {
        return connectedThread;
    }

    @Override
    public void onDestroy() {
        // Stops the reader thread through its flag, clears the shared pairing address and
        // unregisters the two receivers that onStart registered.
        if (connectedThread != null) {
            connectedThread.running = false;
        }
        pairingAddress = null;
        unregisterReceiver(mReceiver);
        unregisterReceiver(cBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onStart() {
        // The state check makes registration and the scan happen once per instance, so a later
        // onStart after returning from the background starts no new scan.
        if (discoveryState == 0) {
            deviceFound = false;
            discoveryState++;
            LogUtil.e("Bluetooth", "onCreate");
            IntentFilter discoveryFilter = new IntentFilter();
            discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);

            IntentFilter pairingFilter = new IntentFilter();
            // High priority puts this receiver early in the ordered delivery of the
            // pairing-request broadcast.
            pairingFilter.setPriority(1000);
            pairingFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            pairingFilter.addAction("ACTION_STOP_SERVICE");
            registerReceiver(mReceiver, discoveryFilter);
            registerReceiver(cBroadcastReceiver, pairingFilter);
            deviceList.clear();
            // enable() only asks the adapter to turn on and returns at once, so the scan is
            // started five seconds later rather than immediately.
            bluetoothAdapter.enable();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.startDiscovery();
                }
            }, 5000);
        }

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Created on the UI thread and passed to the connect and reader threads, so their messages are
     * handled there. Codes 2, 3 and 4 become the intents that connectReceiver handles, and other
     * codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // connected
                    // Each successful connection replaces connectedThread with a new reader/writer
                    // on the returned socket.
                    connectedThread = new ConnectedThread(handler, (BluetoothSocket) msg.obj);
                    connectedThread.start();
                    Intent connectIntent = new Intent("ACTION_CONNECT_SUCCESS");
                    connectReceiver.onReceive(BluetoothOpenDoorActivity.this, connectIntent);
                    break;

                case 3: // connect error
                    Intent intent = new Intent("ACTION_CONNECT_ERROR");
                    connectReceiver.onReceive(BluetoothOpenDoorActivity.this, intent);
                    break;

                case 4: // data received
                    Intent getDataIntent = new Intent("ACTION_DATA_TO_GAME");
                    getDataIntent.putExtra("DATA", (Serializable) msg.obj);
                    connectReceiver.onReceive(BluetoothOpenDoorActivity.this, getDataIntent);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_bluetooth_open_door);
        setTitleText(getString(R.string.bluetooth_opendoor));
    }
}
