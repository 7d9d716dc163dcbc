/*
 * Routes runtime permission requests through PermissionUtils and turns each outcome into a caller
 * callback, a toast, or a dialog that leads to the app settings screen. A public request method
 * passes one or more manifest permissions. On grant it forwards to the PermissionCallback or acts
 * itself. On denial it checks PermissionUtils.isRevokedActivity, showing a dialog whose confirm
 * opens settings with a request code from the constants below, or else a toast. Callers get the
 * shared object from the synchronized getInstance, and the class keeps no per-request fields.
 */
package com.fenlanor.openui.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.beans.LocalPhoneItem;
import com.fenlanor.openui.beans.PermissionData;
import com.fenlanor.openui.dialog.DialogPermission;
import com.fenlanor.openui.dialog.DialogPermissionGroup;
import com.fenlanor.openui.ui.key.QRCodeActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /**
     * Request codes handed to ActivityUtils.openAppSettings when a dialog sends the user to
     * settings; some are shared, e.g. CAMERA_PHOTO_REQUEST by both camera dialogs and
     * CONTACTS_REQUEST by the contacts and phone-group dialogs.
     */
    public static final int CAMERA_PHOTO_REQUEST = 101;//用户拍照调用和选择相册
    public static final int CONTACTS_REQUEST = 102;
    public static final int CONTACTS_SMS_REQUEST = 103;
    public static final int SMS_REQUEST = 104;//发送短信
    public static final int UNUSED_REQUEST = 105;
    public static final int STORAGE_REQUEST = 106;
    public static final int LOCATION_REQUEST = 107;
    public static final int CONTACTS_SMS_RETRY_REQUEST = 108;
    public static final int RECORD_AUDIO_REQUEST = 109;
    public static final int LOCAL_REQUEST = 110;
    public static final int OVERLAY_REQUEST = 111;
    public static final int BLUETOOTH_REQUEST = 112;

    /**
     * Every show*Dialog method in this class has this shape: build a DialogPermission of one type,
     * open app settings with one request code on confirm, and do nothing on cancel. This one uses
     * the LOCAL type with LOCAL_REQUEST and is reached from a revoked boot-completed denial.
     */
    private void showLocalPermissionDialog(Activity activity) {
        // The final copy is what the anonymous listener captures, since the dialog calls back
        // after this method has returned.
        final Activity innerActivity = activity;
        DialogPermission dlg = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.LOCAL);
        dlg.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(innerActivity, LOCAL_REQUEST);
            }

            @Override
            public void onCancel() {
            }
        });
        dlg.showPermissionDialog();
    }

    /**
     * Ble type with BLUETOOTH_REQUEST, shown after a revoked BLUETOOTH or BLUETOOTH_CONNECT
     * denial.
     */
    private void showBlePermissionDialog(Activity activity) {
        final Activity innerActivity = activity;
        DialogPermission dlg = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.Ble);
        dlg.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(innerActivity, BLUETOOTH_REQUEST);
            }

            @Override
            public void onCancel() {
            }
        });
        dlg.showPermissionDialog();
    }

    /**
     * Uses the LOCAL dialog type, as the location and record dialogs do; the OVERLAY_REQUEST code
     * is what sets it apart, after a revoked SYSTEM_ALERT_WINDOW denial.
     */
    private void showOverlayPermissionDialog(Activity activity) {
        final Activity innerActivity = activity;
        DialogPermission dlg = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.LOCAL);
        dlg.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(innerActivity, OVERLAY_REQUEST);
            }

            @Override
            public void onCancel() {
            }
        });
        dlg.showPermissionDialog();
    }

    /**
     * CONTACTS_SMS dialog with CONTACTS_SMS_REQUEST, used by both requestReadContactsPermission
     * and requestContactsPermission.
     */
    private void showContactsSmsPermissionDialog(Activity activity) {
        final Activity innerActivity= activity;
        DialogPermission dialogPermission = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.CONTACTS_SMS);
        dialogPermission.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(innerActivity,CONTACTS_SMS_REQUEST);
            }

            @Override
            public void onCancel() {
            }
        });
        dialogPermission.showPermissionDialog();
    }

    /**
     * CONTACTS dialog with CONTACTS_REQUEST; within this class only importLocalPhones calls it.
     */
    private void showContactsPermissionDialog(Activity activity) {
        final Activity innerActivity= activity;
        DialogPermission dialogPermission = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.CONTACTS);
        dialogPermission.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(innerActivity,CONTACTS_REQUEST);
            }

            @Override
            public void onCancel() {
            }
        });
        dialogPermission.showPermissionDialog();
    }

    /**
     * LOCAL dialog with LOCATION_REQUEST, shared by the coarse-only request and both branches of
     * requestLocationPermission.
     */
    private void showLocationPermissionDialog(Activity activity) {
        final Activity innerActivity= activity;
        DialogPermission dialogPermission = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.LOCAL);
        dialogPermission.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(innerActivity,LOCATION_REQUEST);
            }

            @Override
            public void onCancel() {
            }
        });
        dialogPermission.showPermissionDialog();
    }

    /**
     * LOCAL dialog with RECORD_AUDIO_REQUEST, shown after a revoked RECORD_AUDIO denial.
     */
    private void showRecordPermissionDialog(Activity activity) {
        final Activity innerActivity= activity;
        DialogPermission dialogPermission = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.LOCAL);
        dialogPermission.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(innerActivity,RECORD_AUDIO_REQUEST);
            }

            @Override
            public void onCancel() {
            }
        });
        dialogPermission.showPermissionDialog();
    }

    /**
     * Same CONTACTS_SMS dialog as showContactsSmsPermissionDialog, differing only in sending
     * CONTACTS_SMS_RETRY_REQUEST; reached from requestReadContactsOnly.
     */
    private void showContactsSmsRetryDialog(Activity activity) {
        final Activity innerActivity= activity;
        DialogPermission dialogPermission = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.CONTACTS_SMS);
        dialogPermission.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(innerActivity,CONTACTS_SMS_RETRY_REQUEST);
            }

            @Override
            public void onCancel() {
            }
        });
        dialogPermission.showPermissionDialog();
    }

    /**
     * SMS dialog with SMS_REQUEST, shown after a revoked SEND_SMS denial.
     */
    private void showSmsPermissionDialog(Activity activity) {
        final Activity innerActivity= activity;
        DialogPermission dialogPermission = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.SMS);
        dialogPermission.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(innerActivity,SMS_REQUEST);
            }

            @Override
            public void onCancel() {
            }
        });
        dialogPermission.showPermissionDialog();
    }

    /**
     * Reduced callback for callers: the denied list PermissionUtils supplies is dropped, so a
     * caller learns only whether the request as a whole succeeded.
     */
    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    private static PermissionManager instance = null;

    /**
     * Lazily creates the single instance; the whole method is synchronized, so concurrent first
     * calls cannot build two managers.
     */
    public static final synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void requestStoragePermissions(FragmentActivity activity, PermissionCallback callback) {
        // On API 29 (Q) and above this reports success without asking, so camera and storage are
        // requested only on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.onGranted();
            return;
        }

        List<String> needPermissions = new ArrayList<>();
        needPermissions.add(Manifest.permission.CAMERA);
        needPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // All three permissions go in one request; PermissionUtils answers with onGranted or with
        // onDenied and a list of denied names.
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied(List<String> deniedList) {
                // The settings dialog appears if at least one denied permission is revoked; e.g.
                // denied [CAMERA, WRITE_EXTERNAL_STORAGE] with CAMERA revoked breaks on the first
                // item and shows the storage dialog, while none revoked gives the toast.
                boolean canOpenSettings = false;
                for (String item : deniedList) {
                    if (PermissionUtils.isRevokedActivity(activity, item)) {
                        canOpenSettings = true;
                        break;
                    }
                }

                if (canOpenSettings) {
                    showStorageDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                }
                // Here the caller's onDenied runs after the dialog or toast, whereas the other
                // request methods with a callback call it first.
                callback.onDenied();
            }
        }, needPermissions.toArray(new String[0]));
    }

    /**
     * CAMERA_PHOTO dialog with CAMERA_PHOTO_REQUEST, shown by requestCameraPermission after a
     * revoked CAMERA denial and also callable directly.
     */
    public void showCameraPhotoDialog(Activity activity) {
        final Activity innerActivity = activity;
        DialogPermission m_dialogPermission = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.CAMERA_PHOTO);
        m_dialogPermission.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(innerActivity, CAMERA_PHOTO_REQUEST);
            }

            @Override
            public void onCancel() {
            }
        });
        m_dialogPermission.showPermissionDialog();
    }

    /**
     * Builds one row each for phone, record audio and camera, with the same hint text and the
     * permission's current state from isGrantedActivity.
     */
    public void showPhoneGroupDialog(FragmentActivity activity) {
        List<PermissionData> shows = new ArrayList<>();
        shows.add(new PermissionData(activity.getString(R.string.permission_phone), activity.getString(R.string.permission_linphone_hint),
                PermissionUtils.isGrantedActivity(activity, Manifest.permission.CALL_PHONE)));
        shows.add(new PermissionData(activity.getString(R.string.permission_record), activity.getString(R.string.permission_linphone_hint),
                PermissionUtils.isGrantedActivity(activity, Manifest.permission.RECORD_AUDIO)));
        shows.add(new PermissionData(activity.getString(R.string.permission_camera), activity.getString(R.string.permission_linphone_hint),
                PermissionUtils.isGrantedActivity(activity, Manifest.permission.CAMERA)));

        final Activity innerActivity = activity;
        DialogPermissionGroup dialog = new DialogPermissionGroup(activity, DialogPermissionGroup.PERMISSION_GROUP_TYPE.LINPHONE);
        dialog.setListener(new DialogPermissionGroup.GroupListener() {
            @Override
            public void onConfirm() {
                // Confirm reuses CONTACTS_REQUEST as the settings request code.
                ActivityUtils.openAppSettings(innerActivity, CONTACTS_REQUEST);
            }

            // Declining here finishes the host activity; the cast holds because the parameter is a
            // FragmentActivity.
            @Override
            public void onCancel() {
                ((FragmentActivity)innerActivity).finish();
            }
        });
        dialog.showPermissions(shows);
    }

    /**
     * CAMERA-type dialog for the QR scanner path, sending the same CAMERA_PHOTO_REQUEST code as
     * showCameraPhotoDialog.
     */
    public void showCameraDialog(Activity activity) {
        final Activity innerActivity = activity;
        DialogPermission m_dialogPermission = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.CAMERA);
        m_dialogPermission.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(innerActivity, CAMERA_PHOTO_REQUEST);
            }

            @Override
            public void onCancel() {
            }
        });
        m_dialogPermission.showPermissionDialog();
    }

    /**
     * STORAGE dialog with STORAGE_REQUEST, reached from both the legacy storage denial and the
     * READ_MEDIA_IMAGES denial.
     */
    public void showStorageDialog(Activity activity) {
        final Activity innerActivity = activity;
        DialogPermission m_dialogPermission = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.STORAGE);
        m_dialogPermission.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(innerActivity, STORAGE_REQUEST);
            }

            @Override
            public void onCancel() {
            }
        });
        m_dialogPermission.showPermissionDialog();
    }

    /**
     * The caller hears onDenied before the revoked check; a revoked RECEIVE_BOOT_COMPLETED then
     * leads to the LOCAL settings dialog, anything else to the generic toast.
     */
    public void requestBootCompletedPermission(FragmentActivity activity, PermissionCallback callback) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                callback.onDenied();
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
                    showLocalPermissionDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                }
            }

            @Override
            public void onGranted() {
                callback.onGranted();
            }
        }, Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    /**
     * No callback here: a grant does nothing, and only a denial has an effect, either the
     * Bluetooth dialog or a toast.
     */
    public void requestBluetoothPermission(FragmentActivity activity) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.BLUETOOTH)) {
                    showBlePermissionDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                }
            }

            @Override
            public void onGranted() {
            }
        }, Manifest.permission.BLUETOOTH);
    }

    public void requestBluetoothConnectPermission(FragmentActivity activity, PermissionCallback callback) {
        // API 31 (S) and above ask for BLUETOOTH_CONNECT; older releases fall through to the
        // legacy BLUETOOTH request with identical handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
                @Override
                public void onDenied(List<String> deniedList) {
                    callback.onDenied();
                    if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.BLUETOOTH_CONNECT)) {
                        showBlePermissionDialog(activity);
                    } else {
                        ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                    }
                }

                @Override
                public void onGranted() {
                    callback.onGranted();
                }
            }, Manifest.permission.BLUETOOTH_CONNECT);
            // This return keeps the legacy request below from also running.
            return;
        }

        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                callback.onDenied();
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.BLUETOOTH)) {
                    showBlePermissionDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                }
            }

            @Override
            public void onGranted() {
                callback.onGranted();
            }
        }, Manifest.permission.BLUETOOTH);
    }

    /**
     * A revoked CAMERA leads to showCameraPhotoDialog, after the caller's onDenied.
     */
    public void requestCameraPermission(FragmentActivity activity, PermissionCallback callback) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                callback.onDenied();
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.CAMERA)) {
                    showCameraPhotoDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                }
            }

            @Override
            public void onGranted() {
                callback.onGranted();
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * Asks for SYSTEM_ALERT_WINDOW through the same request path; a revoked result shows the
     * overlay settings dialog, otherwise the generic toast.
     */
    public void requestOverlayPermission(FragmentActivity activity, PermissionCallback callback) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                callback.onDenied();
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    showOverlayPermissionDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                }
            }

            @Override
            public void onGranted() {
                callback.onGranted();
            }
        }, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    /**
     * Only READ_CONTACTS is asked; a non-revoked denial uses the contacts-specific message instead
     * of the generic one.
     */
    public void requestReadContactsPermission(FragmentActivity activity, PermissionCallback callback) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                callback.onDenied();
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.READ_CONTACTS)) {
                    showContactsSmsPermissionDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.read_contacts_permissions_denial));
                }
            }

            @Override
            public void onGranted() {
                callback.onGranted();
            }
        }, Manifest.permission.READ_CONTACTS);
    }

    public void requestContactsPermission(FragmentActivity activity, PermissionCallback callback) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                callback.onDenied();
                // Both permissions must be revoked for the settings dialog; e.g. WRITE revoked but
                // READ not falls through to the toast, because && needs both.
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.WRITE_CONTACTS) &&
                        PermissionUtils.isRevokedActivity(activity, Manifest.permission.READ_CONTACTS)) {
                    showContactsSmsPermissionDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.read_contacts_permissions_denial));
                }
            }

            @Override
            public void onGranted() {
                callback.onGranted();
            }
        }, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
    }

    /**
     * On grant, adds each item through ContactUtils.addContact in list order, then toasts success;
     * an empty list adds nothing but still shows the success toast. The caller gets no callback
     * either way.
     */
    public void importLocalPhones(FragmentActivity activity, List<LocalPhoneItem> localPhones) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                for (int i = 0; i < localPhones.size(); i++) {
                    ContactUtils.addContact(activity, localPhones.get(i).getName(), localPhones.get(i).getPhone());
                }
                ToastUtil.show(activity.getString(R.string.localphone_update_ok));
            }

            @Override
            public void onDenied(List<String> deniedList) {
                // Applies the same both-revoked rule as requestContactsPermission, but opens the
                // CONTACTS dialog and shows the generic toast.
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.WRITE_CONTACTS) &&
                        PermissionUtils.isRevokedActivity(activity, Manifest.permission.READ_CONTACTS)) {
                    showContactsPermissionDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                }
            }
        }, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Asks for calling, microphone and camera at once; a grant does nothing here.
     */
    public void requestCallPermissions(FragmentActivity activity) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                // Any denial logs the denied list and opens the group dialog without a revoked
                // check; cancelling that dialog closes the activity.
                LogUtil.e("onDenied", deniedList.toString());
                showPhoneGroupDialog(activity);
            }

            @Override
            public void onGranted() {
            }
        }, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
    }

    /**
     * Coarse location only, with no callback; a denial leads to the location dialog or the generic
     * toast.
     */
    public void requestCoarseLocationPermission(FragmentActivity activity) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    showLocationPermissionDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                }
            }

            @Override
            public void onGranted() {
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestLocationPermission(FragmentActivity activity, PermissionCallback callback) {
        // API 29 (Q) and above ask for ACCESS_FINE_LOCATION; older releases ask for
        // ACCESS_COARSE_LOCATION. The revoked check uses whichever permission was requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    callback.onGranted();
                }

                @Override
                public void onDenied(List<String> deniedList) {
                    callback.onDenied();
                    if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showLocationPermissionDialog(activity);
                    } else {
                        ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                    }
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
            // This return keeps the coarse request below from also running.
            return;
        }

        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                callback.onDenied();
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    showLocationPermissionDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                }
            }

            @Override
            public void onGranted() {
                callback.onGranted();
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * RECORD_AUDIO request; a revoked result shows the record dialog after the caller's onDenied.
     */
    public void requestRecordAudioPermission(FragmentActivity activity, PermissionCallback callback) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                callback.onDenied();
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.RECORD_AUDIO)) {
                    showRecordPermissionDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                }
            }

            @Override
            public void onGranted() {
                callback.onGranted();
            }
        }, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * A grant starts QRCodeActivity directly; a non-revoked denial shows the QR hint toast with
     * LENGTH_LONG instead of the generic message.
     */
    public void scanQrCode(FragmentActivity activity) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.CAMERA)) {
                    showCameraDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_dialog_hint_qr), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onGranted() {
                activity.startActivity(new Intent(activity, QRCodeActivity.class));
            }
        }, Manifest.permission.CAMERA);
    }

    public void requestMediaImagesPermission(FragmentActivity activity, PermissionCallback callback) {
        // Trace: API 33 and above ask for READ_MEDIA_IMAGES. API 30 goes to
        // requestStoragePermissions, which grants at once through its Q check. API 28 asks for
        // camera plus both storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    callback.onGranted();
                }

                @Override
                public void onDenied(List<String> deniedList) {
                    callback.onDenied();
                    if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                        showStorageDialog(activity);
                    } else {
                        ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                    }
                }
            }, Manifest.permission.READ_MEDIA_IMAGES);
            return;
        } else {
            requestStoragePermissions(activity, callback);
        }
    }

    /**
     * READ_CONTACTS with no callback; a revoked result opens the retry variant of the contacts-SMS
     * dialog.
     */
    public void requestReadContactsOnly(FragmentActivity activity) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.READ_CONTACTS)) {
                    showContactsSmsRetryDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                }
            }

            @Override
            public void onGranted() {
            }
        }, Manifest.permission.READ_CONTACTS);
    }

    /**
     * SEND_SMS request; the non-revoked branch shows the read_contacts_permissions_denial string,
     * the same toast the contacts requests use.
     */
    public void requestSendSmsPermission(FragmentActivity activity, PermissionCallback callback) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedList) {
                callback.onDenied();
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.SEND_SMS)) {
                    showSmsPermissionDialog(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.read_contacts_permissions_denial));
                }
            }

            @Override
            public void onGranted() {
                callback.onGranted();
            }
        }, Manifest.permission.SEND_SMS);
    }
}
