package com.fenlanor.bluetoothlock;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ttlock.bl.sdk.api.TTLockAPI;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;
import com.ttlock.gateway.sdk.api.GatewayAPI;
import com.ttlock.gateway.sdk.callback.GatewayCallback;
import com.fenlanor.bluetoothlock.enumtype.Operation;
import com.fenlanor.bluetoothlock.event.EventDispatcher;
import com.fenlanor.bluetoothlock.callback.LockCallbacks.AddCardCallback;
import com.fenlanor.bluetoothlock.callback.LockCallbacks.AddAdminCallback;
import com.fenlanor.bluetoothlock.callback.LockCallbacks.FeatureCallback;
import com.fenlanor.bluetoothlock.callback.LockCallbacks.FingerprintCallback;
import com.fenlanor.bluetoothlock.callback.LockCallbacks.LockCallback;
import com.fenlanor.bluetoothlock.callback.LockCallbacks.PwdChangeCallback;
import com.fenlanor.bluetoothlock.callback.LockCallbacks.ScanDeviceCallback;
import com.fenlanor.bluetoothlock.callback.LockCallbacks.UnbindCallback;
import com.fenlanor.bluetoothlock.event.listener.AddCardListener;
import com.fenlanor.bluetoothlock.event.listener.AdminAddListener;
import com.fenlanor.bluetoothlock.event.listener.ConnectListener;
import com.fenlanor.bluetoothlock.event.listener.DeleteCardListener;
import com.fenlanor.bluetoothlock.event.listener.DeleteListener;
import com.fenlanor.bluetoothlock.event.listener.DeletePwdListener;
import com.fenlanor.bluetoothlock.event.listener.ElectricityListener;
import com.fenlanor.bluetoothlock.event.listener.FingerprintAddListener;
import com.fenlanor.bluetoothlock.event.listener.IcModifyListener;
import com.fenlanor.bluetoothlock.event.listener.OperateLogListener;
import com.fenlanor.bluetoothlock.event.listener.PeriodModifyListener;
import com.fenlanor.bluetoothlock.event.listener.PwdAddListener;
import com.fenlanor.bluetoothlock.event.listener.PwdChangeListener;
import com.fenlanor.bluetoothlock.event.listener.ResetListener;
import com.fenlanor.bluetoothlock.event.listener.ScanListener;
import com.fenlanor.bluetoothlock.event.listener.SetTimeListener;
import com.fenlanor.bluetoothlock.event.listener.UnlockListener;
import com.fenlanor.bluetoothlock.model.BleSession;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;

/**
 * 蓝牙锁主操作类类，单例，提供锁的各种操作
 */
public class BleLockManager {
    /**
     * Shared by every instance, created in startService and cleared by stopService. The operations below
     * call it without a null check, so init must have run before any of them.
     */
    public static TTLockAPI lockApi;
    /**
     * Tag for the Log.e calls in openDoorWithoutBean.
     */
    public static String TAG = "BleLockManager";
    /**
     * Created once in init and passed to the TTLockAPI constructor, so lock replies reach the
     * listeners each operation registers. Every operation dereferences it, so init must have run
     * first.
     */
    public EventDispatcher eventDispatcher;
    public static GatewayAPI gatewayApi = null;
    /**
     * Set true once connect returns in unlock and openDoorWithoutBean. Their success, failure and
     * connect-failure handlers set it back to false before calling the callback. It is static, so
     * any code can read it without an instance.
     */
    public static boolean unlocking = false;
    /**
     * Replaced on every getInstance call. startService uses it for both the TTLockAPI constructor
     * and startBleService, so the context from the most recent getInstance is the one used when
     * the API is first built.
     */
    public static Context appContext = null;
    /**
     * Lazily created by getInstance and then reused for the life of the process.
     */
    public static BleLockManager instance = null;
    public static BleSession session = BleSession.getInstance(Operation.UNLOCK, null);
    /**
     * Every success listener sets this to true, and every connect-failure handler and catch block
     * reads it. When it is false the failure is reported. When it is true the report is dropped
     * and the flag is set back to false. Example: setLockTime succeeds and the flag becomes true;
     * the lock then fires onConnectFailed, which sends no callback and sets the flag to false, so
     * the next operation's connect failure is reported. Only openDoorWithoutBean and
     * addAdministrator clear it before they start.
     */
    public boolean operationSucceeded = false;
    public GatewayCallback gatewayCallback;

    /**
     * Private so that instances come only from getInstance.
     */
    private BleLockManager() {
    }

    /**
     * Synchronized so that two threads making the first call at once still create a single
     * instance.
     */
    public static synchronized BleLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleLockManager();
        }
        //初始化application层面的数据
        appContext = context;
        return instance;
    }

    /**
     * Safe to call more than once: the dispatcher is created only if it is absent, and
     * startService does nothing while lockApi exists. If lockApi was already built, it keeps
     * reporting to the dispatcher it was given then.
     */
    public void init() {
        if (eventDispatcher == null)
            eventDispatcher = new EventDispatcher();
        startService();
    }

    /**
     * The null check means one TTLockAPI and one startBleService call per lifetime, until
     * stopService clears lockApi.
     */
    public void startService() {
        if (null == lockApi) {
            lockApi = new TTLockAPI(appContext, eventDispatcher);           //启动服务
            lockApi.startBleService(appContext);
        }
    }

    /**
     * Clears lockApi, so a later startService creates a new API and starts the service again.
     */
    public void stopService(Activity btactivity) {
        if (lockApi != null) {
            // The activity passed here goes only to stopBleService; the context used to start the
            // service is appContext.
            lockApi.stopBleService(btactivity);      //关闭服务
            lockApi = null;
        }
    }

    /**
     * Returns false both when Bluetooth is off and when the service has not been started, so false
     * alone does not tell the two cases apart.
     */
    public boolean isBluetoothEnabled(Context context) {
        if (lockApi != null) {
            return lockApi.isBLEEnabled(context);    //是否开启蓝牙
        }
        return false;
    }

    /**
     * Does nothing before init has created lockApi.
     */
    public void requestBleEnable(Activity activity) {
        //申请开启蓝牙
        if (lockApi != null) {
            //申请开启蓝牙
            lockApi.requestBleEnable(activity);
        }
    }

    /**
     * 扫描设备
     *
     * @param scanCallback 扫描回调，发现设备
     */
    public void scanDevices(Context context, final ScanDeviceCallback scanCallback) {
        // Only registers the listener. Devices arrive after startScan is called, and each one
        // found is passed to the callback. With a null callback, found devices are ignored.
        eventDispatcher.registerScanListener(new ScanListener() {
            @Override
            public void onDeviceFound(ExtendedBluetoothDevice device) {
                if (scanCallback != null) {
                    scanCallback.onDeviceFound(device);
                }
            }
        });
    }

    /**
     * Starts discovery whose results reach the listener registered by scanDevices. It is a no-op
     * before init.
     */
    public void startScan() {
        if (lockApi != null) {
            lockApi.startBTDeviceScan();
        }

    }

    /**
     * 设初始管理员密码
     *
     * @param bluetoothLockBean blebean
     * @param pwd               密码
     * @param unbindCallback    回调
     */
    public void setAdminKeyboardPassword(final Context context, final BluetoothLockBean bluetoothLockBean, final String pwd, final PwdChangeCallback unbindCallback) {
        // Two paths. If the lock with this MAC is already connected, the command is sent right
        // away. Otherwise connect is called and the command is sent from onConnected. The result
        // listener below is registered on both paths. Both calls pass null for the device, 0 for
        // the two numeric arguments, and the new password last.
        if (lockApi.isConnected(bluetoothLockBean.getLock_mac())) {
            lockApi.setAdminKeyboardPassword(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, bluetoothLockBean.getAes_key_str(), pwd);
        } else {
            try {
                lockApi.connect(bluetoothLockBean.getLock_mac());

                // Registered after connect has been called. This listener both sends the command
                // and reports connect failures.
                eventDispatcher.registerConnectListener(new ConnectListener() {
                    @Override
                    public void onConnected(ExtendedBluetoothDevice device) {

                        lockApi.setAdminKeyboardPassword(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, bluetoothLockBean.getAes_key_str(), pwd);
                    }

                    @Override
                    public void onConnectFailed(ExtendedBluetoothDevice device) {
                        // Reports a connect failure only if no success was recorded. After a
                        // success the flag is cleared instead, so a later failure is reported.
                        if (!operationSucceeded) {
                            if (unbindCallback != null) {
                                unbindCallback.onError(context.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            operationSucceeded = false;
                        }
                    }
                });
            } catch (Exception e) {
                // An exception from connect or from registering the listener is treated the same
                // as a connect failure.
                if (!operationSucceeded) {
                    if (unbindCallback != null) {
                        unbindCallback.onError(context.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    operationSucceeded = false;
                }
            }


        }

        // Receives the lock's answer to the password change. Failure maps to the modify-failed
        // string; success passes the SDK's password info string through unchanged.
        eventDispatcher.registerKeyboardPwdChangeListener(new PwdChangeListener() {
            @Override
            public void onFailure() {
                if (unbindCallback != null) {
                    unbindCallback.onError(context.getResources().getString(R.string.modifyfail));
                }
            }

            @Override
            public void onSuccess(String lockKeyboardPwdInfo) {
                // Set before the callback, so a connect-failure event that arrives after this
                // success sends no error.
                operationSucceeded = true;
                if (unbindCallback != null) {
                    unbindCallback.onSuccess(lockKeyboardPwdInfo);
                }
            }
        });
    }

    /**
     * 添加限时密码
     *
     * @param bluetoothLockBean blebean
     * @param password          密码
     * @param startTime         起始时间
     * @param endTime           结束时间
     * @param unbindCallback    回调
     */
    public void addPeriodKeyboardPassword(Context context, BluetoothLockBean bluetoothLockBean, String password, long startTime, long endTime, final UnbindCallback unbindCallback) {
        // Same connected-or-connect pattern as setAdminKeyboardPassword. The start and end times
        // and the password go to the SDK unchanged, with -1 as the last argument.
        if (lockApi.isConnected(bluetoothLockBean.getLock_mac())) {
            // On the already-connected path the device argument is null. The path inside
            // onConnected passes the connected device instead.
            lockApi.addPeriodKeyboardPassword(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, password, startTime, endTime, bluetoothLockBean.getAes_key_str(), -1);
        } else {
            try {
                lockApi.connect(bluetoothLockBean.getLock_mac());
                eventDispatcher.registerConnectListener(new ConnectListener() {
                    @Override
                    public void onConnected(ExtendedBluetoothDevice device) {
                        lockApi.addPeriodKeyboardPassword(device, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, password, startTime, endTime, bluetoothLockBean.getAes_key_str(), -1);
                    }

                    @Override
                    public void onConnectFailed(ExtendedBluetoothDevice device) {
                        if (!operationSucceeded) {
                            if (unbindCallback != null) {
                                unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            operationSucceeded = false;
                        }
                    }
                });
            } catch (Exception e) {
                if (!operationSucceeded) {
                    if (unbindCallback != null) {
                        unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    operationSucceeded = false;
                }
            }

        }
        // Maps the lock's reply to onSuccess, or to onFailure with the add-password-failed string.
        eventDispatcher.registerPwdAddListener(new PwdAddListener() {
            @Override
            public void onSuccess() {
                operationSucceeded = true;
                if (unbindCallback != null) {
                    unbindCallback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (unbindCallback != null) {
                    unbindCallback.onFailure(context.getResources().getString(R.string.addpwdfail));
                }
            }
        });
    }

    /**
     * 解绑（重置锁）
     *
     * @param bluetoothLockBean blebean
     * @param unbindCallback    回调
     */
    public void resetLock(final Context context, final BluetoothLockBean bluetoothLockBean, final UnbindCallback unbindCallback) {
        // Resets the lock, which unbinds it, using the bean's admin password, key and AES key. It
        // follows the same connected-or-connect pattern. A connect failure is reported with the
        // cannot-find-device string, and a reset failure with the remove-binding-failed string.
        if (lockApi.isConnected(bluetoothLockBean.getLock_mac())) {
            lockApi.resetLock(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, bluetoothLockBean.getAes_key_str());
        } else {
            try {
                lockApi.connect(bluetoothLockBean.getLock_mac());
                eventDispatcher.registerConnectListener(new ConnectListener() {
                    @Override
                    public void onConnected(ExtendedBluetoothDevice device) {
                        lockApi.resetLock(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, bluetoothLockBean.getAes_key_str());
                    }

                    @Override
                    public void onConnectFailed(ExtendedBluetoothDevice device) {
                        if (!operationSucceeded) {
                            if (unbindCallback != null) {
                                unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            operationSucceeded = false;
                        }
                    }
                });
            } catch (Exception e) {
                if (!operationSucceeded) {
                    if (unbindCallback != null) {
                        unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    operationSucceeded = false;
                }
            }

        }
        // Success sets operationSucceeded before calling back, like the other result listeners.
        eventDispatcher.registerResetListener(new ResetListener() {
            @Override
            public void onSuccess() {
                operationSucceeded = true;
                if (unbindCallback != null) {
                    unbindCallback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (unbindCallback != null) {
                    unbindCallback.onFailure(context.getResources().getString(R.string.removebindingfail));
                }
            }
        });
    }

    /**
     * 设置锁时间，连通后立刻执行，完成后立刻通知
     */
    public void setLockTime(final Context context, final BluetoothLockBean bluetoothLockBean, final UnbindCallback unbindCallback) {

        // Unlike the bean-based methods above, this one does not check isConnected and always
        // calls connect first.
        try {
            lockApi.connect(bluetoothLockBean.getLock_mac());
            eventDispatcher.registerConnectListener(new ConnectListener() {
                @Override
                public void onConnected(ExtendedBluetoothDevice device) {
                    // The time written to the lock is read when the connection completes, not when
                    // setLockTime was called, so any connection delay is not added to the clock.
                    lockApi.setLockTime(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_key(), System.currentTimeMillis(), 0, bluetoothLockBean.getAes_key_str(), -1);
                }

                @Override
                public void onConnectFailed(ExtendedBluetoothDevice device) {
                    if (!operationSucceeded) {
                        if (unbindCallback != null) {
                            unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                        }
                    } else {
                        operationSucceeded = false;
                    }
                }
            });
        } catch (Exception e) {
            if (!operationSucceeded) {
                if (unbindCallback != null) {
                    unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                }
            } else {
                operationSucceeded = false;
            }

        }
        // Failure is reported with the set-lock-time-failed string.
        eventDispatcher.registerSetTimeListener(new SetTimeListener() {
            @Override
            public void onSuccess() {
                operationSucceeded = true;
                if (unbindCallback != null) {
                    unbindCallback.onSuccess();

                }

            }

            @Override
            public void onFailure() {
                if (unbindCallback != null) {
                    unbindCallback.onFailure(context.getResources().getString(R.string.setlocktimefail));
                }
            }
        });
    }


    /**
     * 开锁
     */
    public void unlock(final Context context, final BluetoothLockBean bluetoothLockBean, final UnbindCallback unbindCallback) {

        // Always calls connect and never checks isConnected. The connect listener and the unlock
        // result listener are both registered inside the try, so an exception from either
        // registration is reported as a connection failure.
        try {
            String mLockMac = bluetoothLockBean.getLock_mac();
            lockApi.connect(mLockMac);
            // Set only after connect returns without throwing.
            unlocking = true;

            eventDispatcher.registerConnectListener(new ConnectListener() {
                @Override
                public void onConnected(ExtendedBluetoothDevice device) {
                    String aesKeyStr = bluetoothLockBean.getAes_key_str();
                    // The unlock timestamp is taken when the connection completes. The same admin
                    // unlock call is used by openDoorWithoutBean.
                    lockApi.unlockByAdministrator(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, System.currentTimeMillis(), aesKeyStr, -1);
                }

                @Override
                public void onConnectFailed(ExtendedBluetoothDevice device) {
                    if (!operationSucceeded) {
                        if (unbindCallback != null) {
                            unlocking = false;
                            // Connect failures and unlock failures both report the same
                            // connection-failure string, so the caller cannot tell them apart from
                            // the message.
                            unbindCallback.onFailure(context.getResources().getString(R.string.bluetoothconnectionfailure));
                        }
                    } else {
                        operationSucceeded = false;
                    }
                }
            });
            // This result listener is registered after the connect listener, still inside the try.
            eventDispatcher.registerUnlockListener(new UnlockListener() {
                @Override
                public void onFailure() {
                    if (unbindCallback != null) {
                        unlocking = false;
                        unbindCallback.onFailure(context.getResources().getString(R.string.bluetoothconnectionfailure));
                    }
                }

                @Override
                public void onSuccess() {
                    // Set before the callback, so a disconnect event that follows sends no error.
                    operationSucceeded = true;
                    if (unbindCallback != null) {
                        unlocking = false;
                        unbindCallback.onSuccess();
                    }
                }

            });

        } catch (Exception e) {
            // Reached when connect or a registration throws. In that case unlocking may not yet
            // have been set to true.
            if (!operationSucceeded) {
                if (unbindCallback != null) {
                    unlocking = false;
                    unbindCallback.onFailure(context.getResources().getString(R.string.bluetoothconnectionfailure));
                }
            } else {
                operationSucceeded = false;
            }
        }
    }


    //打开锁
    public void openDoorWithoutBean(final Context context, final String lockVersion, final String lock_admin_pwd, final String lock_key, final String aes_key_str, final String lockMac, final UnbindCallback unbindCallback) {
        // Logs the MAC at error level on every call.
        Log.e(TAG, "opendoorNotbean " + lockMac);
        // Returns with no callback when the MAC is null or empty, so the caller is not told that
        // nothing happened.
        if (TextUtils.isEmpty(lockMac)) {
            return;
        }
        // A success of an earlier open must not swallow this open's connect failure.
        operationSucceeded = false;
        try {
            lockApi.connect(lockMac);
            unlocking = true;
            // Same flow as unlock, but the credentials come from separate string arguments instead
            // of a bean.
            eventDispatcher.registerConnectListener(new ConnectListener() {
                @Override
                public void onConnected(ExtendedBluetoothDevice device) {
                    String aesKeyStr = aes_key_str;
                    // Logs the name and address of the device that connected before the unlock is
                    // sent.
                    Log.e(TAG, "connectsucc " + device.getName() + " " + device.getAddress());
                    // The version, admin password, key and AES key are the strings the caller
                    // passed, sent unchanged.
                    lockApi.unlockByAdministrator(null, 0, lockVersion, lock_admin_pwd, lock_key, 0, System.currentTimeMillis(), aesKeyStr, -1);
                }

                @Override
                public void onConnectFailed(ExtendedBluetoothDevice device) {
                    // Logs the failing device before the failure check. Since the flag was cleared
                    // above, the first failure of this call is reported unless a success has come
                    // in first.
                    Log.e(TAG, "connectfail " + device.getName() + " " + device.getAddress());
                    if (!operationSucceeded) {
                        if (unbindCallback != null) {
                            unlocking = false;
                            unbindCallback.onFailure(context.getResources().getString(R.string.bluetoothconnectionfailure));
                        }
                    } else {
                        operationSucceeded = false;
                    }
                }
            });
            // Unlock failures report the connection-failure string, just as connect failures do.
            eventDispatcher.registerUnlockListener(new UnlockListener() {
                @Override
                public void onFailure() {
                    if (unbindCallback != null) {
                        unlocking = false;
                        unbindCallback.onFailure(context.getResources().getString(R.string.bluetoothconnectionfailure));
                    }
                }

                @Override
                public void onSuccess() {
                    // Marks success before the callback.
                    operationSucceeded = true;
                    if (unbindCallback != null) {
                        unlocking = false;
                        unbindCallback.onSuccess();
                    }
                }

            });

        } catch (Exception e) {
            // Any exception from connect or from either registration ends up here.
            if (!operationSucceeded) {
                if (unbindCallback != null) {
                    unlocking = false;
                    unbindCallback.onFailure(context.getResources().getString(R.string.bluetoothconnectionfailure));
                }
            } else {
                operationSucceeded = false;
            }
        }
    }

    /**
     * 添加卡
     *
     * @param bluetoothLockBean blebean
     * @param unbindCallback    回调
     */
    public void addICCard(final Context context, final BluetoothLockBean bluetoothLockBean, final AddCardCallback unbindCallback) {

        // Same connected-or-connect pattern. The card is read by the lock, so no card number is
        // sent. The number comes back in the result listener.
        if (lockApi.isConnected(bluetoothLockBean.getLock_mac())) {
            lockApi.addICCard(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, bluetoothLockBean.getAes_key_str());
        } else {
            try {
                lockApi.connect(bluetoothLockBean.getLock_mac());

                // Registered after connect. A connect failure goes to onError with the
                // cannot-find-device string.
                eventDispatcher.registerConnectListener(new ConnectListener() {
                    @Override
                    public void onConnected(ExtendedBluetoothDevice device) {
                        lockApi.addICCard(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, bluetoothLockBean.getAes_key_str());
                    }

                    @Override
                    public void onConnectFailed(ExtendedBluetoothDevice device) {
                        if (!operationSucceeded) {
                            if (unbindCallback != null) {
                                unbindCallback.onError(context.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            operationSucceeded = false;
                        }
                    }
                });
            } catch (Exception e) {
                if (!operationSucceeded) {
                    if (unbindCallback != null) {
                        unbindCallback.onError(context.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    operationSucceeded = false;
                }
            }

        }

        // On success the SDK's card type and card id are passed to onResult unchanged; on failure
        // onError gets the entry-failure string.
        eventDispatcher.registerAddCardListener(new AddCardListener() {
            @Override
            public void onSuccess(int type, long cardId) {
                operationSucceeded = true;
                if (unbindCallback != null) {
                    unbindCallback.onResult(type, cardId);
                }
            }

            @Override
            public void onFailure() {
                if (unbindCallback != null) {
                    unbindCallback.onError(context.getResources().getString(R.string.entryfailure));
                }
            }

        });
    }

    /**
     * 添加指纹
     *
     * @param bluetoothLockBean blebean
     * @param unbindCallback    回调
     */
    public void addFingerPrint(final Context context, final BluetoothLockBean bluetoothLockBean, final FingerprintCallback unbindCallback) {
        // Starts fingerprint enrollment on the lock. The connection handling is the same as for
        // addICCard.
        if (lockApi.isConnected(bluetoothLockBean.getLock_mac())) {
            lockApi.addFingerPrint(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, bluetoothLockBean.getAes_key_str());
        } else {
            try {
                lockApi.connect(bluetoothLockBean.getLock_mac());
                eventDispatcher.registerConnectListener(new ConnectListener() {
                    @Override
                    public void onConnected(ExtendedBluetoothDevice device) {
                        lockApi.addFingerPrint(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, bluetoothLockBean.getAes_key_str());
                    }

                    @Override
                    public void onConnectFailed(ExtendedBluetoothDevice device) {
                        if (!operationSucceeded) {
                            if (unbindCallback != null) {
                                unbindCallback.onError(context.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            operationSucceeded = false;
                        }
                    }
                });

            } catch (Exception e) {
                if (!operationSucceeded) {
                    if (unbindCallback != null) {
                        unbindCallback.onError(context.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    operationSucceeded = false;
                }
            }

        }
        // Failure goes to onError with the entry-failure string, the same one addICCard uses.
        eventDispatcher.registerFingerprintAddListener(new FingerprintAddListener() {
            @Override
            public void onSuccess(int step, long fingerprintNo) {
                // step (1-4, -1) and fingerprintNo are taken from the lock's reply as they are.
                operationSucceeded = true;
                // The flag becomes true on the first progress report, so any connect failure after
                // that, in the middle of enrollment, is not reported.
                if (unbindCallback != null) {
                    unbindCallback.onProgress(step, fingerprintNo);
                }
            }

            @Override
            public void onFailure() {
                if (unbindCallback != null) {
                    unbindCallback.onError(context.getResources().getString(R.string.entryfailure));
                }
            }
        });
    }

    /**
     * 删除卡片
     *
     * @param bluetoothLockBean blebean
     * @param cardNumber        卡号
     * @param unbindCallback    回调
     */
    public void deleteICCard(final Context context, final BluetoothLockBean bluetoothLockBean, final long cardNumber, final UnbindCallback unbindCallback) {

        // The card number is passed to the SDK unchanged on both paths, with a null device and
        // zeros like the other calls.
        if (lockApi.isConnected(bluetoothLockBean.getLock_mac())) {
            lockApi.deleteICCard(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, cardNumber, bluetoothLockBean.getAes_key_str());
        } else {
            try {
                lockApi.connect(bluetoothLockBean.getLock_mac());
                eventDispatcher.registerConnectListener(new ConnectListener() {
                    @Override
                    public void onConnected(ExtendedBluetoothDevice device) {

                        lockApi.deleteICCard(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, cardNumber, bluetoothLockBean.getAes_key_str());
                    }

                    @Override
                    public void onConnectFailed(ExtendedBluetoothDevice device) {
                        if (!operationSucceeded) {
                            if (unbindCallback != null) {
                                unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            operationSucceeded = false;
                        }
                    }
                });
            } catch (Exception e) {
                if (!operationSucceeded) {
                    if (unbindCallback != null) {
                        unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    operationSucceeded = false;
                }
            }
        }

        // Failure maps to the delete-failed string, the same one deleteFingerPrint uses.
        eventDispatcher.registerDeleteCardListener(new DeleteCardListener() {
            @Override
            public void onFailure() {
                if (unbindCallback != null) {
                    unbindCallback.onFailure(context.getResources().getString(R.string.deletefailed));
                }
            }

            @Override
            public void onSuccess() {
                operationSucceeded = true;
                if (unbindCallback != null) {
                    unbindCallback.onSuccess();
                }
            }
        });
    }

    /**
     * 删除指纹
     *
     * @param bluetoothLockBean blebean
     * @param fp_Number         指纹编号
     * @param unbindCallback    回调
     */
    public void deleteFingerPrint(final Context context, final BluetoothLockBean bluetoothLockBean, long fp_Number, final UnbindCallback unbindCallback) {

        // fp_Number is not declared final, but the anonymous listener can still capture it because
        // it is never reassigned.
        if (lockApi.isConnected(bluetoothLockBean.getLock_mac())) {
            lockApi.deleteFingerPrint(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, fp_Number, bluetoothLockBean.getAes_key_str());
        } else {
            try {
                lockApi.connect(bluetoothLockBean.getLock_mac());

                // Sends the delete from onConnected with the same arguments as the
                // already-connected path.
                eventDispatcher.registerConnectListener(new ConnectListener() {
                    @Override
                    public void onConnected(ExtendedBluetoothDevice device) {
                        lockApi.deleteFingerPrint(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, fp_Number, bluetoothLockBean.getAes_key_str());
                    }

                    @Override
                    public void onConnectFailed(ExtendedBluetoothDevice device) {
                        if (!operationSucceeded) {
                            if (unbindCallback != null) {
                                unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            operationSucceeded = false;
                        }
                    }
                });
            } catch (Exception e) {
                if (!operationSucceeded) {
                    if (unbindCallback != null) {
                        unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    operationSucceeded = false;
                }
            }
        }

        // Uses DeleteListener; IC card deletion uses DeleteCardListener.
        eventDispatcher.registerDeleteListener(new DeleteListener() {
            @Override
            public void onFailure() {
                if (unbindCallback != null) {
                    unbindCallback.onFailure(context.getResources().getString(R.string.deletefailed));
                }
            }

            @Override
            public void onSuccess() {
                operationSucceeded = true;
                if (unbindCallback != null) {
                    unbindCallback.onSuccess();
                }
            }
        });
    }

    /**
     * Changes the validity period of one fingerprint. The number and the two times go to the SDK
     * unchanged, with -1 as the last argument. Connected-or-connect flow as above.
     */
    public void modifyFingerPrintPeriod(final Context context, final BluetoothLockBean bluetoothLockBean, long fpNumber, long startTime, long endTime, final UnbindCallback unbindCallback) {
        if (lockApi.isConnected(bluetoothLockBean.getLock_mac())) {
            lockApi.modifyFingerPrintPeriod(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, fpNumber, startTime, endTime, bluetoothLockBean.getAes_key_str(), -1);
        } else {
            try {
                lockApi.connect(bluetoothLockBean.getLock_mac());

                // Registered after connect; it sends the same modifyFingerPrintPeriod call once
                // connected.
                eventDispatcher.registerConnectListener(new ConnectListener() {
                    @Override
                    public void onConnected(ExtendedBluetoothDevice device) {
                        lockApi.modifyFingerPrintPeriod(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, fpNumber, startTime, endTime, bluetoothLockBean.getAes_key_str(), -1);
                    }

                    @Override
                    public void onConnectFailed(ExtendedBluetoothDevice device) {
                        if (!operationSucceeded) {
                            if (unbindCallback != null) {
                                unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            operationSucceeded = false;
                        }
                    }
                });
            } catch (Exception e) {
                if (!operationSucceeded) {
                    if (unbindCallback != null) {
                        unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    operationSucceeded = false;
                }
            }

        }
        // Failure reports the entry-failure string, not the modify-failed string that
        // modifyICPeriod uses.
        eventDispatcher.registerPeriodModifyListener(new PeriodModifyListener() {
            @Override
            public void onSuccess() {
                operationSucceeded = true;
                if (unbindCallback != null) {
                    unbindCallback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (unbindCallback != null) {
                    unbindCallback.onFailure(context.getResources().getString(R.string.entryfailure));
                }
            }

        });
    }

    /**
     * Changes the validity period of one IC card. It is built the same way as
     * modifyFingerPrintPeriod, with a card number in place of the fingerprint number.
     */
    public void modifyICPeriod(final Context context, final BluetoothLockBean bluetoothLockBean, long cardNumber, long startTime, long endTime, final UnbindCallback unbindCallback) {

        if (lockApi.isConnected(bluetoothLockBean.getLock_mac())) {
            lockApi.modifyICPeriod(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, cardNumber, startTime, endTime, bluetoothLockBean.getAes_key_str(), -1);
        } else {
            try {
                lockApi.connect(bluetoothLockBean.getLock_mac());
                // The numeric parameters are captured by the listener; they are never reassigned,
                // so they count as effectively final.
                eventDispatcher.registerConnectListener(new ConnectListener() {
                    @Override
                    public void onConnected(ExtendedBluetoothDevice device) {

                        lockApi.modifyICPeriod(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, cardNumber, startTime, endTime, bluetoothLockBean.getAes_key_str(), -1);
                    }

                    @Override
                    public void onConnectFailed(ExtendedBluetoothDevice device) {
                        if (!operationSucceeded) {
                            if (unbindCallback != null) {
                                unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            operationSucceeded = false;
                        }
                    }
                });

            } catch (Exception e) {
                if (!operationSucceeded) {
                    if (unbindCallback != null) {
                        unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    operationSucceeded = false;
                }
            }
        }

        // Failure reports the modify-failed string; success marks the flag and calls onSuccess.
        eventDispatcher.registerIcModifyListener(new IcModifyListener() {
            @Override
            public void onFailure() {
                if (unbindCallback != null) {
                    unbindCallback.onFailure(context.getResources().getString(R.string.modifyfail));
                }
            }

            @Override
            public void onSuccess() {
                operationSucceeded = true;
                if (unbindCallback != null) {
                    unbindCallback.onSuccess();
                }
            }
        });
    }

    /**
     * 获取锁的详细属性
     *
     * @param context        上下文
     * @param bluetoothLockBean blebean
     * @param unbindCallback 回调
     */
    public void searchDeviceFeature(final Context context, final BluetoothLockBean bluetoothLockBean, final FeatureCallback unbindCallback) {
        // Always connects, then asks the lock for its feature data.
        try {
            lockApi.connect(bluetoothLockBean.getLock_mac());
            eventDispatcher.registerConnectListener(new ConnectListener() {
                @Override
                public void onConnected(ExtendedBluetoothDevice device) {
                    // Sent only after the connection completes; there is no already-connected
                    // shortcut.
                    lockApi.searchDeviceFeature(null, 0, bluetoothLockBean.getLock_version(), bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, bluetoothLockBean.getAes_key_str());
                }

                @Override
                public void onConnectFailed(ExtendedBluetoothDevice device) {
                    if (!operationSucceeded) {
                        if (unbindCallback != null) {
                            unbindCallback.onError(context.getResources().getString(R.string.canotfinddevice));
                        }
                    } else {
                        operationSucceeded = false;
                    }
                }
            });

        } catch (Exception e) {
            if (!operationSucceeded) {
                if (unbindCallback != null) {
                    unbindCallback.onError(context.getResources().getString(R.string.canotfinddevice));
                }
            } else {
                operationSucceeded = false;
            }
        }
        // The reply comes through the electricity listener with two ints, feature and
        // electricQuantity, which are passed to the callback unchanged. Failure uses the
        // access-electricity-failed string.
        eventDispatcher.registerElectricityListener(new ElectricityListener() {
            @Override
            public void onFailure() {
                if (unbindCallback != null) {
                    unbindCallback.onError(context.getResources().getString(R.string.accesselectricityfail));
                }
            }

            @Override
            public void onSuccess(int feature, int electricQuantity) {
                operationSucceeded = true;
                if (unbindCallback != null) {
                    unbindCallback.onSuccess(feature, electricQuantity);
                }
            }

        });
    }

    /**
     * 获取锁的操作记录
     *
     * @param context        上下文
     * @param bluetoothLockBean blebean
     * @param unbindCallback 回调
     */
    public void getOperateLog(final Context context, final BluetoothLockBean bluetoothLockBean, final LockCallback unbindCallback) {

        // Always connects first, like searchDeviceFeature.
        try {
            lockApi.connect(bluetoothLockBean.getLock_mac());
            eventDispatcher.registerConnectListener(new ConnectListener() {
                @Override
                public void onConnected(ExtendedBluetoothDevice device) {
                    // This call takes only the lock version and the AES key, plus a null device
                    // and -1. The admin password and lock key are not sent.
                    lockApi.getOperateLog(null, bluetoothLockBean.getLock_version(), bluetoothLockBean.getAes_key_str(), -1);
                }

                @Override
                public void onConnectFailed(ExtendedBluetoothDevice device) {
                    if (!operationSucceeded) {
                        if (unbindCallback != null) {
                            unbindCallback.onError(context.getResources().getString(R.string.canotfinddevice));
                        }
                    } else {
                        operationSucceeded = false;
                    }
                }
            });

        } catch (Exception e) {
            if (!operationSucceeded) {
                if (unbindCallback != null) {
                    unbindCallback.onError(context.getResources().getString(R.string.canotfinddevice));
                }
            } else {
                operationSucceeded = false;
            }
        }
        // The log string from the lock is passed to the callback unchanged. Failure uses the
        // get-data-failed string.
        eventDispatcher.registerOperateLogListener(new OperateLogListener() {
            @Override
            public void onSuccess(String s) {
                operationSucceeded = true;
                if (unbindCallback != null) {
                    unbindCallback.onSuccess(s);
                }

            }

            @Override
            public void onFailure() {
                if (unbindCallback != null) {
                    unbindCallback.onError(context.getResources().getString(R.string.getdatafail));
                }

            }
        });
    }

    /**
     * 添加管理员
     *
     * @param context        上下文
     * @param device         蓝牙设备
     * @param unbindCallback 回调
     */
    public void addAdministrator(final Context context, final ExtendedBluetoothDevice device,
                                 final AddAdminCallback unbindCallback) {

        // Takes a scanned device instead of a bean. The admin password, unlock key and AES key the
        // other methods read from a bean are among the values this call returns.
        // operationSucceeded is cleared here, so only the connect failure after a success goes unreported.
        operationSucceeded = false;
        try {
            // Connects using the scanned device object instead of a MAC string.
            lockApi.connect(device);
            eventDispatcher.registerConnectListener(new ConnectListener() {
                @Override
                public void onConnected(ExtendedBluetoothDevice device) {
                    // Sent from onConnected with the device the connect event delivered, which
                    // shadows the method parameter of the same name.
                    lockApi.addAdministrator(device);

                    // The admin-add listener is registered only after a connection completes and
                    // the add command has been sent. Each connection registers it again.
                    eventDispatcher.registerAdminAddListener(new AdminAddListener() {
                        @Override
                        public void onAddAdministrator(ExtendedBluetoothDevice device, String name, String className, String softwareRevision,
                                                       String hardwareRevision, String manufacturer, String model, long lockVersion, String lockMac,
                                                       int electricQuantity, String adminPs, String unlockKey, String aesKey,
                                                       com.ttlock.bl.sdk.entity.Error error) {

                            // A single result callback carries both outcomes. SUCCESS passes every
                            // lock property and key on to the caller; any other Error value turns
                            // into onError with that error's message.
                            if (error == com.ttlock.bl.sdk.entity.Error.SUCCESS) {
                                operationSucceeded = true;
                                unbindCallback.onSuccess(device, name, className, softwareRevision,
                                        hardwareRevision, manufacturer, model, lockVersion, lockMac,
                                        electricQuantity, adminPs, unlockKey, aesKey);
                            } else {
                                if (unbindCallback != null) {
                                    unbindCallback.onError(error.getErrorMsg());
                                }
                            }
                        }
                    });

                }

                @Override
                public void onConnectFailed(ExtendedBluetoothDevice device) {
                    // Reported unless a success has already been recorded, because the flag was
                    // cleared at the start of this method.
                    if (!operationSucceeded) {
                        if (unbindCallback != null) {
                            unbindCallback.onError(context.getResources().getString(R.string.bluetoothconnectionfailure));
                        }
                    } else {
                        operationSucceeded = false;
                    }
                }
            });
        } catch (Exception throwable) {
            // Unlike the other catch blocks, this one reports without checking operationSucceeded.
            if (unbindCallback != null) {
                unbindCallback.onError(context.getResources().getString(R.string.bluetoothconnectionfailure));
            }
        }

    }

    /**
     * 删除单个键盘密码
     *
     * @param context 上下文
     * @param fp_Number 密码
     * @param unbindCallback 回调
     */
    public void deleteOneKeyboardPassword(final Context context, final BluetoothLockBean bluetoothLockBean,
                                          final String fp_Number, final UnbindCallback unbindCallback) {
        // Always connects, then deletes one keyboard password. fp_Number holds the password string
        // here, not a fingerprint number.
        try {
            lockApi.connect(bluetoothLockBean.getLock_mac());
            eventDispatcher.registerConnectListener(new ConnectListener() {
                @Override
                public void onConnected(ExtendedBluetoothDevice device) {
                    // Unlike most calls here, this passes the connected device rather than null.
                    // Three zero arguments come before the password string.
                    lockApi.deleteOneKeyboardPassword(device, 0, bluetoothLockBean.getLock_version(),
                            bluetoothLockBean.getLock_admin_pwd(), bluetoothLockBean.getLock_key(), 0, 0, fp_Number,
                            bluetoothLockBean.getAes_key_str());
                }

                @Override
                public void onConnectFailed(ExtendedBluetoothDevice device) {
                    if (!operationSucceeded) {
                        if (unbindCallback != null) {
                            unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                        }
                    } else {
                        operationSucceeded = false;
                    }
                }
            });
            // Registered inside the try after the connect listener, so an exception from either
            // registration falls into the catch below.
            eventDispatcher.registerDeletePwdListener(new DeletePwdListener() {
                @Override
                public void onSuccess() {
                    operationSucceeded = true;
                    if (unbindCallback != null) {
                        unbindCallback.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    if (unbindCallback != null) {
                        // Failure uses the delete-password-failed string. Connect problems use
                        // cannot-find-device instead.
                        unbindCallback.onFailure(context.getResources().getString(R.string.deletepwdfail));
                    }
                }
            });
        } catch (Exception e) {
            // Handles an exception from connect or registration in the same way as a connect
            // failure, reading and clearing the shared flag.
            if (!operationSucceeded) {
                if (unbindCallback != null) {
                    unbindCallback.onFailure(context.getResources().getString(R.string.canotfinddevice));
                }
            } else {
                operationSucceeded = false;
            }
        }
    }
}
