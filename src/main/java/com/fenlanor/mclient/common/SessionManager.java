/*
 * Holds the app's login session and sends its server calls through one shared instance. An
 * open-platform OAuth step comes first: it stores an access token, its expiry and a base URL in
 * the oauth store, and login and the other requests are gated on these. Login with an SMS code
 * then fills the general PrefsStore with user data, login and refresh tokens, and MQTT and SIP
 * settings. Later calls such as refreshMainData and fetchRooms keep the "default room", key and
 * face entries up to date, and many getters read those values back. Most request methods build a
 * parameter map and hand a ZghlStateListener to HttpRequestManager wrapped in
 * JsonResponseCallback.
 */
package com.fenlanor.mclient.common;

import android.text.TextUtils;

import com.fenlanor.mclient.client.ZghlFileListener;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlMqttListener;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.AllRooms;
import com.fenlanor.mclient.client.beans.AppConfigInfo;
import com.fenlanor.mclient.client.beans.CallUpInfo;
import com.fenlanor.mclient.client.beans.FaceConfig;
import com.fenlanor.mclient.client.beans.FreshMainData;
import com.fenlanor.mclient.client.beans.LoginInfo;
import com.fenlanor.mclient.client.beans.MQFromPY;
import com.fenlanor.mclient.client.beans.MqttData;
import com.fenlanor.mclient.client.beans.MqttInfo;
import com.fenlanor.mclient.client.beans.Oauth;
import com.fenlanor.mclient.client.beans.RoomInfo;
import com.fenlanor.mclient.client.beans.SipInfo;
import com.fenlanor.mclient.client.beans.TokenInfo;
import com.fenlanor.mclient.client.utils.AppUUID;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.mclient.client.utils.ZghlUtil;
import com.fenlanor.mclient.http.HttpRequestManager;
import com.fenlanor.mclient.util.PrefsStore;
import com.fenlanor.mclient.util.RsaCrypto;
import com.fenlanor.mclient.util.SignUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {

  public static String privateKeyBase64 = "YOUR_RSA_PRIVATE_KEY";



  /**
   * The single shared instance, created lazily by getInstance.
   */
  private static SessionManager instance = null;

  /**
   * Uses double-checked locking. The second null test inside the lock stops two threads that both
   * passed the first test from each creating an instance.
   */
  public static SessionManager getInstance() {
    if (instance == null) {
      synchronized (SessionManager.class) {
        if (instance == null) {
          instance = new SessionManager();
        }
      }
    }
    return instance;
  }

  /**
   * An optional hook held by the singleton. This class only stores it and hands it back; nothing
   * here calls its methods.
   */
  private RequestInterceptor interceptor;

  /**
   * Set by initOauthTest and initOauthProd, then read again by refreshOauth and by the URL
   * fallback in requestOauth. Because it is static and never persisted, it goes back to false
   * (production) in a new process until an init method runs.
   */
  private static boolean useTestServer = false;

  /**
   * 是否已经认证，需等待认证完成之后才能进行登录，获取密钥，开锁等操作
   *
   * @return
   */
  public boolean isOauthValid() {
    // Expiry is kept in seconds, so the current millisecond clock is divided by 1000 before the
    // comparison. Valid means all three hold: the expiry is still in the future, a token exists
    // and a base URL exists. A missing expiry defaults to 0 and always counts as expired.
    long oauth_expires = (long) PrefsStore.getOauth("oauth_expires", 0L);
    String token = (String) PrefsStore.getOauth("oauth_token", "");
    String baseUrl = (String) PrefsStore.getOauth("base_url", "");
    return (System.currentTimeMillis() / 1000) < oauth_expires && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(baseUrl);
  }

  /**
   * 获取oauth token
   *
   * @return
   */
  public String getAuthToken(boolean isAuth) {
    // Both branches prefix the token with the stored token_type, which falls back to "Bearer" when
    // none has been saved.
    String token_type = (String) PrefsStore.getOauth("token_type", "Bearer");
    if (isAuth) {
      // With isAuth the OAuth token is always returned, even when it is empty, giving just the
      // type followed by a space.
      return token_type + " " + (String) PrefsStore.getOauth("oauth_token", "");
    } else {
      // Otherwise the user's login token is preferred. The OAuth token is used only when no login
      // token is stored, and an empty string is returned when neither exists, so no bare type
      // prefix is ever sent.
      String token = (String) PrefsStore.get("login_token", "");
      if (TextUtils.isEmpty(token)) {
        token = (String) PrefsStore.getOauth("oauth_token", "");
      }
      return (TextUtils.isEmpty(token)) ? "" : token_type + " " + token;
    }
  }

  /**
   * 开放平台授权
   *
   * @param appId
   * @param appSecret
   */
  public void initOauthTest(String appId, String appSecret, ZghlStateListener callback) {
    // Marks the test server before the request, so a later refreshOauth goes back to the same
    // environment.
    useTestServer = true;
    // Passes refreshToken=false, so if a valid OAuth session already exists, requestOauth reports
    // success at once without a network call.
    requestOauth(appId, appSecret, ApiUrls.getOauthTokenUrl(true), false, callback);
  }

  public void initOauthProd(String appId, String appSecret, ZghlStateListener callback) {
    useTestServer = false;
    requestOauth(appId, appSecret, ApiUrls.getOauthTokenUrl(false), false, callback);
  }

  /**
   * 刷新认证
   *
   * @param callback
   */
  public void refreshOauth(ZghlStateListener callback) {
    // Wiping the token and expiry first makes isOauthValid false until the new token arrives.
    // token_type, app_id and app_secret are kept.
    clearOauthData();
    // These credentials were saved by an earlier requestOauth, so refreshing only works after one
    // of the init methods has run at least once in this install.
    String appId = (String) PrefsStore.getOauth("app_id", "");
    String appSecret = (String) PrefsStore.getOauth("app_secret", "");
    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
      // Passes refreshToken=true so requestOauth always contacts the server and never takes its
      // early-return path.
      requestOauth(appId, appSecret, ApiUrls.getOauthTokenUrl(useTestServer), true, callback);
    } else {
      if (callback != null) {
        callback.onError(-1, "please init first");
      }
    }
  }

  /**
   * 清楚oauth数据
   */
  public void clearOauthData() {
    // Removes only the OAuth session values. app_id, app_secret and token_type stay so
    // refreshOauth can request a new token.
    PrefsStore.removeOauth("oauth_expires");
    PrefsStore.removeOauth("oauth_token");
    PrefsStore.removeOauth("base_url_host");
    PrefsStore.removeOauth("base_url_path");
    PrefsStore.removeOauth("base_url");
  }

  /**
   * 开放平台baseUrl重置
   *
   * @param host
   * @param path
   */
  public void setBaseUrl(String host, String path) {
    // The host and path are kept separately and also joined without a separator. For example, a
    // host ending in "/" and a path "api/" give "…/api/". ApiUrls.initBaseUrl runs only after all
    // three keys are written.
    PrefsStore.putOauth("base_url_host", host);
    PrefsStore.putOauth("base_url_path", path);
    PrefsStore.putOauth("base_url", host + path);
    ApiUrls.initBaseUrl();
  }

  /**
   * 验证手机号
   *
   * @param phone
   * @param countryCode
   * @param callback
   */
  public void getLoginCode(String phone, String countryCode, ZghlStateListener callback) {
    // Any earlier login session in PrefsStore is wiped before the code request. The OAuth store is
    // left as it is.
    clearCache();
    // Every plus sign is stripped, so "+86" is stored and sent as "86". The value is kept so
    // loginWithCode can reuse it.
    countryCode = countryCode.replaceAll("\\+", "");
    PrefsStore.put("country_code", countryCode);
    Map<String, String> map = new HashMap<>();
    map.put("phone", phone);
    map.put("package", "smartlife");

    map.put("country_code", countryCode);
    map.put("client_guid", AppUUID.getUUID());
    map.put("client_app_version", "" + ZghlUtil.getAppVersionCode());
    map.put("client_sdk_version", "204");
    map.put("client_platform", "ANDROID");//固定模式
    map.put("client_mobile", android.os.Build.BRAND + "_" + ZghlUtil.getModel());
    map.put("client_android_version", "" + android.os.Build.VERSION.SDK_INT);
    // The user is not logged in yet, so the header carries the OAuth token and not a login token.
    HttpRequestManager.setHeader(HttpRequestManager.AUTH_HEADER_NAME, getAuthToken(true));
    HttpRequestManager.getInstance().get("getLoginCode", ApiUrls.getCodeUrl(), map, new JsonResponseCallback(callback));
  }


  /**
   * 登陆
   *
   * @param phone
   * @param code
   * @param callback
   */
  public void loginWithCode(String phone, String code, ZghlStateListener callback) {
    // The country code is read before clearCache because the clear would erase it. It is written
    // back right after the clear. "86" is used when getLoginCode never ran.
    String countryCode = (String) PrefsStore.get("country_code", "86");
    clearCache();
    PrefsStore.put("country_code", countryCode);
    Map<String, String> map = new HashMap<>();
    // All spaces are removed from the number, so "138 0000 0000" is sent as eleven digits. The
    // same list of client fields as getLoginCode is sent.
    map.put("phone", phone.replaceAll(" ", ""));
    map.put("code", code);
    map.put("country_code", countryCode);
    map.put("client_guid", AppUUID.getUUID());
    map.put("client_app_version", "" + ZghlUtil.getAppVersionCode());
    map.put("client_sdk_version", "204");
    map.put("client_platform", "ANDROID");//固定模式
    map.put("package", "smartlife");
    map.put("client_mobile", android.os.Build.BRAND + "_" + ZghlUtil.getModel());
    map.put("client_android_version", "" + android.os.Build.VERSION.SDK_INT);
    HttpRequestManager.addHeader(HttpRequestManager.AUTH_HEADER_NAME, getAuthToken(true));
    HttpRequestManager.getInstance().post("login", ApiUrls.getLoginUrl(), map, new JsonResponseCallback(new ZghlStateListener() {
      @Override
      public void onError(int errorCode, String errorMsg) {
        // The caller's listener is called here without a null check, so loginWithCode needs a
        // non-null callback.
        callback.onError(errorCode, errorMsg);
      }

      @Override
      public void onSuccess(int code, String msg) {
        // On success the body is parsed and stored by handleLoginResponse before the caller hears
        // about it.
        handleLoginResponse(code, msg, callback);
      }
    }));
  }

  /**
   * 保存登陆信息
   *
   * @param code
   * @param msg
   * @param callback
   */
  private void handleLoginResponse(int code, String msg, ZghlStateListener callback) {
    // The logged-in flag is written before the body is parsed.
    PrefsStore.put("sp_islogin", true);
    // The parse returns null for a body it cannot map to LoginInfo. In that case nothing else is
    // stored and the caller gets code -1.
    LoginInfo loginInfo = NetDataFormat.getDataByT(LoginInfo.class, msg);
    if (loginInfo == null) {
      callback.onError(-1, "UN_ERROR");
      return;
    }
    PrefsStore.put("uid", loginInfo.getUser().getUid());
    PrefsStore.put("user_phone", loginInfo.getUser().getUser_phone());
    PrefsStore.put("user_realname", loginInfo.getUser().getUser_realname());
    PrefsStore.put("user_nickname", loginInfo.getUser().getUser_nickname());
    // The access token saved here is what getAuthToken(false) and getLoginAuthHeader later send.
    // The refresh token and its expiry are used by refreshTokenThenRetry.
    PrefsStore.put("login_token", loginInfo.getAccess_token());
    PrefsStore.put("login_token_expire", loginInfo.getAccess_token_expire());
    PrefsStore.put("refresh_token", loginInfo.getRefresh_token());
    PrefsStore.put("refresh_token_expire", loginInfo.getRefresh_token_expire());

    PrefsStore.put("ad_token", loginInfo.getAd_token());
    PrefsStore.put("secret_key", loginInfo.getSecret_key());
    PrefsStore.put("created_at", loginInfo.getUser().getCreated_at());
    // The MQTT and SIP values may arrive as plain JSON or in encrypted form. Both helpers decrypt
    // when needed before storing.
    saveMqttInfo(loginInfo.getMqtt());
    saveSipInfo(loginInfo.getSip());
    // The caller gets the fixed text "OK", not the server body. The stored values are read back
    // through the getters.
    callback.onSuccess(code, "OK");
  }

  public void setInterceptor(RequestInterceptor interceptor) {
    this.interceptor = interceptor;
  }

  public RequestInterceptor getInterceptor() {
    return interceptor;
  }

  /**
   * A hook for encoding request parameters and single values and for decoding response content. An
   * implementation is registered with setInterceptor.
   */
  public interface RequestInterceptor {

    /**
     * 处理请求参数
     *
     * @param optionMap
     * @return
     */
    public Map<String, String> encodeParams(Map<String, String> optionMap);

    /**
     * 处理单个参数值
     *
     * @param value
     * @return
     */
    public String encodeValue(String value);

    /**
     * 解码返回的 content
     *
     * @param content
     * @return
     */
    public String decodeContent(String content);
  }

  /**
   * 登陆(测试验证码为 1234)
   *
   * @param phone
   * @param callback
   */
  public void loginWithTestCode(String phone, ZghlStateListener callback) {
    // Delegates to loginWithCode with a fixed code, so it shares all of its cache clearing and
    // storage behaviour.
    loginWithCode(phone, "1234", callback);
  }


  /**
   * 清空登陆缓存
   */
  public void clearCache() {
    // Clears only the general store: the login session, default room, keys and face flags. The
    // OAuth session survives, so a new login needs no new OAuth request.
    PrefsStore.clearPrefs();
  }

  /**
   * 退出登陆
   */
  public void clearAll() {
    // Clears both stores, so after this isOauthValid is false and an init or refreshOauth call is
    // needed before logging in again.
    PrefsStore.clearPrefs();
    PrefsStore.clearOauth();
  }

  /**
   * 刷新验证和第一次登陆
   */
  public void ensureAuthAndLogin(final String phone, final ZghlStateListener callback) {
    // With a valid OAuth session it logs in at once. Otherwise it first gets a new OAuth token,
    // using the saved app credentials, and logs in only if that succeeds. Refresh errors go
    // straight to the caller.
    if (isOauthValid()) {
      loginWithTestCode(phone, callback);
    } else {
      refreshOauth(new ZghlStateListener() {
        @Override
        public void onError(int code, String msg) {
          callback.onError(code, msg);
        }

        @Override
        public void onSuccess(int code, String msg) {
          loginWithTestCode(phone, callback);
        }
      });
    }
  }

  /**
   * 保存转接电话号码
   */
  private void saveTransferPhone(String phone) {
    // Writes only the local copy. updateTransferPhone calls this after the server has accepted the
    // change.
    PrefsStore.put("def_room_transfer_phone", phone);
  }

  /**
   * 保存默认房户信息
   */
  public void saveDefRoom(RoomInfo data) {
    // A null room or a room without a uid clears the listed default-room keys. def_room_accredit,
    // the face-config keys, def_room_project_id and def_room_building_uid are not in this list and
    // keep their last values.
    if (data == null || TextUtils.isEmpty(data.getUid())) {
      PrefsStore.remove("def_room_uid");
      PrefsStore.remove("def_room_dnd");
      PrefsStore.remove("def_project_id");
      PrefsStore.remove("def_project_uid");
      PrefsStore.remove("def_project_name");
      PrefsStore.remove("def_room_name");
      PrefsStore.remove("def_room_number");
      PrefsStore.remove("def_room_transfer_phone");
      PrefsStore.remove("def_room_identity");
      PrefsStore.remove("def_room");
      PrefsStore.remove("def_room_tuya_home_id");
    } else {
      // project_id is preferred, and project_uid is used only when it is empty. Either way the
      // result is stored under def_project_uid.
      String projectUid = data.getProject_id();
      if (TextUtils.isEmpty(projectUid)) {
        projectUid = data.getProject_uid();
      }
      LogUtil.e("DefRoomData", "saveDefRoomData id=" + data.project_id + " uid=" + data.project_uid + " > " + projectUid);
      PrefsStore.put("def_project_uid", projectUid);
      // The numeric project id is parsed only when p_id is one to nine digits, which always fits
      // in an int (at most 999999999). For example, "123" becomes 123, while "12a", an empty value
      // or a ten-digit value store 0.
      PrefsStore.put("def_project_id", data.getP_id() != null && data.getP_id().matches("\\d{1,9}") ? Integer.parseInt(data.getP_id()) : 0);
      PrefsStore.put("def_project_name", data.getProject_name());
      // The display name joins project, building and room with dashes, e.g. "A-3-101". A null part
      // appears as "null".
      PrefsStore.put("def_room_name", data.getProject_name() + "-" + data.getBuilding_name() + "-" + data.getRoom_name());
      PrefsStore.put("def_room_number", data.getRoom_name());
      PrefsStore.put("def_room_uid", data.getUid());
      PrefsStore.put("def_room_dnd", data.getUr_dnd());
      PrefsStore.put("def_room_identity", data.getUr_identity());
      PrefsStore.put("def_room_transfer_phone", data.getUr_transfer_phone());
      PrefsStore.put("def_room_tuya_home_id", data.getTuya_home_id());
      PrefsStore.put("def_room_accredit", data.getApp_accredit());
      // Face settings are stored only when the room carries a face config. Otherwise the previous
      // face values stay as they were.
      if (data.getFace_config() != null) {
        PrefsStore.put("def_room_face_config", NetDataFormat.toJSONString(data.getFace_config()));
        PrefsStore.put("def_room_face_mode", data.getFace_config().getCharge_mode());
        PrefsStore.put("def_room_face_video_url", data.getFace_config().getFace_video_url());
        PrefsStore.put("def_room_face_expire_time", data.getFace_config().getExpire_time());
      }
      PrefsStore.put("def_room_project_id", data.getProject_id());
      PrefsStore.put("def_room_building_uid", data.getBuilding_uid());
      // The whole room is also kept as JSON, and getDefRoom returns it unchanged.
      PrefsStore.put("def_room", NetDataFormat.toJSONString(data));
    }

  }

  /**
   * 保存默认房户tuya HomeId
   */
  public void saveTuyaHomeId(long tuya_home_id) {
    // Stored as a long, matching the long default read by getDefRoomTuyaHomeId.
    PrefsStore.put("def_room_tuya_home_id", tuya_home_id);
  }

  /**
   * 保存默认房户Id
   */
  public void saveDefRoomId(String id) {
    PrefsStore.put("def_room_id", id);
  }

  /**
   * 保存优惠券数量
   */
  public void saveCouponCount(int count) {
    PrefsStore.put("fresh_data_couponcount", count);
  }

  /**
   * 刷新key
   *
   * @param callback
   */
  public void refreshMainData(final ZghlStateListener callback) {
    // Only the app version is sent. Authentication is whatever header HttpRequestManager currently
    // holds.
    Map<String, String> map = new HashMap<>();
    map.put("client_app_version", "" + ZghlUtil.getAppVersionCode());

    HttpRequestManager.getInstance().get("freshMainData", ApiUrls.getFreshDataUrl(), map, new JsonResponseCallback(new ZghlStateListener() {
      @Override
      public void onError(int code, String msg) {
        if (callback != null) {
          callback.onError(code, msg);
        }
      }

      @Override
      public void onSuccess(int code, String msg) {
        // Loads the stored secret key into SignUtil before anything else on success, so later
        // signing, such as getPhoneSignature, uses the key from the last login.
        SignUtil.secretKey = (String) PrefsStore.get("secret_key", "23917234");
        FreshMainData mainData = NetDataFormat.getDataByT(FreshMainData.class, msg);
        if (mainData != null) {
          if (mainData.getRoom() != null) {
            LogUtil.d("DefRoomData", "freshMainData id=" + mainData.getRoom().project_id + " uid=" + mainData.getRoom().project_uid + " " + mainData.getRoom().building_uid + " > " + mainData.getRoom().uid);
          }
          // Called even when the response has no room, which clears the stored default room.
          saveDefRoom(mainData.getRoom());
          PrefsStore.put("key_normal", mainData.getNormal());
          PrefsStore.put("key_normal_lock", mainData.getKeyNormal());
          PrefsStore.put("acs_id_all", NetDataFormat.toJSONString(mainData.getAll()));
          // has_face is derived from the count: any set_face above 0 counts as having a face, and
          // both the flag and the count are kept.
          PrefsStore.put("has_face", mainData.getSet_face() > 0);
          PrefsStore.put("face_num", mainData.getSet_face());
          PrefsStore.put("fresh_data_project_uids", NetDataFormat.toJSONString(mainData.getProject_uid()));

          // def_room_id is taken from this response. getDefRoomId falls back to def_room_uid when
          // this is empty.
          PrefsStore.put("def_room_id", mainData.getroom_id());
          PrefsStore.put("fresh_data_lock", mainData.getLock());
          PrefsStore.put("fresh_data_coplock", mainData.getCopLock());
          PrefsStore.put("fresh_data_local_phone", mainData.getLocal_phone());
          PrefsStore.put("fresh_data_couponcount", mainData.getCouponCount());
          PrefsStore.put("fresh_data_appcfg", mainData.getAppConfig());

          if (mainData.getMqtt_topic() != null) {
            // Overwrites the topic list first saved from the login MQTT info, but only when the
            // response includes MQTT topics.
            PrefsStore.put("mqtt_info_topics", NetDataFormat.toJSONString(mainData.getMqtt_topic().getSubscribe_topic()));
          }
          if (callback != null) {
            // The caller receives the normal-key list as JSON, not the full response. A body that
            // fails to parse is reported as "UN_ERROR" with the HTTP code.
            callback.onSuccess(code, NetDataFormat.toJSONString(mainData.getKeyNormal()));
          }
        } else {
          if (callback != null) {
            callback.onError(code, "UN_ERROR");
          }
        }
      }
    }));
  }


  /**
   * 获取小区
   */
  public void fetchCommunities(ZghlStateListener callback) {
    // With no parameters the project list is not filtered. fetchCommunitiesByRegion calls the same
    // URL with a region_id filter.
    HttpRequestManager.getInstance().get("getCommunity", ApiUrls.getProjectAllUrl(), null, new JsonResponseCallback(callback));
  }

  /**
   * 搜寻小区
   *
   * @param callback
   */
  public void fetchCommunitiesByRegion(String uid, ZghlStateListener callback) {
    Map<String, String> map = new HashMap<>();
    map.put("region_id", uid);
    HttpRequestManager.getInstance().get("getCommunity", ApiUrls.getProjectAllUrl(), map, new JsonResponseCallback(callback));
  }


  /**
   * 保存MQTT信息，非json时先解密
   *
   * @param phone
   */
  private void saveMqttInfo(String phone) {
    // A value that does not look like a JSON object, meaning not starting with "{" and ending with
    // "}", is treated as encrypted and decrypted with the default RSA key. An empty value is also
    // passed to decryption.
    if (TextUtils.isEmpty(phone) || !phone.startsWith("{") || !phone.endsWith("}")) {
      phone = RsaCrypto.decryptWithDefaultKey(phone).trim();
    }
    // Only a result that looks like a JSON object and parses into MqttInfo is stored. Anything
    // else leaves the previous MQTT settings in place.
    if (!TextUtils.isEmpty(phone) && phone.startsWith("{") && phone.endsWith("}")) {
      MqttInfo mqttInfo = NetDataFormat.getDataByT(MqttInfo.class, phone);
      if (mqttInfo != null) {
        PrefsStore.put("mqtt_info", phone);
        // The subscribe topics are stored as a separate JSON array, which getMqttTopics reads
        // back.
        PrefsStore.put("mqtt_info_topics", NetDataFormat.toJSONString(mqttInfo.getSubscribe_topic()));
      }
    }

  }

  private void saveSipInfo(String phone) {
    // Uses the same "decrypt unless it looks like a JSON object" rule as saveMqttInfo, but checks
    // the result only by whether it parses.
    if (TextUtils.isEmpty(phone) || !phone.startsWith("{") || !phone.endsWith("}")) {
      phone = RsaCrypto.decryptWithDefaultKey(phone).trim();
    }
    SipInfo mqttInfo = NetDataFormat.getDataByT(SipInfo.class, phone);
    if (mqttInfo != null) {
      // The full SipInfo is kept as JSON for getSipInfo, and ip, port and password are also kept
      // as separate keys.
      PrefsStore.put("sip_sip", NetDataFormat.toJSONString(mqttInfo));
      PrefsStore.put("sip_ip", mqttInfo.getIp());
      PrefsStore.put("sip_port", mqttInfo.getPort());
      PrefsStore.put("sip_password", mqttInfo.getPassword());
    }
  }


  public SipInfo getSipInfo() {
    // Parses the JSON saved by saveSipInfo, using an empty string when nothing was saved.
    return NetDataFormat.getDataByT(SipInfo.class, (String) PrefsStore.get("sip_sip", ""));
  }


  /**
   * 获取MQTT链接信息
   *
   * @return
   */
  public MqttInfo getMqttInfo() {
    return NetDataFormat.getDataByT(MqttInfo.class, (String) PrefsStore.get("mqtt_info", ""));
  }

  /**
   * 获取来电信息
   *
   * @return
   */
  public CallUpInfo getCallUpInfo() {
    // Reads the call details written by saveCallUpInfo from the last push handled by handlePush.
    return NetDataFormat.getDataByT(CallUpInfo.class, (String) PrefsStore.get("mqtt_call_up_info", ""));
  }

  /**
   * 获取MQTT topics
   *
   * @return
   */
  public List<String> getMqttTopics() {
    return NetDataFormat.getDataByTArray((String) PrefsStore.get("mqtt_info_topics", ""), String.class);
  }

  /**
   * 判断是否有默认房屋信息
   *
   * @return
   */
  public boolean hasDefRoom() {
    // A default room exists exactly when a non-empty room uid is stored. saveDefRoom removes it
    // when given a null room or a room without a uid.
    return !TextUtils.isEmpty((String) PrefsStore.get("def_room_uid", ""));
  }

  /**
   * 判断是否有人脸
   *
   * @return
   */
  public boolean hasFace() {
    return (boolean) PrefsStore.get("has_face", false);
  }

  /**
   * 人脸数量，默认-1
   *
   * @return
   */
  public int getFaceNum() {
    // -1 means no count was ever stored. refreshMainData stores the server count, registerFace
    // stores 1 and deleteFace stores 0.
    return (int) PrefsStore.get("face_num", -1);
  }

  /**
   * 获取默认小区项目uid
   *
   * @return
   */
  public String getProjectUid() {
    return (String) PrefsStore.get("def_project_uid", "");
  }

  /**
   * 获取刷新数据中的项目uid列表
   *
   * @return
   */
  public String getFreshDataProjectUids() {
    return (String) PrefsStore.get("fresh_data_project_uids", "");
  }

  /**
   * 获取默认小区项目id
   *
   * @return
   */
  public int getProjectIdInt() {
    // Returns the parsed integer written by saveDefRoom, or 0 when p_id was missing or not a short
    // number.
    return (int) PrefsStore.get("def_project_id", 0);
  }

  /**
   * 获取默认小区项目uid
   *
   * @return
   */
  public String getDefProjectUid() {
    return (String) PrefsStore.get("def_project_uid", "");
  }

  /**
   * 获取默认小区项目Id
   *
   * @return
   */
  public int getDefProjectId() {
    return (int) PrefsStore.get("def_project_id", 0);
  }

  /**
   * 获取默认小区名字
   *
   * @return
   */
  public String getDefProjectName() {
    return (String) PrefsStore.get("def_project_name", "");
  }

  /**
   * 获取默认房屋名字，格式为 小区-楼栋-房号
   *
   * @return
   */
  public String getDefRoomName() {
    return (String) PrefsStore.get("def_room_name", "");
  }

  /**
   * 获取默认房屋门牌号 101
   *
   * @return
   */
  public String getDefRoomNumber() {
    return (String) PrefsStore.get("def_room_number", "");
  }

  /**
   * 获取默认房屋uid
   *
   * @return
   */
  public String getDefRoomUid() {
    return (String) PrefsStore.get("def_room_uid", "");
  }

  /**
   * 获取默认房屋id，没有时返回默认房屋uid
   *
   * @return
   */
  public String getDefRoomId() {
    // The id from refreshMainData is preferred. When it is empty, the default room uid is
    // returned, so callers get some room identifier whenever a default room exists.
    String roomId = (String) PrefsStore.get("def_room_id", "");
    if (roomId.isEmpty() || roomId.isEmpty()) {
      roomId = (String) PrefsStore.get("def_room_uid", "");
    }
    return roomId;
  }

  /**
   * 获取默认房屋勿扰模式，无扰模式时不能获取密钥，不能开门
   *
   * @return
   */
  public String getDefRoomDnd() {
    return (String) PrefsStore.get("def_room_dnd", "");
  }

  /**
   * 获取默认房屋所在楼栋uid
   *
   * @return
   */
  public String getDefRoomBuildingUid() {
    return (String) PrefsStore.get("def_room_building_uid", "");
  }

  /**
   * 获取默认房屋tuya homeId
   *
   * @return
   */
  public long getDefRoomTuyaHomeId() {
    // The default is a long 0, matching the long value stored by saveTuyaHomeId.
    return (long) PrefsStore.get("def_room_tuya_home_id", 0L);
  }

  /**
   * 获取默认房户所在小区的认证信息
   *
   * @return
   */
  public boolean isAppAccredited() {
    // Only the exact string "Y" counts as accredited. An empty or any other value returns false.
    return TextUtils.equals((String) PrefsStore.get("def_room_accredit", ""), "Y");
  }

  /**
   * 获取默认房户身份
   *
   * @return
   */
  public boolean isOwner() {
    // True only when the stored identity is exactly "1".
    return TextUtils.equals((String) PrefsStore.get("def_room_identity", ""), "1");
  }

  /**
   * 获取存储的默认房屋json数据
   *
   * @return
   */
  public String getDefRoom() {
    return (String) PrefsStore.get("def_room", "");
  }

  /**
   * 获取默认房屋转接号码
   *
   * @return
   */
  public String getTransferPhone() {
    return (String) PrefsStore.get("def_room_transfer_phone", "");
  }

  /**
   * 获取用户创建时间戳
   *
   * @return
   */
  public String getCreatedAt() {
    return (String) PrefsStore.get("created_at", "1000000000");
  }

  /**
   * 获取个人用户Id
   *
   * @return
   */
  public String getUid() {
    return (String) PrefsStore.get("uid", "");
  }

  /**
   * 获取个人用户手机号
   *
   * @return
   */
  public String getUserPhone() {
    return (String) PrefsStore.get("user_phone", "");
  }


  /**
   * 获取用户昵称，在没有昵称的时候显示手机号
   *
   * @return
   */
  public String getDisplayName() {
    // The nickname is preferred. Without one, the stored phone number is masked.
    String name = (String) PrefsStore.get("user_nickname", "");
    if (TextUtils.isEmpty(name)) {
      String phone = (String) PrefsStore.get("user_phone", "");
      // A missing or short number (under 7 characters) gives the fixed name "unknow".
      if (TextUtils.isEmpty(phone) || phone.length() < 7) {
        name = "unknow";
      } else {
        // Keeps the first three characters and everything from index 7 on, with four asterisks in
        // between. An 11-digit number shows digits 1–3 and 8–11, and a 7-digit number shows only
        // its first three digits followed by "****".
        name = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
      }
    }
    return name;
  }


  public String getPhoneSignature() {
    String phone = (String) PrefsStore.get("user_phone", "");
    if (phone != null && !phone.isEmpty()) {
      // Joins the characters of the phone number from index 7 onward with SignUtil.sign of the
      // whole number. The signature uses the secret key most recently set by refreshMainData.
      return phone.substring(7, phone.length()) + SignUtil.sign(phone);
    } else {
      // With no stored phone a fixed string of eight zeros is returned.
      return "00000000";
    }
  }

  /**
   * 更新电话或者房号
   *
   * @param room_uid 改房屋的uid
   * @param phone    需要的转接电话号码
   * @param callback 回调监听
   */
  public void updateTransferPhone(String room_uid, String phone, ZghlStateListener callback) {
    // The room uid and the new phone number are both placed in the URL path, and no body is sent.
    String url = ApiUrls.getUserTransferUrl() + room_uid + "/" + phone;
    HttpRequestManager.getInstance().put("upDateTransferPhone", url, null, new JsonResponseCallback(new ZghlStateListener() {

      @Override
      public void onSuccess(int code, String msg) {
        // The local copy is updated only after the server accepts the change, so a failed request
        // leaves the old transfer number stored.
        saveTransferPhone(phone);
        if (callback != null) {
          callback.onSuccess(code, msg);
        }
      }

      @Override
      public void onError(int code, String msg) {
        if (callback != null) {
          callback.onError(code, msg);
        }
      }
    }));
  }

  /**
   * 更新电话默认小区电话号码
   *
   * @param phone    需要的转接电话号码
   * @param callback 回调监听
   */
  public void updateDefRoomTransferPhone(String phone, ZghlStateListener callback) {
    // Uses the default room uid. With no default room this is an empty string, which
    // updateTransferPhone still places in the URL.
    String room_uid = (String) PrefsStore.get("def_room_uid", "");
    updateTransferPhone(room_uid, phone, callback);
  }

  /**
   * 获取房屋列表
   */
  public void fetchRooms(ZghlStateListener callback) {
    String url = ApiUrls.getUserRoomUrl();
    Map<String, String> map = new HashMap<>();
    // Only the first page of up to 50 rooms is requested, so a default room beyond that is never
    // found here.
    map.put("page", "1");
    map.put("size", "50");
    HttpRequestManager.getInstance().get("getRooms", url, map, new JsonResponseCallback(new ZghlStateListener() {

      @Override
      public void onError(int code, String msg) {
        if (callback != null) {
          callback.onError(code, msg);
        }
      }

      @Override
      public void onSuccess(int code, String msg) {
        AllRooms rooms = NetDataFormat.getDataByT(AllRooms.class, msg);
        if (rooms != null && rooms.getData() != null && !rooms.getData().isEmpty()) {
          int len = rooms.getData().size();
          RoomInfo data = null;
          for (int i = 0; i < len; i++) {
            data = rooms.getData().get(i);
            // The first room flagged "Y" becomes the stored default room. If none is flagged, the
            // stored default room is left unchanged.
            if ("Y".equals(data.getUr_default_room())) {
              LogUtil.e("DefRoomData", "freshMainData id=" + data.project_id + " uid=" + data.project_uid + " > " + data.uid);
              saveDefRoom(data);
              // Runs after saveDefRoom and replaces the def_room_project_id that saveDefRoom
              // stored from project_id with p_id. It also writes the building uid again.
              PrefsStore.put("def_room_project_id", data.getP_id());
              PrefsStore.put("def_room_building_uid", data.getBuilding_uid());
              break;
            }
          }
        }
        if (callback != null) {
          // The callback gets the parsed rooms serialized again, not the raw body. It is called on
          // every successful response, whether or not a default room was found.
          callback.onSuccess(code, NetDataFormat.toJSONString(rooms));
        }
      }
    }));

  }

  /**
   * 获取小区楼栋信息
   */
  public void fetchBuildings(String projectId, ZghlStateListener callback) {
    String url = ApiUrls.getProjectBuildingUrl();
    Map<String, String> map = new HashMap<>();
    map.put("project_id", projectId);
    HttpRequestManager.getInstance().get("getBuildings", url, map, new JsonResponseCallback(callback));
  }


  /**
   * 获取小区房号信息
   * buildingId
   */
  public void fetchRoomsByBuilding(String buildingId, ZghlStateListener callback) {
    String url = ApiUrls.getBuildingRoomUrl();
    Map<String, String> map = new HashMap<>();
    map.put("building_id", buildingId);
    HttpRequestManager.getInstance().get("getRooms", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 设置默认房屋
   */
  public void setDefRoom(String uid, ZghlStateListener callback) {
    String url = ApiUrls.getDefRoomUrl() + uid;
    // Only tells the server which room is the default. Local default-room data changes on the next
    // fetchRooms or refreshMainData.
    HttpRequestManager.getInstance().put("setDefRoom", url, null, new JsonResponseCallback(callback));
  }

  /**
   * 删除房间
   */
  public void deleteRoom(String uid, ZghlStateListener callback) {
    String url = ApiUrls.getUserRoomListUrl() + "/" + uid;
    HttpRequestManager.getInstance().delete("deleteRoom", url, null, new JsonResponseCallback(callback));
  }


  /**
   * 获取默认房屋临时密码
   */
  public void fetchTempPassword(ZghlStateListener callback) {
    // Uses the stored default room uid. With none, an empty uid is appended to the URL.
    String room_uid = (String) PrefsStore.get("def_room_uid", "");
    fetchTempPasswordForRoom(room_uid, callback);
  }

  /**
   * 获取指定房屋临时密码
   */
  public void fetchTempPasswordForRoom(String room_uid, ZghlStateListener callback) {
    String url = ApiUrls.getUserGatePasswordUrl() + room_uid;
    HttpRequestManager.getInstance().get("getTempPassword", url, null, new JsonResponseCallback(callback));
  }

  /**
   * 搜索小区
   *
   * @param projectName 小区名称
   * @param page        页码
   * @param callback    返回接口回调
   */
  public void searchCommunityByName(String projectName, int page, ZghlStateListener callback) {
    String url = ApiUrls.getProjectSearchUrl();
    Map<String, String> map = new HashMap<>();
    map.put("project_name", projectName);
    map.put("page", page + "");
    map.put("size", "20");
    HttpRequestManager.getInstance().get("searchCommunity", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 获取tokens
   */
  public void getQiniuToken(int size, ZghlStateListener callback) {
    String url = ApiUrls.getQiniuTokensUrl();
    Map<String, String> map = new HashMap<>();
    map.put("size", size + "");
    HttpRequestManager.getInstance().get("getQiNiuToken", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 提交意见反馈
   */
  public void submitFeedback(String content, List<String> pictures, ZghlStateListener callback) {
    String url = ApiUrls.getFeedbackUrl();
    Map<String, String> map = new HashMap<>();
    // Sends the default room uid under "uid". The value is empty when no default room is stored.
    String event = (String) PrefsStore.get("def_room_uid", "");
    map.put("uid", event);
    map.put("content", content);
    // Each picture becomes its own indexed parameter, e.g. two pictures give "pictures[0]" and
    // "pictures[1]". A null or empty list adds none.
    if (pictures != null && !pictures.isEmpty()) {
      for (int i = 0; i < pictures.size(); i++) {
        map.put("pictures[" + i + "]", pictures.get(i));
      }
    }
    map.put("client_mobile", android.os.Build.BRAND + "_" + ZghlUtil.getModel());
    map.put("client_guid", AppUUID.getUUID());
    // The version sent here is the version name with a "v" prefix, while the login calls send the
    // numeric version code.
    map.put("client_app_version", "v" + ZghlUtil.getAppVersionName());
    map.put("client_app_name", ZghlUtil.getAppName());
    map.put("client_os", android.os.Build.VERSION.RELEASE);

    HttpRequestManager.getInstance().post("feedBack", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 获取开门记录，分页
   */
  public void fetchOpenDoorRecord(int page, int size, String month, ZghlStateListener callback) {
    // Records for the default room. The month string is sent as given.
    String room_uid = (String) PrefsStore.get("def_room_uid", "");
    fetchOpenDoorRecordForRoom(room_uid, page, size, month, callback);
  }

  /**
   * 获取指定房屋开门记录，分页
   */
  public void fetchOpenDoorRecordForRoom(String room_uid, int page, int size, String month, ZghlStateListener callback) {
    String url = ApiUrls.getUserRecordUrl();
    Map<String, String> map = new HashMap<>();
    map.put("uid", room_uid);
    map.put("page", page + "");
    map.put("size", size + "");
    map.put("month", month + "");
    HttpRequestManager.getInstance().get("getOpenDoorRecord", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 获取APP的配置信息,直接存储
   */
  public String getAppConfigJson() {
    // The raw app-config value stored by refreshMainData. fetchPopupAd and fetchAppAd parse it to
    // find the ad host.
    return (String) PrefsStore.get("fresh_data_appcfg", "");
  }

  /**
   * 获取当地电话号码报修电话
   */
  public String getLocalPhone() {
    return (String) PrefsStore.get("fresh_data_local_phone", "");
  }

  /**
   * 获取优惠券数量
   */
  public int getCouponCount() {
    return (int) PrefsStore.get("fresh_data_couponcount", 0);
  }

  /**
   * 获取powerlock锁数量
   */
  public int getLockCount() {
    return (int) PrefsStore.get("fresh_data_lock", 0);
  }

  /**
   * 获取Coplock锁列表
   */
  public String getCoplockJson() {
    return (String) PrefsStore.get("fresh_data_coplock", "");
  }

  /**
   * 获取普通钥匙
   */
  public String getKeyNormal() {
    return (String) PrefsStore.get("key_normal", "");
  }

  /**
   * 获取普通锁钥匙
   */
  public String getKeyNormalLock() {
    return (String) PrefsStore.get("key_normal_lock", "");
  }

  /**
   * 根据默认房屋获取广告
   *
   * @param callback
   */
  public void fetchDefRoomAd(ZghlStateListener callback) {
    String roomUid = (String) PrefsStore.get("def_room_uid", "");
    // The room uid is added as the last path segment. The building variant below sends its uid as
    // a query parameter.
    String url = ApiUrls.getAdUrl() + "/" + roomUid;
    HttpRequestManager.getInstance().get("getAD", url, null, new JsonResponseCallback(callback));
  }

  /**
   * 根据Building获取广告
   *
   * @param callback
   */
  public void fetchBuildingAd(ZghlStateListener callback) {
    String roomUid = (String) PrefsStore.get("def_room_building_uid", "");
    String url = ApiUrls.getAdUrl();
    Map<String, String> map = new HashMap<>();
    map.put("building_uid", roomUid);
    HttpRequestManager.getInstance().get("getAD", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 获取首页广告
   *
   * @param callback
   */
  public void fetchHomeAd(ZghlStateListener callback) {
    // def_room_project_id holds either project_id (from saveDefRoom) or p_id (when fetchRooms last
    // wrote it).
    String project_id = (String) PrefsStore.get("def_room_project_id", "");
    String user_phone = (String) PrefsStore.get("user_phone", "");
    String url = ApiUrls.getAdPopupUrl();
    Map<String, String> map = new HashMap<>();
    map.put("project_id", project_id + "");
    map.put("user_phone", user_phone + "");
    map.put("num", "1");
    // Unlike the fetchPopupAd and fetchAppAd requests, this one uses the ApiUrls popup address and
    // the current shared auth header, not a separate ad host and token.
    HttpRequestManager.getInstance().get("getAD", url, map, new JsonResponseCallback(2, callback));
  }

  /**
   * 获取首页弹窗广告
   *
   * @param callback
   */
  public void fetchPopupAd(ZghlStateListener callback) {
    int requestVersion = 2;
    AppConfigInfo appConfigInfo = NetDataFormat.getDataByT(AppConfigInfo.class, getAppConfigJson());
    // The ad host comes from the stored app config and must start with "http". Without a usable
    // host the caller gets -1 "UN_ERROR" and no request is made.
    if (appConfigInfo != null && !TextUtils.isEmpty(appConfigInfo.getAd_host()) && appConfigInfo.getAd_host().startsWith("http")) {
      String url = appConfigInfo.getAd_host() + "/openapi/v1/appad/popup";
      // The ad token from login is sent as "Bearer …" only when one exists. Otherwise an empty
      // authorization header is sent with this request.
      String auth = (String) PrefsStore.get("ad_token", "");
      if (!TextUtils.isEmpty(auth)) {
        auth = "Bearer " + auth;
      }
      String project_id = (String) PrefsStore.get("def_room_project_id", "");
      String user_phone = (String) PrefsStore.get("user_phone", "");
      Map<String, String> map = new HashMap<>();
      map.put("project_id", project_id + "");
      map.put("user_phone", user_phone + "");
      // Asks for a single popup ad. fetchAppAd sends the same query without "num".
      map.put("num", "1");
      HttpRequestManager.getInstance().getWithHeader("getAD", "authorization", auth, url, map, new JsonResponseCallback(requestVersion, callback));
    } else {
      if (callback != null) {
        callback.onError(-1, "UN_ERROR");
      }
    }
  }

  /**
   * 获取app广告
   *
   * @param callback
   */
  public void fetchAppAd(ZghlStateListener callback) {
    int requestVersion = 2;
    // Same host and token rules as fetchPopupAd, but against the general app-ad path.
    AppConfigInfo appConfigInfo = NetDataFormat.getDataByT(AppConfigInfo.class, getAppConfigJson());
    if (appConfigInfo != null && !TextUtils.isEmpty(appConfigInfo.getAd_host()) && appConfigInfo.getAd_host().startsWith("http")) {
      String url = appConfigInfo.getAd_host() + "/openapi/v1/appad";
      String auth = (String) PrefsStore.get("ad_token", "");
      if (!TextUtils.isEmpty(auth)) {
        auth = "Bearer " + auth;
      }
      String project_id = (String) PrefsStore.get("def_room_project_id", "");
      String user_phone = (String) PrefsStore.get("user_phone", "");
      Map<String, String> map = new HashMap<>();
      map.put("project_id", project_id + "");
      map.put("user_phone", user_phone + "");
      HttpRequestManager.getInstance().getWithHeader("getAD", "authorization", auth, url, map, new JsonResponseCallback(requestVersion, callback));
    } else {
      if (callback != null) {
        callback.onError(-1, "UN_ERROR");
      }
    }

  }

  /**
   * 获取全部key
   *
   * @param callback
   */
  public void fetchAllKeys(ZghlStateListener callback) {
    String url = ApiUrls.getKeyListUrl();
    HttpRequestManager.getInstance().get("getAllKeys", url, null, new JsonResponseCallback(callback));
  }

  /**
   * 编辑普通用户手机钥匙
   *
   * @param normal
   */
  public void editNormalKey(String normal, ZghlStateListener callback) {
    String url = ApiUrls.getSetKeySortUrl();
    Map<String, String> map = new HashMap<>();
    map.put("normal", normal);
    HttpRequestManager.getInstance().put("editNomalKey", url, map, new JsonResponseCallback(new ZghlStateListener() {
      @Override
      public void onError(int code, String msg) {
        if (callback != null) {
          callback.onError(code, msg);
        }
      }

      @Override
      public void onSuccess(int code, String msg) {
        // After the server accepts the new order, the main data is fetched again with the caller's
        // listener. The caller's onSuccess therefore receives the refreshed normal-key JSON, or a
        // refresh error, and never the edit response.
        refreshMainData(callback);
      }
    }));

  }

  /**
   * 获取第三方服务
   *
   * @param callback
   */
  public void fetchThirdServices(ZghlStateListener callback) {
    String url = ApiUrls.getThirdPartyUrl();
    HttpRequestManager.getInstance().get("getThirdService", url, null, new JsonResponseCallback(callback));
  }

  /**
   * 获取国际区号
   *
   * @param callback
   */
  public void fetchCountryCodes(ZghlStateListener callback) {
    String url = ApiUrls.getCountryCodeUrl();
    HttpRequestManager.getInstance().get("getCountryCode", url, null, new JsonResponseCallback(callback));
  }

  /**
   * 开放平台oauth返回
   *
   * @param appId
   * @param appSecret
   * @param reqUrl
   * @param refreshToken 是否刷新token
   * @param callback
   */
  public void requestOauth(String appId, String appSecret, String reqUrl, boolean refreshToken, ZghlStateListener callback) {
    // Without forced refresh, a still-valid session is reported as success with code 200 and no
    // request is sent.
    if (!refreshToken && isOauthValid()) {
      if (callback != null) {
        callback.onSuccess(200, "OK");
      }
    } else {
      String url = reqUrl;
      // A missing or non-http URL is replaced by the token URL for the environment currently set
      // by useTestServer.
      if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
        url = ApiUrls.getOauthTokenUrl(useTestServer);
      }
      // The plain credentials are stored before the request so that refreshOauth can send them
      // again later, even if this request fails.
      PrefsStore.putOauth("app_id", appId);
      PrefsStore.putOauth("app_secret", appSecret);
      Map<String, String> map = new HashMap<>();
      map.put("grant_type", "client_credentials");
      // Both credentials are sent encrypted with the default RSA key, and grant_type is
      // client_credentials.
      String id = RsaCrypto.encryptWithDefaultKey(appId);
      String sre = RsaCrypto.encryptWithDefaultKey(appSecret);
      map.put("app_id", id);
      map.put("app_secret", sre);
      // The auth header is set to empty so that no old token goes with the token request.
      HttpRequestManager.setHeader(HttpRequestManager.AUTH_HEADER_NAME, "");
      HttpRequestManager.getInstance().post("getOauthorization", url, map, new JsonResponseCallback(new ZghlStateListener() {
        @Override
        public void onError(int code, String msg) {
          if (callback != null) {
            callback.onError(code, msg);
          }
        }

        @Override
        public void onSuccess(int code, String msg) {
          Oauth oauth = NetDataFormat.getDataByT(Oauth.class, msg);
          if (oauth != null) {
            // The expiry is stored as received and later compared with the current time in seconds
            // by isOauthValid.
            PrefsStore.putOauth("oauth_expires", oauth.getExpires());
            PrefsStore.putOauth("oauth_token", oauth.getAccess_token());
            PrefsStore.putOauth("token_type", oauth.getToken_type());
            // The server also decides the API base URL, which is stored through setBaseUrl before
            // success is reported.
            setBaseUrl(oauth.getHost(), oauth.getPath());
            if (callback != null) {
              callback.onSuccess(code, "OK");
            }
          } else {
            // An unparseable body is reported as -1 "UN_ERROR" and the stored session is left
            // untouched. After a refreshOauth this means no session.
            if (callback != null) {
              callback.onError(-1, "UN_ERROR");
            }
          }
        }
      }));
    }

  }

  /**
   * 开门
   *
   * @param guid     门禁guid
   * @param callback
   */
  public void openDoor(String guid, ZghlStateListener callback) {
    String url = ApiUrls.getAppOpenUrl();
    Map<String, String> map = new HashMap<>();
    map.put("guid", guid);
    HttpRequestManager.getInstance().post("openDoor", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 上传文件到私有空间
   *
   * @param uploadUrl
   * @param params
   * @param uploadFile
   * @param callback
   */
  public void uploadPrivateFile(String uploadUrl, Map<String, String> params, File uploadFile, ZghlStateListener callback) {
    // The upload URL and extra form fields come from the caller. Only the listener is wrapped.
    HttpRequestManager.getInstance().postWithFile("uploadFile2Private", uploadUrl, params, uploadFile, new JsonResponseCallback(callback));
  }


  /**
   * 发送免费短信
   */
  public void sendFreeSms(String phone, ZghlStateListener callback) {
    // Sends for the default room, using an empty uid when none is stored.
    String room_uid = (String) PrefsStore.get("def_room_uid", "");
    sendFreeSmsToRoom(room_uid, phone, callback);
  }

  /**
   * 发送免费短信
   */
  public void sendFreeSmsToRoom(String roomUid, String phone, ZghlStateListener callback) {
    String url = ApiUrls.getUserGateShareUrl();
    Map<String, String> map = new HashMap<>();
    map.put("uid", roomUid);
    map.put("phone", phone);
    HttpRequestManager.getInstance().post("sendFreeSMS", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 根据房屋uid查询小区
   *
   * @param code
   * @param callback
   */
  public void searchCommunity(String code, ZghlStateListener callback) {
    // The room code is added as a path segment after a slash.
    String url = ApiUrls.getUserGateRoomUrl() + "/" + code;
    HttpRequestManager.getInstance().get("searchCommunity", url, null, new JsonResponseCallback(callback));
  }

  /**
   * 发送短信获取验证码
   */
  public void requestSmsCode(String phone, String captcha, String token, ZghlStateListener callback) {
    String url = ApiUrls.getSmsCodeUrl();
    Map<String, String> map = new HashMap<>();
    map.put("captcha", captcha);
    map.put("token", token);
    map.put("phone", phone);
    map.put("package", "smartlife");
    HttpRequestManager.getInstance().get("getSms_Code", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 获取开放平台房户
   *
   * @param callback
   */
  public void fetchOauthRoomList(ZghlStateListener callback) {
    String url = ApiUrls.getOauthRoomListUrl();
    HttpRequestManager.getInstance().get("getUrlOauthroomList", url, null, new JsonResponseCallback(callback));
  }

  /**
   * 更新face_image
   */
  public void registerFamilyFace(String guid, String facevalue, ZghlStateListener callback) {
    String url = ApiUrls.getOauthRoomUpdateFaceUrl();
    Map<String, String> map = new HashMap<>();
    map.put("uid", guid);
    map.put("face_image", facevalue);
    HttpRequestManager.getInstance().post("registerMyFamilyFace", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 检查手机号是否存在
   */
  public void checkOauth(String phone, ZghlStateListener callback) {
    String url = ApiUrls.getOauthRoomCheckUrl();
    Map<String, String> map = new HashMap<>();
    map.put("phone", phone);
    HttpRequestManager.getInstance().get("checkOauth", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 获取二维码id
   */
  public String handleQrResult(String result, ZghlStateListener callback) {
    // Only strings starting with "XW:" are handled. Anything else, including null, calls
    // onError(-1, "") and returns an empty string.
    if (result != null && result.startsWith("XW:")) {
      // The payload is Base64-decoded from index 2 on and then read as text in the platform
      // charset.
      byte[] decode = ZghlUtil.base64Decode(result.substring(2, result.length()));
      String text = new String(decode);
      // The decoded text must be longer than 8 characters. It is reversed, then split: the first 8
      // characters are the value returned to the caller, and the rest is the id to look up.
      if (text.length() > 8) {
        text = ZghlUtil.reverse(text);
        LogUtil.e("result", text);
        String code = text.substring(8, text.length());
        LogUtil.e("id form QR", code);
        // Looks up the id in the list saved by refreshMainData, ignoring case. An empty or
        // unparseable list counts as no match.
        String acs_id_all = (String) PrefsStore.get("acs_id_all", "");
        boolean has = false;
        if (!TextUtils.isEmpty(acs_id_all)) {
          List<String> ids = NetDataFormat.getDataByTArray(acs_id_all, String.class);
          if (ids != null && !ids.isEmpty()) {
            for (int i = 0; i < ids.size(); i++) {
              LogUtil.e("id form mylist", ids.get(i));
              String id = ids.get(i);
              if (TextUtils.equals(code.toLowerCase(), id.toLowerCase())) {
                has = true;
                break;
              }
            }
          }

        }
        String prinCountry = text.substring(0, 8);
        // A local match succeeds at once with code 200 and the 8-character prefix, and the same
        // prefix is returned.
        if (has) {
          if (callback != null) {
            callback.onSuccess(200, prinCountry);
          }
          return prinCountry;
        } else {
          // With no local match the id is checked online, which reports the same prefix on
          // success, and "no_local_data" is returned at once. With a null callback no online check
          // is made, but "no_local_data" is still returned.
          if (callback != null) {
            verifyGuid(code, prinCountry, callback);
          }
          return "no_local_data";
        }
      } else {
        if (callback != null) {
          callback.onError(-1, "");
        }
      }
    } else {
      if (callback != null) {
        callback.onError(-1, "");
      }
    }
    return "";
  }

  /**
   * 联网校验门禁guid
   */
  private void verifyGuid(String guid, String result, ZghlStateListener callback) {
    // The guid is added directly to the scan URL with no separator added here.
    String url = ApiUrls.getUserGateScanUrl() + guid;
    HttpRequestManager.getInstance().get("checkGuidByNet", url, null, new JsonResponseCallback(new ZghlStateListener() {
      @Override
      public void onError(int code, String msg) {
        if (callback != null) {
          // Every failure is reported with code -2 and the server message, so callers can tell a
          // failed online check from a malformed code (-1).
          callback.onError(-2, msg);
        }
      }

      @Override
      public void onSuccess(int code, String msg) {
        if (callback != null) {
          // On success the caller gets the prefix taken from the QR code, not the server body.
          callback.onSuccess(code, result);
        }
      }
    }));
  }

  /**
   * 获取本月最后一天的结束时间
   */
  public String getMonthEndTime() {
    SimpleDateFormat format = new SimpleDateFormat(
      "yyyy-MM-dd");
    Calendar ca = Calendar.getInstance();
    // Adding one month and then setting day 0 rolls back to the last day of the current month.
    // Calendar clamps overflowing days, so day 31 plus one month lands in the next month, and day
    // 0 then gives the 31st. The same steps give the 30th in a 30-day month and the correct last
    // day in February.
    ca.add(Calendar.MONTH, 1);//月+1
    ca.set(Calendar.DAY_OF_MONTH, 0);//设为上个月的最后一天，即本月最后一天
    return format.format(ca.getTime()) + " 23:59";
  }

  /**
   * 文件下载
   */
  public void downloadFile(String reqUrl, String path, String filename, ZghlFileListener callback) {
    // Uses the tag "downloadFile", which cancelDownload passes to cancel. Only one tag is used, so
    // the cancel covers whatever download runs under it.
    HttpRequestManager.getInstance().postForFile("downloadFile", reqUrl, new FileDownloadCallback(path, filename, callback));
  }

  /**
   * 取消下载
   */
  public void cancelDownload() {
    // The tag must stay the same as the one used in downloadFile.
    HttpRequestManager.getInstance().cancel("downloadFile");
  }

  /**
   * 通知列表
   */
  public void fetchNoticeList(int p, ZghlStateListener callback) {
    String url = ApiUrls.getNoticeUrl();
    Map<String, String> map = new HashMap<>();
    // Pages hold 30 notices. The page number is sent as given.
    map.put("page", p + "");
    map.put("size", "30");
    HttpRequestManager.getInstance().get("getNoticeList", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 删除通知
   */
  public void deleteNotice(String uid, ZghlStateListener callback) {
    String url = ApiUrls.getNoticeUrl() + "/" + uid;
    HttpRequestManager.getInstance().delete("deleteNotice", url, null, new JsonResponseCallback(callback));
  }

  /**
   * 获取未读通知
   */
  public void fetchUnreadNotices(int num, ZghlStateListener callback) {
    String url = ApiUrls.getNoticeUnreadUrl();
    Map<String, String> map = new HashMap<>();
    map.put("num", num + "");
    HttpRequestManager.getInstance().get("getNoticeUnRead", url, map, new JsonResponseCallback(callback));
  }

  public String getNoticeDetailUrl() {
    String url = ApiUrls.getNoticeDetailUrl();
    return url;
  }

  /**
   * 添加授权房户
   *
   * @param map      房户信息
   * @param callback
   */
  public void addOauth(Map<String, String> map, ZghlStateListener callback) {
    String url = ApiUrls.getOauthRoomAddUrl();
    HttpRequestManager.getInstance().post("addOauth", url, map, new JsonResponseCallback(callback));
  }


  /**
   * 删除授权房户
   *
   * @param uid      授权房户的uid
   * @param callback
   */
  public void deleteOauth(String uid, ZghlStateListener callback) {
    String url = ApiUrls.getOauthRoomUrl() + uid;
    HttpRequestManager.getInstance().delete("deleteOauth", url, null, new JsonResponseCallback(callback));
  }

  /**
   * 编辑授权房户信息
   *
   * @param uid      授权房户uid
   * @param map      参数
   * @param callback
   */
  public void editOauth(String uid, Map<String, String> map, ZghlStateListener callback) {
    String url = ApiUrls.getOauthRoomUrl() + uid;
    HttpRequestManager.getInstance().put("editOauth", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 添加住户
   *
   * @param map      住户参数
   * @param callback
   */
  public void addUnit(Map<String, String> map, ZghlStateListener callback) {
    String url = ApiUrls.getHomepadUrl();
    HttpRequestManager.getInstance().post("addUnit", url, map, new JsonResponseCallback(callback));
  }


  /**
   * 修改住户
   *
   * @param uid      住户uid
   * @param map      住户参数
   * @param callback
   */
  public void editUnit(String uid, Map<String, String> map, ZghlStateListener callback) {
    String url = ApiUrls.getHomepadUrl() + "/" + uid;
    HttpRequestManager.getInstance().put("editUnit", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 删除住户
   *
   * @param uid      住户uid
   * @param callback
   */
  public void deleteUnit(String uid, ZghlStateListener callback) {
    String url = ApiUrls.getHomepadUrl() + "/" + uid;
    HttpRequestManager.getInstance().delete("deleteUnit", url, null, new JsonResponseCallback(callback));
  }

  /**
   * 获取首页数据
   */
  public void fetchHomepad(ZghlStateListener callback) {
    // The default project uid, building uid and room id come from the stored values, and the room
    // id falls back to the room uid. Empty strings are sent when no default room is stored.
    String project_uid = getDefProjectUid();
    String building_uid = getDefRoomBuildingUid();
    String room_uid = getDefRoomId();
    Map<String, String> map = new HashMap<>();
    map.put("project_uid", project_uid);
    map.put("building_uid", building_uid);
    map.put("room_uid", room_uid);
    String url = ApiUrls.getHomepadUrl();

    HttpRequestManager.getInstance().get("getHomepad", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 获取申请开通钥匙记录
   *
   * @param page     记录页数1:2:3
   * @param callback
   */
  public void fetchApplyKeysRecord(int page, ZghlStateListener callback) {
    String url = ApiUrls.getRoomRecordGetUrl();
    Map<String, String> map = new HashMap<>();
    map.put("page", page + "");
    map.put("size", "10");
    HttpRequestManager.getInstance().get("applyKeysRecord", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 注册人脸
   */
  public void registerFace(String img_id, ZghlStateListener callback) {
    String url = ApiUrls.getFaceRegisterUrl();
    Map<String, String> map = new HashMap<>();
    map.put("face_image", img_id);
    HttpRequestManager.getInstance().post("registerMyFace", url, map, new JsonResponseCallback(new ZghlStateListener() {
      @Override
      public void onError(int code, String msg) {
        if (callback != null) {
          callback.onError(code, msg);
        }
      }

      @Override
      public void onSuccess(int code, String msg) {
        if (callback != null) {
          // The face flags are written inside the callback null check, so they change only when a
          // callback is given. After a successful registration they show one face.
          PrefsStore.put("has_face", true);
          PrefsStore.put("face_num", 1);
          callback.onSuccess(code, msg);
        }
      }
    }));
  }

  /**
   * 删除人脸
   */
  public void deleteFace(String uid, ZghlStateListener callback) {
    String url = ApiUrls.getFaceUrl() + "/" + uid;
    HttpRequestManager.getInstance().delete("deleteFace", url, null, new JsonResponseCallback(new ZghlStateListener() {
      @Override
      public void onError(int code, String msg) {
        if (callback != null) {
          callback.onError(code, msg);
        }
      }

      @Override
      public void onSuccess(int code, String msg) {
        if (callback != null) {
          // As in registerFace, the local flags are cleared only when a callback is given, setting
          // the count to 0 and not -1.
          PrefsStore.put("has_face", false);
          PrefsStore.put("face_num", 0);
          callback.onSuccess(code, msg);
        }
      }
    }));
  }

  /**
   * 申请开通钥匙
   */
  public void applyKeys(String type, String id_number,
                        String project_id, String building_id, String room_id,
                        String realname, String identity,
                        String remark,
                        List<String> files, ZghlStateListener callback) {
    String url = ApiUrls.getRoomRecordApplyUrl();
    Map<String, String> map = new HashMap<>();
    map.put("record_type", type);
    // The id-card number is sent only when it is not empty. applyKeysForSelf passes "", so it is
    // left out there.
    if (!TextUtils.isEmpty(id_number)) {
      map.put("user_id_card", id_number);
    }
    map.put("record_identity", identity);
    map.put("user_realname", realname);
    map.put("project_id", project_id);
    map.put("building_id", building_id);
    map.put("room_id", room_id);
    map.put("record_remark", remark);
    if (files != null) {
      // Only lists of exactly 1, 2 or 3 files are sent, mapped in order to the a, b and c fields.
      // An empty list or more than three files adds no images.
      if (files.size() == 1) {
        map.put("record_id_card_a", files.get(0));
      }
      if (files.size() == 2) {
        map.put("record_id_card_a", files.get(0));
        map.put("record_id_card_b", files.get(1));
      }
      if (files.size() == 3) {
        map.put("record_id_card_a", files.get(0));
        map.put("record_id_card_b", files.get(1));
        map.put("record_id_card_c", files.get(2));
      }
    }

    HttpRequestManager.getInstance().post("applyKeys", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 为自己申请开通钥匙
   */
  public void applyKeysForSelf(String project_id, String building_id, String room_id,
                               String identity, String remark,
                               final ZghlStateListener callback) {
    String realname = (String) PrefsStore.get("user_realname", "");
    // Sends record type "2" with the stored real name, no id number and no files.
    applyKeys("2", "", project_id, building_id, room_id, realname, identity, remark, null, callback);
  }

  /**
   * 获取人脸七牛上传token
   */
  public void fetchFaceQiniuToken(ZghlStateListener callback) {
    String url = ApiUrls.getFaceQiniuTokenUrl();
    HttpRequestManager.getInstance().get("getFaceQiNiuToken", url, null, new JsonResponseCallback(callback));
  }

  /**
   * 获取默认房屋人脸配置
   */
  public FaceConfig getFaceConfig() {
    // Parses the face config JSON saved by saveDefRoom, which is empty when the default room had
    // no face config.
    return NetDataFormat.getDataByT(FaceConfig.class, (String) PrefsStore.get("def_room_face_config", ""));
  }

  /**
   * 获取人脸信息
   */
  public void fetchFaceInfo(ZghlStateListener callback) {
    HttpRequestManager.getInstance().get("getFaceInfo", ApiUrls.getFaceUrl(), null, new JsonResponseCallback(callback));
  }

  /**
   * 检查更新
   */
  public void checkUpdate(ZghlStateListener callback) {
    String url = ApiUrls.getCheckUpdateUrl();
    Map<String, String> map = new HashMap<>();
    map.put("type", "android");
    map.put("version", ZghlUtil.getAppVersionCode() + "");
    HttpRequestManager.getInstance().get("checkUpdate", url, map, new JsonResponseCallback(callback));
  }

  public void getUrl(Map<String, String> map, String url, ZghlStateListener callback) {
    // General request helpers with fixed tags. The caller supplies the full URL and parameters,
    // and the response goes through the same JsonResponseCallback as the other calls.
    HttpRequestManager.getInstance().get("okGoGET", url, map, new JsonResponseCallback(callback));
  }

  public void postUrl(Map<String, String> map, String url, ZghlStateListener callback) {
    HttpRequestManager.getInstance().post("okGoPOST", url, map, new JsonResponseCallback(callback));
  }

  public void putUrl(Map<String, String> map, String url, ZghlStateListener callback) {
    HttpRequestManager.getInstance().put("okGoPUT", url, map, new JsonResponseCallback(callback));
  }

  public void deleteUrl(Map<String, String> map, String url, ZghlStateListener callback) {
    HttpRequestManager.getInstance().delete("okGoDelete", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 获取PrivateToken
   */
  public void getPrivateToken(String url, Map<String, String> map, ZghlStateListener callback) {
    // Uses HttpRequestManager.getRaw instead of get, with a caller-given URL.
    HttpRequestManager.getInstance().getRaw("getPrivateToken", url, map, new JsonResponseCallback(callback));
  }

  /**
   * 获取PrivateToken 列表
   */
  public void getPrivateTokenList(String url, Map<String, String> map, ZghlStateListener callback) {
    HttpRequestManager.getInstance().getRaw("getPrivateTokenList", url, map, new JsonResponseCallback(callback));
  }


  /**
   * A listener held on this instance. The re-login notices in refreshTokenThenRetry go to
   * ZghlMClient's listener, not to this field.
   */
  private ZghlMqttListener mqttListener;

  public void setMqttListener(ZghlMqttListener mqttListener) {
    this.mqttListener = mqttListener;
  }

  public ZghlMqttListener getMqttListener() {
    return mqttListener;
  }

  /**
   * Called with the code and message of a failed request. The login token is removed first, so
   * while the refresh runs getAuthToken(false) falls back to the OAuth token.
   */
  public void refreshTokenThenRetry(final ZghlStateListener callback, final int code, final String msg) {
    PrefsStore.remove("login_token");
    PrefsStore.remove("login_token_expire");
    long refresh_token_expire = (long) PrefsStore.get("refresh_token_expire", 0L);
    String refresh_token = (String) PrefsStore.get("refresh_token", "");
    // Refresh is possible only with a stored refresh token whose expiry, in seconds, has not
    // passed. Otherwise the original error goes to the caller and a "need_relogin" message goes to
    // the client's MQTT listener.
    if ((System.currentTimeMillis() / 1000) > refresh_token_expire || TextUtils.isEmpty(refresh_token)) {
      callback.onError(code, msg);
      if (ZghlMClient.getInstance().getMqttListener() != null) {
        ZghlMClient.getInstance().getMqttListener().onReceiveMessage("need_relogin", "" + msg);
      }
    } else {
      String auth = (String) PrefsStore.getOauth("token_type", "Bearer");

      HttpRequestManager manager = HttpRequestManager.getInstance();
      // The refresh request sends the refresh token, with the stored token type, in the shared
      // auth header.
      HttpRequestManager.setHeader(HttpRequestManager.AUTH_HEADER_NAME, auth + " " + refresh_token);
      manager.get("freshToken", ApiUrls.getRefreshTokenUrl(), null, new JsonResponseCallback(1,
        new ZghlStateListener() {
          @Override
          public void onError(int refreshCode, String refreshMsg) {
            // A failed refresh logs the client out, sends "need_relogin" and passes the refresh
            // error to the caller.
            ZghlMClient.getInstance().logout();
            if (ZghlMClient.getInstance().getMqttListener() != null) {
              ZghlMClient.getInstance().getMqttListener().onReceiveMessage("need_relogin", "" + refreshMsg);
            }
            if (callback != null) {
              callback.onError(refreshCode, refreshMsg);
            }
          }

          @Override
          public void onSuccess(int refreshCode, String body) {
            // The new access token and its expiry replace the removed ones. The caller gets a
            // fixed message and must repeat the original request itself.
            TokenInfo tokenInfo = NetDataFormat.getDataByT(TokenInfo.class, body);
            PrefsStore.put("login_token", tokenInfo.getAccess_token());
            PrefsStore.put("login_token_expire", tokenInfo.getAccess_token_expire());
            if (callback != null) {
              callback.onSuccess(refreshCode, "请再试一次！");
            }
          }
        }));
    }
  }

  public void handlePush(String m) {
    // The push payload's "m" part is serialized again and parsed as MQFromPY, and the sender value
    // from "f" is copied onto it before saving.
    MqttData data = NetDataFormat.getDataByT(MqttData.class, m);
    MQFromPY pyData = NetDataFormat.getDataByT(MQFromPY.class, NetDataFormat.toJSONString(data.getM()));
    pyData.setF(data.getF());
    saveCallUpInfo(pyData);
  }

  public void saveCallUpInfo(MQFromPY pyData) {
    // The old entry is removed before the new call details are written, so getCallUpInfo only ever
    // sees the latest push.
    PrefsStore.remove("mqtt_call_up_info");
    PrefsStore.put("mqtt_call_up_info", NetDataFormat.toJSONString(new CallUpInfo(pyData.getSip(), pyData.getUrl(), pyData.getGuid(), pyData.getMySip(), pyData.getComm(), pyData.getName(), pyData.getF(), pyData.getTimestamp())));
  }

  /**
   * 获取登录token认证头
   */
  public String getLoginAuthHeader() {
    // Always uses the "Bearer" prefix, unlike getAuthToken, which uses the stored token type. With
    // no login token it returns an empty string.
    String token = (String) PrefsStore.get("login_token", "");
    if (!TextUtils.isEmpty(token)) {
      token = "Bearer " + token;
    }
    return token;
  }

  /**
   * 设置房屋勿扰模式
   */
  public void setRoomDnd(String dnd_json, ZghlStateListener callback) {
    String url = ApiUrls.getUserDndUrl();
    Map<String, String> map = new HashMap<>();
    // The do-not-disturb settings are sent as one JSON string in the "dnds" field.
    map.put("dnds", dnd_json);
    HttpRequestManager.getInstance().post("setRoomAlarm", url, map, new JsonResponseCallback(callback));
  }

}
