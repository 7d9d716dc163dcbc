/*
 * Registers the device with the Xiaomi, OPPO (Heytap) and vivo push services and binds a per-user
 * alias on each, but only when AppSettings.accountName is "smartlife" and the device brand is not
 * Huawei. initPush starts the three clients; setAlias binds the alias on each of them. For OPPO,
 * once a registration id arrives, it posts delete_alias and then set_alias to the Heytap device
 * API through OkGo. Results are reported only through LogUtil under logTag and never returned to
 * the caller.
 */
package com.fenlanor.openui.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.AppSettings;

import java.util.HashMap;

public class PushRegistrar {
    /**
     * Log tag shared by every callback below, which reach it through PushRegistrar.logTag from
     * their anonymous classes.
     */
    private static String logTag = "Zgpush";

    public static void initPush(Context context) {
        try {
            // Any exception here, including one from a null accountName, falls through to the
            // outer catch and is only logged.
            if (AppSettings.accountName.equals("smartlife")) {
                if (!Build.BRAND.equalsIgnoreCase("huawei")) {
                    MiPushClient.registerPush(context, PushConstants.MI_APPID, PushConstants.MI_SECRET);
                    HeytapPushManager.init(context, true);
                    // The vivo setup has its own catch so that a VivoPushException is logged after
                    // Xiaomi and Heytap have already been started.
                    try {
                        // The vivo client is initialized only with the privacy statement marked as
                        // agreed.
                        PushConfig config = new PushConfig.Builder().agreePrivacyStatement(true).build();
                        PushClient.getInstance(context).initialize(config);
                    } catch (VivoPushException e) {
                        LogUtil.e(logTag, "VivoPushException : " + e);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "init exception : " + e);
        }
    }

    /**
     * Uses the same account and brand guard as initPush but has no try block, so accountName must
     * be non-null here or the exception reaches the caller.
     */
    public static void setAlias(final Context context, final String alias) {
        LogUtil.e(logTag, " setAlias." + alias);
        if (AppSettings.accountName.equals("smartlife")) {
            if (!Build.BRAND.equalsIgnoreCase("huawei")) {
                // Xiaomi binding is fire-and-forget: alias, user account and the "sip" topic are
                // all set with a null category and no result is checked.
                MiPushClient.setAlias(context, alias, null);
                MiPushClient.setUserAccount(context, alias, null);
                MiPushClient.subscribe(context, "sip", null);
                // The OPPO branch runs only where Heytap reports push support; the vivo branch
                // below is checked on its own, so both can run on one device.
                if (HeytapPushManager.isSupportPush(context)) {
                    LogUtil.e(logTag, "OppoPush isSupportPush " + HeytapPushManager.isSupportPush(context));
                    HeytapPushManager.requestNotificationPermission();
                    HeytapPushManager.getReceiveSdkAction(context);
                    NotificationManager notificationManager = NotificationHelper.getNotificationManager(context);
                    // Notification channels exist only from API 26, so older versions skip
                    // creation; importance 3 is NotificationManager.IMPORTANCE_DEFAULT.
                    if (notificationManager != null && Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel notificationChannel = new NotificationChannel("red_badge", "默认通知", 3);
                        notificationChannel.setShowBadge(true);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    // The local push switch is turned on before registration starts, whatever the
                    // outcome of the register call.
                    PushSwitch.getInstance().setEnabled(true);
                    // Registration is asynchronous; the alias is sent to the server only from
                    // onRegister, once a registration id is known.
                    HeytapPushManager.register(context, PushConstants.OPPO_APPKEY, PushConstants.OPPO_MASTERSECRET, new ICallBackResultService() {
                        public void onGetPushStatus(int code, int status) {
                            LogUtil.e(PushRegistrar.logTag, "OppoPush onGetPushStatus " + code + " " + status);
                        }

                        public void onGetNotificationStatus(int code, int status) {
                            LogUtil.e(PushRegistrar.logTag, "OppoPush onGetNotificationStatus " + code + " " + status);
                        }

                        // The final registerId and alias are captured by both nested HTTP
                        // callbacks, which run after this method has returned.
                        public void onRegister(int code, final String registerId, String packageName, String miniProgramPkg) {
                            LogUtil.e(PushRegistrar.logTag, "OppoPush onRegister: " + code + " getRegisterID " + registerId + " s1 " + packageName + " s2 " + miniProgramPkg + " > " + alias);
                            // The notification switch is enabled alongside the alias requests, not
                            // ahead of them; its callback only triggers status queries.
                            HeytapPushManager.enableAppNotificationSwitch(new ISetAppNotificationCallBackService() {
                                public void onSetAppNotificationSwitch(int i) {
                                    LogUtil.e(PushRegistrar.logTag, "oppo setAppNotificationCallBackService code=" + i);
                                    // These queries return their results through onGetPushStatus
                                    // and onGetNotificationStatus above, which only log them.
                                    HeytapPushManager.getPushStatus();
                                    HeytapPushManager.getNotificationStatus();
                                }
                            });
                            // Delete the alias binding first, then set it again for this registration id
                            HashMap hashMap = new HashMap();
                            // The same two fields, registration_id and alias, are sent as request
                            // params to both the delete and the set endpoint.
                            hashMap.put("registration_id", registerId);
                            hashMap.put("alias", alias);
                            ((PostRequest) ((PostRequest) OkGo.post(PushConstants.URL_OPPO_DELETE_ALIAS).headers("Content-Type", "application/json; charset=utf-8")).params(hashMap)).execute(new Callback<String>() {
                                public void onStart(Request<String, ? extends Request> request) {
                                }

                                // Returning null discards the response body, so onSuccess can use
                                // only the HTTP status code.
                                public String convertResponse(okhttp3.Response response) throws Throwable {
                                    return null;
                                }

                                public void onCacheSuccess(Response<String> response) {
                                }

                                // A failed delete ends the chain: set_alias is sent only from
                                // onSuccess, so no alias is bound on this registration.
                                public void onError(Response<String> response) {
                                    LogUtil.e(PushRegistrar.logTag, "OppoPush set_alias onError " + response.toString());
                                }

                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(PushRegistrar.logTag, "OppoPush delete_alias onSuccess " + response.code() + " registration_id=" + registerId + " alias=" + alias);
                                    // A new map is built for the second request; the outer map is
                                    // not reused.
                                    HashMap hashMap = new HashMap();
                                    hashMap.put("registration_id", registerId);
                                    hashMap.put("alias", alias);
                                    ((PostRequest) ((PostRequest) OkGo.post(PushConstants.URL_OPPO_SET_ALIAS).headers("Content-Type", "application/json; charset=utf-8")).params(hashMap)).execute(new Callback<String>() {
                                        public void onStart(Request<String, ? extends Request> request) {
                                        }

                                        public String convertResponse(okhttp3.Response response) throws Throwable {
                                            return null;
                                        }

                                        public void onCacheSuccess(Response<String> response) {
                                        }

                                        public void onError(Response<String> response) {
                                            LogUtil.e(PushRegistrar.logTag, "OppoPush set_alias onError " + response.toString());
                                        }

                                        // This is the last step of the OPPO chain; nothing else
                                        // reads the set_alias outcome.
                                        public void onSuccess(Response<String> response) {
                                            LogUtil.e(PushRegistrar.logTag, "OppoPush set_alias onSuccess " + response.code() + " registration_id=" + registerId + " alias=" + alias);
                                        }

                                        public void onFinish() {
                                        }

                                        public void uploadProgress(Progress progress) {
                                        }

                                        public void downloadProgress(Progress progress) {
                                        }
                                    });
                                }

                                public void onFinish() {
                                }

                                public void uploadProgress(Progress progress) {
                                }

                                public void downloadProgress(Progress progress) {
                                }
                            });
                        }

                        public void onUnRegister(int code, String packageName, String miniProgramPkg) {
                            LogUtil.e(PushRegistrar.logTag, "OppoPush onUnRegister " + code + " s " + packageName);
                        }

                        public void onSetPushTime(int code, String pushTime) {
                            LogUtil.e(PushRegistrar.logTag, "OppoPush onSetPushTime " + pushTime);
                        }

                        public void onError(int code, String message, String packageName, String miniProgramPkg) {
                            LogUtil.e(PushRegistrar.logTag, "OppoPush onError " + message + " " + packageName + " " + miniProgramPkg);
                        }
                    });
                }
                // The vivo flow is a chain of three asynchronous calls: turnOnPush, then getRegId,
                // then bindAlias.
                if (PushClient.getInstance(context).isSupport()) {
                    PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                        public void onStateChanged(int i) {
                            LogUtil.e(PushRegistrar.logTag, " vivo turnOnPush " + i);
                            // The reg id is requested on every state change, whatever value i has,
                            // so a failed turnOnPush surfaces only as a getRegId failure or a
                            // later bind failure.
                            PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                                public void onFail(Integer code) {
                                    LogUtil.e(PushRegistrar.logTag, "vivo getRegId false  " + code);
                                }

                                // The reg id is only logged; bindAlias is given the alias alone
                                // and the SDK uses its own registration.
                                public void onSuccess(String regId) {
                                    LogUtil.e(PushRegistrar.logTag, "vivo getRegId = " + regId + " >" + alias);
                                    PushClient.getInstance(context).bindAlias(alias, new IPushActionListener() {
                                        public void onStateChanged(int i) {
                                            // State 0 is treated as a successful bind; any other
                                            // value is logged as a failure code and nothing is
                                            // retried.
                                            if (i == 0) {
                                                LogUtil.e(PushRegistrar.logTag, "vivo bindAlias " + alias);
                                                return;
                                            }
                                            LogUtil.e(PushRegistrar.logTag, "vivo bindAlias failed[" + i + "]");
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }
        }
    }
}
