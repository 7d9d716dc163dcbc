/*
 * A single entry point for the client library. Static init methods set the network mode and start
 * the utilities, and a lazily created instance forwards each of its calls to SessionManager's
 * singleton. One of the init methods (public, public with a test flag, public with a test URL, or
 * private LAN) should run before instance methods are used. Each one sets isPrivateMode, and
 * getAD, getDialogAD and autoOauthorization branch on that flag. setDebug should come before init,
 * because initUtils reads isDebug when it runs. Asynchronous results come back through
 * ZghlStateListener or ZghlFileListener callbacks, while getters return SessionManager's values
 * directly.
 */
package com.fenlanor.mclient.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenlanor.mclient.client.beans.CallUpInfo;
import com.fenlanor.mclient.client.beans.FaceConfig;
import com.fenlanor.mclient.client.beans.MQFromPY;
import com.fenlanor.mclient.client.beans.MqttInfo;
import com.fenlanor.mclient.client.beans.SipInfo;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.UtilsLib;
import com.fenlanor.mclient.client.utils.ZghlUtil;
import com.fenlanor.mclient.common.SessionManager;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * tip:入口类
 */
public class ZghlMClient {

    /**
     * Created on the first getInstance call. It holds no fields of its own, so every instance
     * method only delegates to SessionManager.
     */
    private static         ZghlMClient  client;
    /**
     * Read by initUtils when it runs, so a setDebug call after init does not reach UtilsLib
     * through this path.
     */
    private static         boolean      isDebug;
    /**
     * Defaults to false until an init method runs. initPrivate sets it to true and every public
     * init sets it back to false. It decides the LAN or public branch in getAD, getDialogAD and
     * autoOauthorization.
     */
    private static         boolean      isPrivateMode;

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private ZghlMClient() {
    }

    /**
     * 获取实例方法
     * @return 实例
     */
    public static ZghlMClient getInstance() {
        // Double-checked locking. The outer check skips the lock once the instance exists. The
        // inner check, under the class lock, stops two threads that both saw null from creating
        // two instances.
        if (client == null) {
            synchronized (ZghlMClient.class) {
                if (client == null) {
                    client = new ZghlMClient();
                }
            }
        }
        return client;
    }

    /**
     * 初始化方法（公网）
     * @param context 上下文
     * @param appId appID
     * @param appSecret appSecret
     * @param listener 成功后的回调
     */
    public static void init(Context context, final String appId, String appSecret, ZghlStateListener listener) {
        // Delegates to the five-argument overload with isTestMode false, so the production
        // authorization branch (initOauthProd) runs.
        init(context, appId, appSecret, false, listener);  //初始化不传测试地址
    }

    /**
     * 初始化方法（局域网）
     * @param context 上下文
     * @param host 服务器地址
     * @param path 路径
     */
    public static void initPrivate(Context context, String host, String path) {
        // Set first, so later ad and auto-authorization calls take the LAN branch.
        isPrivateMode = true;
        // The application context lives as long as the process, so the utilities are not tied to
        // the lifetime of the caller's context.
        initUtils(context.getApplicationContext());//初始化工具类
        // Stored authorization data is cleared before the base URL is pointed at the given host
        // and path.
        SessionManager.getInstance().clearOauthData();//清空
        SessionManager.getInstance().setBaseUrl(host, path);
    }

    /**
     * 工具类初始化方法
     *
     * @param context 上下文
     */
    public static void initUtils(Context context) {
        // Passes isDebug as it stands at call time, so debug mode must be set before this runs for
        // UtilsLib to receive it.
        UtilsLib.init(context, isDebug);
    }

    /**
     * 设置debug模式
     * @param isDebug true or false
     */
    public static void setDebug(boolean isDebug) {
        // Updates both the static flag read by initUtils and LogUtil right away. UtilsLib only
        // picks up the new value on its next initUtils call.
        ZghlMClient.isDebug = isDebug;
        LogUtil.setDebug(isDebug);
    }

    public void addOauth(Map<String, String> map, ZghlStateListener listener) {
        SessionManager.getInstance().addOauth(map, listener);
    }

    public void addUnit(Map<String, String> map, ZghlStateListener listener) {
        SessionManager.getInstance().addUnit(map, listener);
    }

    //----------------申请钥匙
    public void applyKeys(String idcardNum, String areaId, String buildId, String roomId, String name, String idType, String remark, List<String> fileNameList, ZghlStateListener listener) {
        // Adds a fixed leading argument of "1" to the caller's fields. remewalKeys goes through
        // applyKeysForSelf instead, and takes no ID card number or name.
        SessionManager.getInstance().applyKeys("1", idcardNum, areaId, buildId, roomId, name, idType, remark, fileNameList, listener);
    }


    public void applyKeysRecord(int page, ZghlStateListener listener) {
        SessionManager.getInstance().fetchApplyKeysRecord(page, listener);
    }

    /**
     * 该方法只处理公网登录
     */
    public void autoOauthorization(ZghlStateListener listener) {
        // In private (LAN) mode nothing happens, and the listener passed in is never called from
        // here.
        if (!isPrivateMode) {
            SessionManager.getInstance().refreshOauth(listener);
            }
    }

    public void cancelDownload() {
        SessionManager.getInstance().cancelDownload();
    }

    public void checkIfAppliedRoom(String roomUid, ZghlStateListener listener) {
        // The applied-room check is done as a community search keyed by the room uid, with the
        // result delivered to the listener.
        SessionManager.getInstance().searchCommunity(roomUid, listener);
    }

    public void checkOauth(String phone, ZghlStateListener listener) {
        SessionManager.getInstance().checkOauth(phone, listener);
    }


    public void checkUpdate(ZghlStateListener listener) {
        SessionManager.getInstance().checkUpdate(listener);
    }

    //清所有数据
    public void clearAllData() {
        SessionManager.getInstance().clearAll();
    }

    public void deleteFace(String uid, ZghlStateListener listener) {
        SessionManager.getInstance().deleteFace(uid, listener);
    }

    public void deleteNotice(String uid, ZghlStateListener listener) {
        SessionManager.getInstance().deleteNotice(uid, listener);
    }

    public void deleteOauth(String uid, ZghlStateListener listener) {
        SessionManager.getInstance().deleteOauth(uid, listener);
    }

    public void deleteRoom(String uid, ZghlStateListener listener) {
        SessionManager.getInstance().deleteRoom(uid, listener);
    }

    public void deleteUnit(String uid, ZghlStateListener listener) {
        SessionManager.getInstance().deleteUnit(uid, listener);
    }

    //下载文件
    public void downloadFile(String url, String filePath, String fileName, ZghlFileListener listener) {
        SessionManager.getInstance().downloadFile(url, filePath, fileName, listener);
    }

    //编辑普通钥匙名称
    public void editNomalKey(String normal, ZghlStateListener listener) {
        // Forwards to the session's editNormalKey; the public method keeps the spelling
        // editNomalKey.
        SessionManager.getInstance().editNormalKey(normal, listener);
    }

    public void editOauth(String uid, Map<String, String> map, ZghlStateListener listener) {
        SessionManager.getInstance().editOauth(uid, map, listener);
    }

    public void editUnit(String uid, Map<String, String> map, ZghlStateListener listener) {
        SessionManager.getInstance().editUnit(uid, map, listener);
    }

    public void feedBack(String content, List<String> fileNames, ZghlStateListener listener) {
        SessionManager.getInstance().submitFeedback(content, fileNames, listener);
    }

    public void freshMainData(final ZghlStateListener listener) {
        SessionManager.getInstance().refreshMainData(listener);
    }

    /**
     * 首页广告
     * @param listener
     */
    public void getAD(ZghlStateListener listener) {
        //通过包名判断展示哪个广告
        if (TextUtils.equals("gxymj", ZghlUtil.getPackage())) {
            // A package name equal to "gxymj" always gets the default-room ad, whatever the mode.
            // TextUtils.equals is null-safe, so a null package name simply falls through to the
            // mode check.
            SessionManager.getInstance().fetchDefRoomAd(listener); //获取默认房间广告
        } else {
            // Outside that package, the mode flag chooses: LAN mode fetches the building ad, and
            // public mode fetches the app ad.
            if (isPrivateMode) //局域网广告
            {
                SessionManager.getInstance().fetchBuildingAd(listener);
            } else  //公网广告
            {
                SessionManager.getInstance().fetchAppAd(listener);
            }
        }
    }

    public String getAPPToken() {
        // The app token returned here is the session's login authorization header string.
        return SessionManager.getInstance().getLoginAuthHeader();
    }


    public void getAllKeys(ZghlStateListener listener) {
        SessionManager.getInstance().fetchAllKeys(listener);
    }

    /**
     * 手机全部配置
     */
    public String getAppConfig() {
        return SessionManager.getInstance().getAppConfigJson();
    }

    public void getBuildings(String areaId, ZghlStateListener listener) {
        SessionManager.getInstance().fetchBuildings(areaId, listener);
    }

    public CallUpInfo getCallUpInfo() {
        return SessionManager.getInstance().getCallUpInfo();
    }

    public void getCommunity(ZghlStateListener listener) {
        SessionManager.getInstance().fetchCommunities(listener);
    }

    public void getCommunityWithCity(String regionId, ZghlStateListener listener) {
        SessionManager.getInstance().fetchCommunitiesByRegion(regionId, listener);
    }

    public String getCoplock() {
        return SessionManager.getInstance().getCoplockJson();
    }

    public void getCountryCode(ZghlStateListener listener) {
        SessionManager.getInstance().fetchCountryCodes(listener);
    }

    /**
     * 获取钥匙个数
     * @return
     */
    public int getCouponCount() {
        return SessionManager.getInstance().getCouponCount();
    }

    /**
     * 获取默认项目id
     */
    public int getDefProject_ID() {
        return SessionManager.getInstance().getDefProjectId();
    }

    /**
     * 获取默认项目 uid
     */
    public String getDefProject_UID() {
        return SessionManager.getInstance().getDefProjectUid();
    }

    /**
     * 获取勿扰状态
     * @return
     */
    public String getDefRoomAlarmState() {
        return SessionManager.getInstance().getDefRoomDnd();
    }

    /**
     * 获取默认房间的 buildingUid
     */
    public String getDefRoomBuildingUID() {
        return SessionManager.getInstance().getDefRoomBuildingUid();
    }

    /**
     * 获取默认房间详情名字
     * @return
     */
    public String getDefRoomDetailName() {
        return SessionManager.getInstance().getDefRoomName();
    }

    /**
     * 获取默认房间信息
     * @return 默认房间信息
     */
    public String getDefRoomInfo() {
        return SessionManager.getInstance().getDefRoom();
    }

    /**
     * 默认房间号
     * @return 默认房间号
     */
    public String getDefRoomNumber() {
       return SessionManager.getInstance().getDefRoomNumber();
    }

    /**
     * 默认房间项目ID
     * @return 默认房间项目ID
     */
    public int getDefRoomProjectID() {
        // Reads getProjectIdInt, a different session getter from the getDefProjectId used by
        // getDefProject_ID.
        return SessionManager.getInstance().getProjectIdInt();
    }

    /**
     * 获取默认房间的项目名字
     * @return 默认房间的项目名字
     */
    public String getDefRoomProjectName() {
       return SessionManager.getInstance().getDefProjectName();
    }

    /**
     * 获取默认房间projectUID
     * @return
     */
    public String getDefRoomProjectUID() {
        // Reads getProjectUid, which is not the getDefProjectUid call used by getDefProject_UID.
        return SessionManager.getInstance().getProjectUid();
    }

    public long getDefRoomTuyaHomeID() {
        return SessionManager.getInstance().getDefRoomTuyaHomeId();
    }

    public String getDefRoomUid() {
       return SessionManager.getInstance().getDefRoomUid();
    }

    /**
     * 获取默认房间id
     * @return 获取默认房间id
     */
    public String getDefRoomid() {
        return SessionManager.getInstance().getDefRoomId();
    }

    public void getDialogAD(ZghlStateListener listener) {
        // Same mode split as getAD, without the package check: LAN mode fetches the home ad, and
        // public mode fetches the popup ad.
        if (isPrivateMode) {
            SessionManager.getInstance().fetchHomeAd(listener);
        } else {
            SessionManager.getInstance().fetchPopupAd(listener);
        }
    }

    /**
     * 获取门禁开门密码
     * @return 门禁开门密码
     */
    public String getDoorPassword() {
        // The door password is the session's phone signature value.
        return SessionManager.getInstance().getPhoneSignature();
    }

    public String getDoorPasswordEndDate() {
        // The expiry shown for the door password is the session's month-end time.
        return SessionManager.getInstance().getMonthEndTime();
    }

    public FaceConfig getFaceConfig() {
        return SessionManager.getInstance().getFaceConfig();
    }


    public void getFaceInfo(ZghlStateListener listener) {
        SessionManager.getInstance().fetchFaceInfo(listener);
    }

    /**
     * 获取人脸个数
     * @return 人脸个数
     */
    public int getFaceNum() {
        return SessionManager.getInstance().getFaceNum();
    }

    /**
     * 获取七牛云的token
     * @param listener
     */
    public void getFaceQiNiuToken(ZghlStateListener listener) {
        SessionManager.getInstance().fetchFaceQiniuToken(listener);
    }


    public String getKeyWithLocks() {
        // Makes the same session call as getKeys, so both methods return the same normal-key lock
        // string.
        return SessionManager.getInstance().getKeyNormalLock();
    }

    public String getKeys() {
        // Identical in result to getKeyWithLocks.
        return SessionManager.getInstance().getKeyNormalLock();
    }

    /**
     * 获取本地保存的手机号码
     * @return
     */
    public String getLocalPhone() {
        return SessionManager.getInstance().getLocalPhone();
    }

    /**
     * 获取锁的个数
     * @return
     */
    public int getLock() {
        return SessionManager.getInstance().getLockCount();
    }

    /**
     * 获取登录验证码
     * @param phone 电话号码
     * @param countryCode 国家码
     * @param listener
     */
    public void getLoginCode(String phone, String countryCode, final ZghlStateListener listener) {
        SessionManager.getInstance().getLoginCode(phone, countryCode, listener);
    }

    /**
     * 获取MQTT连接包
     */
    public MqttInfo getMqttInfo() {
        return SessionManager.getInstance().getMqttInfo();
    }

    /**
     * 获取MQTT监听器
     * @return 监听器
     */
    public ZghlMqttListener getMqttListener() {
        return SessionManager.getInstance().getMqttListener();
    }

    /**
     * 获取Mqtt 订阅的消息集合
     * @return 集合
     */
    public List<String> getMqttTopics() {
        return SessionManager.getInstance().getMqttTopics();
    }

    /**
     * 获取已有房间列表
     */
    public void getMyRooms(ZghlStateListener listener) {
        SessionManager.getInstance().fetchRooms(listener);
    }


    public void getNoticeList(int page, ZghlStateListener listener) {
        SessionManager.getInstance().fetchNoticeList(page, listener);
    }

    public void getNoticeUnRead(int size, ZghlStateListener listener) {
        SessionManager.getInstance().fetchUnreadNotices(size, listener);
    }

    public void getOpenDoorRecord(int page, int size, String month, ZghlStateListener listener) {
        SessionManager.getInstance().fetchOpenDoorRecord(page, size, month, listener);
    }

    //获取私有云token
    public void getPrivateToken(String url, Map<String, String> map, ZghlStateListener listener) {
        SessionManager.getInstance().getPrivateToken(url, map, listener);
    }
    // 获取私有云token列表
    public void getPrivateTokenList(String url, Map<String, String> map, ZghlStateListener listener) {
        SessionManager.getInstance().getPrivateTokenList(url, map, listener);
    }

    /**
     * 获取项目uid
     * @return 项目uid
     */
    public String getProjectUIDs() {
        // Project uids come from the session's fresh-data value as one string, not as a list.
        return SessionManager.getInstance().getFreshDataProjectUids();
    }

    //获取七牛的token
    public void getQiNiuToken(int size, ZghlStateListener listener) {
        SessionManager.getInstance().getQiniuToken(size, listener);
    }

    /**
     * 获取房间列表
     * @param buildingId
     * @param listener
     */
    public void getRooms(String buildingId, ZghlStateListener listener) {
        SessionManager.getInstance().fetchRoomsByBuilding(buildingId, listener);
    }

    /**
     * 获取扫描后的信息
     * @param result 扫描出来的信息
     * @return 完成后的信息
     */
    public String getScanOpenMsg(String result, ZghlStateListener listener) {
        // Returns handleQrResult's string directly, and also passes the listener through to it.
        return SessionManager.getInstance().handleQrResult(result, listener);
    }

    /**
     * 获取SIP信息
     * @return SIP信息
     */
    public SipInfo getSipInfo() {
        return SessionManager.getInstance().getSipInfo();
    }


    public void getSms_Code(String phone, String inputCaptcha, String captchaToken, final ZghlStateListener listener) {
        SessionManager.getInstance().requestSmsCode(phone, inputCaptcha, captchaToken, listener);
    }

    // 获取临时密码
    public void getTempPassword(ZghlStateListener listener) {
        SessionManager.getInstance().fetchTempPassword(listener);
    }

    public void getThirdService(ZghlStateListener listener) {
        SessionManager.getInstance().fetchThirdServices(listener);
    }

    /**
     * 从本地获取转接号码
     * @return 转接号码
     */
    public String getTransferPhone() {
        return SessionManager.getInstance().getTransferPhone();
    }

    public void getUnits(ZghlStateListener listener) {
        // Units are fetched through the session's homepad request.
        SessionManager.getInstance().fetchHomepad(listener);
    }

    /**
     * 获取公告详情接口地址: the base URL followed by "/notice_detail".
     * @return 公告详情接口地址
     */
    public String getUrlNoticeDetail() {
        return SessionManager.getInstance().getNoticeDetailUrl();
    }

    /**
     * 获取授权房间列表
     * @param listener
     */
    public void getUrlOauthroomList(ZghlStateListener listener) {
        SessionManager.getInstance().fetchOauthRoomList(listener);
    }

    /**
     * 获取用户注册时间
     * @return 用户注册时间
     */
    public String getUserCreatedAt() {
        return SessionManager.getInstance().getCreatedAt();
    }

    /**
     * 获取Uid
     * @return 获取Uid
     */
    public String getUserID() {
       return SessionManager.getInstance().getUid();
    }


    /**
     * 获取用户昵称
     * @return
     */
    public String getUserNickName() {
        return SessionManager.getInstance().getDisplayName();
    }


    public String getUserPhone() {
        return SessionManager.getInstance().getUserPhone();
    }

    /**
     * 是否有默认房间
     * @return true or false
     */
    public boolean hasDefRoom() {
        return SessionManager.getInstance().hasDefRoom();
    }

    public boolean hasFace() {
        return SessionManager.getInstance().hasFace();
    }

    public boolean isRoomOwenr() {
        return SessionManager.getInstance().isOwner();
    }

    public boolean isShowAuthManager() {
        return SessionManager.getInstance().isAppAccredited();
    }


    public void login(String phone, final ZghlStateListener listener) {
        // Phone-only login goes through ensureAuthAndLogin. The overload that also takes a code
        // calls loginWithCode instead.
        SessionManager.getInstance().ensureAuthAndLogin(phone, listener);

    }

    public void logout() {
        // Logout calls clearCache, whereas clearAllData calls clearAll; the two are separate
        // session operations.
        SessionManager.getInstance().clearCache();
    }


    public void okGoDelete(Map<String, String> map, String url, ZghlStateListener listener) {
        // Raw request helpers: the caller supplies the full URL and parameter map, and the HTTP
        // verb is chosen by which of these four methods is called.
        SessionManager.getInstance().deleteUrl(map, url, listener);
    }


    public void okGoGET(Map<String, String> map, String url, ZghlStateListener listener) {
        SessionManager.getInstance().getUrl(map, url, listener);
    }

    public void okGoPOST(Map<String, String> map, String url, ZghlStateListener listener) {
        SessionManager.getInstance().postUrl(map, url, listener);
    }


    public void okGoPUT(Map<String, String> map, String url, ZghlStateListener listener) {
        SessionManager.getInstance().putUrl(map, url, listener);
    }

    /**
     * 开门
     * @param guid
     */
    public void openDoor(String guid) {
        // Passes a null listener to the two-argument openDoor overload.
        openDoor(guid, null);
    }

    /**
     * 更新硬件钥匙数量
     * @param count
     */
    public void putCouponCount(int count) {
        // Stores the given hardware key count in the session, where getCouponCount reads it.
        SessionManager.getInstance().saveCouponCount(count);
    }

    public void registerMyFace(String imgId, ZghlStateListener listener) {
        SessionManager.getInstance().registerFace(imgId, listener);
    }

    public void registerMyFamilyFace(String uid, String imgId, ZghlStateListener listener) {
        SessionManager.getInstance().registerFamilyFace(uid, imgId, listener);
    }

    public void remewalKeys(String projectId, String buildId, String roomId, String idType, String remark, final ZghlStateListener listener) {
        // Requests keys through applyKeysForSelf, using project, building and room ids plus type
        // and remark. No ID card number, name or files are passed, unlike applyKeys.
        SessionManager.getInstance().applyKeysForSelf(projectId, buildId, roomId, idType, remark, listener);
    }

    /**
     * 保存呼叫信息
     * @param mqFromPY 呼叫信息
     */
    public void saveCallUpInfo(MQFromPY mqFromPY) {
        SessionManager.getInstance().saveCallUpInfo(mqFromPY);
    }

    public void saveCallUpInfoFromPush(String pushStr) {
        // Hands the raw push string to the session's push handler, unlike saveCallUpInfo, which
        // takes an already parsed MQFromPY.
        SessionManager.getInstance().handlePush(pushStr);
    }

    //-----------搜索工程
    public void searchCommunity(String keyword, int page, ZghlStateListener listener) {
        SessionManager.getInstance().searchCommunityByName(keyword, page, listener);
    }

    //发送免费短信
    public void sendFreeSMS(String phoneNumber, ZghlStateListener listener) {
        SessionManager.getInstance().sendFreeSms(phoneNumber, listener);
    }

    /**
     * 更新默认房间
     * @param uid
     * @param listener 成功后的监听
     */
    public void setDefRoom(String uid, ZghlStateListener listener) {
        SessionManager.getInstance().setDefRoom(uid, listener);
    }

    /**
     * 更新本地默认房间的Tuya_Home_ID
     * @param roomId
     */
    public void setDefRoomTuyaHomeID(long roomId) {
        // Log.e writes on every call at error level, whatever the debug flag, before the ID is
        // saved.
        Log.e("TuyaSmartUtil", "setDefRoomTuyaHomeID " + roomId);
        SessionManager.getInstance().saveTuyaHomeId(roomId);
    }

    /**
     * 更新本地默认房间ID
     * @param roomId 默认房间ID
     */
    public void setDefRoomid(String roomId) {
        SessionManager.getInstance().saveDefRoomId(roomId);
    }

    /**
     * 设置Mqtt 监听器
     * @param listener 回调
     */
    public void setMqttListener(ZghlMqttListener listener) {
       SessionManager.getInstance().setMqttListener(listener);
    }

    public void setRoomAlarm(String json, ZghlStateListener listener) {
        SessionManager.getInstance().setRoomDnd(json, listener);
    }

    public void upDateTransferPhone(String phone, ZghlStateListener listener) {
        // The overload without a room uid updates the default room's transfer phone.
        SessionManager.getInstance().updateDefRoomTransferPhone(phone, listener);
    }

    public void uploadFile2Private(String url, Map<String, String> map, File file, ZghlStateListener listener) {
        SessionManager.getInstance().uploadPrivateFile(url, map, file, listener);
    }


    public void getOpenDoorRecord(String roomUid,int page, int size, String month, ZghlStateListener listener) {
        // Room-scoped overload: roomUid is passed to fetchOpenDoorRecordForRoom along with the
        // same paging and month arguments.
        SessionManager.getInstance().fetchOpenDoorRecordForRoom(roomUid,page, size, month, listener);
    }

    public void getTempPassword(String roomUid, ZghlStateListener listener) {
        // Room-scoped overload: fetches the temporary password for roomUid through
        // fetchTempPasswordForRoom.
        SessionManager.getInstance().fetchTempPasswordForRoom(roomUid,listener);
    }

    public void login(String phone, String code, final ZghlStateListener listener) {
        SessionManager.getInstance().loginWithCode(phone, code, listener);
    }

    public void openDoor(String guid, ZghlStateListener listener) {
        SessionManager.getInstance().openDoor(guid, listener);
    }

    //发送免费短信
    public void sendFreeSMS(String roomUid, String phoneNumber, ZghlStateListener listener) {
        // Room-scoped overload: sends through sendFreeSmsToRoom with roomUid ahead of the phone
        // number.
        SessionManager.getInstance().sendFreeSmsToRoom(roomUid, phoneNumber, listener);
    }

    public void upDateTransferPhone(String roomUid, String phone, ZghlStateListener listener) {
        // Room-scoped overload: calls updateTransferPhone with an explicit roomUid, instead of the
        // default-room variant.
        SessionManager.getInstance().updateTransferPhone(roomUid, phone, listener);

    }

    public static void init(Context context, String appId, String appSecret, boolean isTestMode, ZghlStateListener listener) {
        // Cleared first, so a previous initPrivate no longer routes ad and auto-authorization
        // calls to the LAN branches.
        isPrivateMode = false;
        //初始化utils的方法
        initUtils(context.getApplicationContext());
        // isTestMode selects test or production authorization, and both branches receive the same
        // appId, appSecret and listener.
        if (isTestMode) {
            //测试授权
            SessionManager.getInstance().initOauthTest(appId, appSecret, listener);
        } else {
            //正式授权
            SessionManager.getInstance().initOauthProd(appId, appSecret, listener);
        }
    }

    /**
     * 初始化 测试/正式---授权（公网）
     * @param context 上下文
     * @param appId   ID
     * @param appSecret 密钥
     * @param testUrl url 变化
     * @param listener 回调
     */
    public static void init(Context context, final String appId, String appSecret, String testUrl, ZghlStateListener listener) {
        // Public mode again. Unlike the other public init, this one clears no stored authorization
        // data; it only resets the flag and starts the utilities.
        isPrivateMode = false;
        initUtils(context.getApplicationContext());//初始化工具类
        // Calls requestOauth directly with the caller's testUrl and a literal true flag, skipping
        // the initOauthTest and initOauthProd choice made by the boolean overload.
        SessionManager.getInstance().requestOauth(appId, appSecret, testUrl, true, listener);
    }
}
