/*
 * Polls a remote tracker API for a device's health and position readings and republishes them on
 * EventBus as EventBusBean events. onCreate calls login, which signs a timestamp with appSecret,
 * stores the returned token in the static accessToken and then calls fetchHealthData. A one-thread
 * scheduler then wakes every 150 s, logging in again once tokenTime is over an hour old and
 * fetching otherwise. fetchHealthData sends six requests over the last 30 minutes, spaced 5 s
 * apart, and getLocationInfo chains a location query to a geofence query. Data requests need the
 * accessToken from a successful login.
 */
package com.fenlanor.openui.ui.health;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.qiniu.android.utils.Json;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.HttpResult;
import com.fenlanor.openui.utils.HashUtils;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MiwitrackerService extends Service {
    /**
     * Set only by getInstance, which creates the object with a plain constructor call; an instance
     * the system starts for this service is a separate object.
     */
    private static MiwitrackerService instance;

    public static boolean connected = false;
    /**
     * Read only by login: appSecret goes into the hash, and appId goes into both the hash and the
     * AppId field.
     */
    public static String appSecret = "YOUR_APP_SECRET";
    public static String appId = "YOUR_APP_ID";
    /**
     * Null until login's callback stores a token. Each data request sends it both as the
     * AccessToken body field and as the Authorization header, and login replaces it roughly once
     * an hour.
     */
    public static String accessToken;
    /**
     * Device used by fetchHealthData; getLocationInfo's own imei parameter shadows this field for
     * both of its requests.
     */
    public static String imei = "YOUR_DEVICE_IMEI";
    private static String TAG = "MiwitrackerService";

    private boolean started = false;
    /**
     * Milliseconds since the epoch, set when login starts rather than when a token arrives. It is
     * both the signed Timestamp and the age that the scheduler compares against one hour.
     */
    private long tokenTime = 0L;

    /**
     * The no-argument constructor binds to the looper of the thread that builds the service.
     * fetchHealthData's delayed requests are dispatched there even when fetchHealthData runs on
     * the scheduler thread.
     */
    private Handler handler = new Handler();
    /**
     * One worker thread, so scheduled runs never overlap; onDestroy shuts it down.
     */
    private ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(1);

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static final synchronized MiwitrackerService getInstance() {
        if (instance == null) {
            instance = new MiwitrackerService();
        }
        return instance;
    }


    /**
     * Posts a location query for the given device, then posts a geofence query inside its success
     * callback, so the second request goes out only after the first returns successfully. A
     * response.code() of 1001 posts event 60012 with the response message. Otherwise the Result
     * object is split into events 60007 ("Lat-Lng", e.g. "22.5-113.9"), 60010 ("PosType -
     * GpsTime"), 60011 (Battery) and 60006 (Model). Geofence results are only logged.
     */
    public void getLocationInfo(String imei){
        Map<String,String> params = new HashMap<>();
        params.put("AccessToken", accessToken);
        params.put("Imei", imei);
        params.put("MapType", "Baidu");
        PostRequest postRequest = OkGo.post("https://openapi.miwitracker.com/api/location/get_location_info");
        postRequest.upJson(Json.encodeMap(params));
        postRequest.headers("Content-Type", "application/json; charset=utf-8");
        postRequest.headers("Authorization", accessToken);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.d(TAG,"getdata code: " + response.code());
                LogUtil.d(TAG,"getdata body: " + response.body());
                JSONObject obj = JSON.parseObject(response.body());
                if(response.code() == 1001){
                    EventBus.getDefault().post(new EventBusBean<>(0, 60012, response.message()));
                }else{
                    // A body with no Result posts no events, but the geofence request below still
                    // goes out.
                    if(obj.getString("Result")!=null){
                        JSONObject dataObjs = JSON.parseObject(obj.getString("Result"));
                        LogUtil.d(TAG,"getdata Lat: " + dataObjs.getString("Lat")
                                + " Lng: " + dataObjs.getString("Lng")
                                + " PosType: " + dataObjs.getString("PosType")
                                + " Model: " + dataObjs.getString("Model")
                                + " GpsTime: " + dataObjs.getString("GpsTime")
                                + " SIM: " + dataObjs.getString("SIM")
                                + " Status: " + dataObjs.getString("Status")
                                + " Battery: " + dataObjs.getString("Battery"));
                        EventBus.getDefault().post(new EventBusBean<>(0, 60007, dataObjs.getString("Lat") + "-" + dataObjs.getString("Lng")));
                        EventBus.getDefault().post(new EventBusBean<>(0, 60010, dataObjs.getString("PosType") + " - " + dataObjs.getString("GpsTime")));
                        EventBus.getDefault().post(new EventBusBean<>(0, 60011, dataObjs.getString("Battery")));
                        EventBus.getDefault().post(new EventBusBean<>(0, 60006, dataObjs.getString("Model")));
                    }
                }
                // Reached from either branch above. accessToken is read again here, after the
                // first request has returned.
                Map<String,String> params2 = new HashMap<>();
                params2.put("AccessToken", accessToken);
                params2.put("Imei", imei);
                params2.put("MapType", "Baidu");
                PostRequest postRequest = OkGo.post("https://openapi.miwitracker.com/api/geofence/get_geofence_list");
                postRequest.upJson(Json.encodeMap(params2));
                postRequest.headers("Content-Type", "application/json; charset=utf-8");
                postRequest.headers("Authorization", accessToken);
                postRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.d(TAG,"getdata code: " + response.code());
                        LogUtil.d(TAG,"getdata body: " + response.body());
                        JSONObject obj = JSON.parseObject(response.body());
                        if(response.code() == 1001){
                            EventBus.getDefault().post(new EventBusBean<>(0, 60012, response.message()));
                        }else{
                            if(obj.getString("Result")!=null){
                                JSONArray dataObjs = JSON.parseArray(obj.getString("Result"));
                                // Only the first geofence in the list is logged. An empty or
                                // missing list logs nothing, and nothing is posted to EventBus in
                                // either case.
                                if(dataObjs != null && dataObjs.size() > 0) {
                                    JSONObject dataObj = dataObjs.getJSONObject(0);
                                    LogUtil.d(TAG,"getdata Lat: " + dataObj.getString("Lat")
                                            + " Lng: " + dataObj.getString("Lng")
                                            + " Name: " + dataObj.getString("Name")
                                            + " GeofenceId: " + dataObj.getString("GeofenceId")
                                            + " AlarmType: " + dataObj.getString("AlarmType")
                                            + " CreateTime: " + dataObj.getString("CreateTime")
                                            + " Status: " + dataObj.getString("Status")
                                            + " Radius: " + dataObj.getString("Radius"));
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs API 26 for java.time. The window is the last 30 minutes in UTC, formatted without a
     * zone suffix: a call at 10:15:00 UTC gives BeginTime 09:45:00 and EndTime 10:15:00, and just
     * after midnight BeginTime falls on the previous day. Each handler that finds data posts one
     * EventBusBean; a request that fails or returns no data posts nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void fetchHealthData() {
        // 获取当前 UTC 时间
        ZonedDateTime utcNow = ZonedDateTime.now(ZoneId.of("UTC"));
        // 定义 BeginTime 为当前时间减去 30 分钟
        ZonedDateTime beginTimeZoned = utcNow.minus(Duration.ofMinutes(30));
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        // 格式化为字符串
        String beginTime = beginTimeZoned.format(formatter);
        String endTime = utcNow.format(formatter);

        HttpResult result = new HttpResult();
        result.setCode(101);
        // One map serves all six requests. The runnables capture it, so the delayed requests reuse
        // this time window and the AccessToken value read now, while their Authorization header
        // reads accessToken when they run, up to 25 s later.
        Map<String,String> params = new HashMap<>();
        params.put("AccessToken", accessToken);
        params.put("Imei", imei);
        params.put("BeginTime", beginTime);
        params.put("EndTime", endTime);
        params.put("MapType", "Baidu");
        // Catches only exceptions thrown while building and dispatching the requests; the
        // callbacks run later, outside this block.
        try {
            //step
            PostRequest postRequest = OkGo.post("https://openapi.miwitracker.com/api/steps/get_steps_bytime");
            postRequest.upJson(Json.encodeMap(params));
            postRequest.headers("Content-Type", "application/json; charset=utf-8");
            postRequest.headers("Authorization", accessToken);
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    LogUtil.d(TAG,"getdata code: " + response.code());
                    LogUtil.d(TAG,"getdata body: " + response.body());
                    JSONObject obj = JSON.parseObject(response.body());
                    // Result is read as a single object here. Event 60001 carries
                    // "Steps/Distance", e.g. "1200/0.8", and is skipped when Steps is missing or
                    // "0".
                    if(obj.getString("Result")!=null){
                        JSONObject dataObjs = JSON.parseObject(obj.getString("Result"));
                        if(dataObjs.getString("Steps")!=null && !dataObjs.getString("Steps").equals("0")){
                            LogUtil.d(TAG,"getdata Steps: " + dataObjs.getString("Steps")
                                    + " Distance: " + dataObjs.getString("Distance")
                                    + " Calorie: " + dataObjs.getString("Calorie"));
                            EventBus.getDefault().post(new EventBusBean<>(0, 60001, dataObjs.getString("Steps") + "/" + dataObjs.getString("Distance")));
                        }
                    }
                }
            });
            //temperature
            handler.postDelayed(new Runnable() {
                // This block runs 5 s after the call and the later blocks at 10, 15, 20 and 25 s,
                // so the requests leave one every 5 s on the handler's looper. The steps request
                // above leaves at once from the calling thread.
                @Override
                public void run() {
                    PostRequest postRequest = OkGo.post("https://openapi.miwitracker.com/api/temperature/get_temperature_bytime");
                    postRequest.upJson(Json.encodeMap(params));
                    postRequest.headers("Content-Type", "application/json; charset=utf-8");
                    postRequest.headers("Authorization", accessToken);
                    postRequest.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.d(TAG,"getdata code: " + response.code());
                            LogUtil.d(TAG,"getdata body: " + response.body());
                            JSONObject obj = JSON.parseObject(response.body());
                            // Unlike the steps request, Result here is an array; only its first
                            // element is used, giving event 60002 with Temperature.
                            if(obj.getJSONArray("Result")!=null){
                                JSONArray dataObjs = JSON.parseArray(obj.getString("Result"));
                                if(dataObjs != null && dataObjs.size() > 0) {
                                    JSONObject dataObj = dataObjs.getJSONObject(0);
                                    LogUtil.d(TAG,"getdata Temperature: " + dataObj.getString("Temperature")
                                            + " TemperatureTime: " + dataObj.getString("TemperatureTime"));
                                    EventBus.getDefault().post(new EventBusBean<>(0, 60002, dataObj.getString("Temperature")));
                                }
                            }
                        }
                    });
                }
            }, 5 * 1000);

            //bloodoxygen
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PostRequest postRequest = OkGo.post("https://openapi.miwitracker.com/api/bloodoxygen/get_bloodoxygen_bytime");
                    postRequest.upJson(Json.encodeMap(params));
                    postRequest.headers("Content-Type", "application/json; charset=utf-8");
                    postRequest.headers("Authorization", accessToken);
                    postRequest.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.d(TAG,"getdata code: " + response.code());
                            LogUtil.d(TAG,"getdata body: " + response.body());
                            JSONObject obj = JSON.parseObject(response.body());
                            // Only the first array element is used; event 60003 carries its
                            // BloodOxygen.
                            if(obj.getJSONArray("Result")!=null){
                                JSONArray dataObjs = JSON.parseArray(obj.getString("Result"));
                                if(dataObjs != null && dataObjs.size() > 0) {
                                    JSONObject dataObj = dataObjs.getJSONObject(0);
                                    LogUtil.d(TAG,"getdata BloodOxygen: " + dataObj.getString("BloodOxygen")
                                            + " BloodOxygenTime: " + dataObj.getString("BloodOxygenTime") );
                                    EventBus.getDefault().post(new EventBusBean<>(0, 60003, dataObj.getString("BloodOxygen")));
                                }
                            }
                        }
                    });
                }
            }, 10 * 1000);

            //bloodpressure
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PostRequest postRequest = OkGo.post("https://openapi.miwitracker.com/api/bloodpressure/get_bloodpressure_bytime");
                    postRequest.upJson(Json.encodeMap(params));
                    postRequest.headers("Content-Type", "application/json; charset=utf-8");
                    postRequest.headers("Authorization", accessToken);
                    postRequest.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.d(TAG,"getdata code: " + response.code());
                            LogUtil.d(TAG,"getdata body: " + response.body());
                            JSONObject obj = JSON.parseObject(response.body());
                            // Event 60004 joins the first reading as "Systolic/Diastolic", e.g.
                            // "120/80".
                            if(obj.getJSONArray("Result")!=null){
                                JSONArray dataObjs = JSON.parseArray(obj.getString("Result"));
                                if(dataObjs != null && dataObjs.size() > 0) {
                                    JSONObject dataObj = dataObjs.getJSONObject(0);
                                    LogUtil.d(TAG,"getdata Systolic: " + dataObj.getString("Systolic")
                                            + " Diastolic: " + dataObj.getString("Diastolic")
                                            + " BpTime: " + dataObj.getString("BpTime") );
                                    EventBus.getDefault().post(new EventBusBean<>(0, 60004, dataObj.getString("Systolic") + "/" + dataObj.getString("Diastolic")));
                                }
                            }
                        }
                    });
                }
            }, 15 * 1000);

            //heartrate
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PostRequest postRequest = OkGo.post("https://openapi.miwitracker.com/api/heartrate/get_heartrate_bytime");
                    postRequest.upJson(Json.encodeMap(params));
                    postRequest.headers("Content-Type", "application/json; charset=utf-8");
                    postRequest.headers("Authorization", accessToken);
                    postRequest.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.d(TAG,"getdata code: " + response.code());
                            LogUtil.d(TAG,"getdata body: " + response.body());
                            JSONObject obj = JSON.parseObject(response.body());
                            // Event 60005 carries HeartRate from the first element.
                            if(obj.getJSONArray("Result")!=null){
                                JSONArray dataObjs = JSON.parseArray(obj.getString("Result"));
                                if(dataObjs != null && dataObjs.size() > 0) {
                                    JSONObject dataObj = dataObjs.getJSONObject(0);
                                    LogUtil.d(TAG,"getdata HeartRate: " + dataObj.getString("HeartRate")
                                            + " HrTime: " + dataObj.getString("HrTime") );
                                    EventBus.getDefault().post(new EventBusBean<>(0, 60005, dataObj.getString("HeartRate")));
                                }
                            }
                        }
                    });
                }
            }, 20 * 1000);

            // track
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PostRequest postRequest = OkGo.post("https://openapi.miwitracker.com/api/track/get_track_info");
                    postRequest.upJson(Json.encodeMap(params));
                    postRequest.headers("Content-Type", "application/json; charset=utf-8");
                    postRequest.headers("Authorization", accessToken);
                    postRequest.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.d(TAG,"getdata code: " + response.code());
                            LogUtil.d(TAG,"getdata body: " + response.body());
                            JSONObject obj = JSON.parseObject(response.body());
                            // Only the first track point is used; it yields event 60009
                            // ("Speed/Direction") and possibly event 60007.
                            if(obj.getJSONArray("Result")!=null){
                                JSONArray dataObjs = JSON.parseArray(obj.getString("Result"));
                                if(dataObjs != null && dataObjs.size() > 0) {
                                    JSONObject dataObj = dataObjs.getJSONObject(0);
                                    LogUtil.d(TAG,"getdata Lat: " + dataObj.getString("Lat")
                                            + " Lng: " + dataObj.getString("Lng")
                                            + " GpsTime: " + dataObj.getString("GpsTime")
                                            + " PosType: " + dataObj.getString("PosType")
                                            + " Speed: " + dataObj.getString("Speed")
                                            + " Direction: " + dataObj.getString("Direction")
                                            );
                                    // Both coordinates must have at least six characters before
                                    // each is cut to its first six, so "22.543210" becomes
                                    // "22.543". This 60007 payload uses "/" as separator, while
                                    // getLocationInfo posts the same code with "-".
                                    if(dataObj.getString("Lat").length()>=6 && dataObj.getString("Lng").length()>=6){
                                        EventBus.getDefault().post(new EventBusBean<>(0, 60007, dataObj.getString("Lat").substring(0,6) + "/" + dataObj.getString("Lng").substring(0,6)));
                                    }
                                    EventBus.getDefault().post(new EventBusBean<>(0, 60009, dataObj.getString("Speed") + "/" + dataObj.getString("Direction")));
                                }
                            }
                        }
                    });
                }
            }, 25 * 1000);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Password is the lowercase of HashUtils.hash over appSecret + appId + tokenTime joined as one
     * string, and the same millisecond value is sent as the Timestamp text; with tokenTime 1000,
     * the hashed input ends in "1000" and Timestamp is "1000". A response carrying an AccessToken
     * stores it and starts a fetch at once. A missing Result or token leaves accessToken as it
     * was.
     */
    public void login(){
        tokenTime = System.currentTimeMillis();
        String hash = HashUtils.hash( appSecret + appId + tokenTime);
        Map<String,String> params = new HashMap<>();
        params.put("Password", hash.toLowerCase());
        params.put("AppId", appId);
        params.put("Timestamp", tokenTime + "");
        try {
            PostRequest postRequest = OkGo.post("https://openapi.miwitracker.com/api/token/get_token");
            postRequest.upJson(Json.encodeMap(params));
            postRequest.headers("Content-Type", "application/json; charset=utf-8");

            postRequest.execute(new StringCallback() {
                // Required because this callback calls fetchHealthData.
                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public void onSuccess(Response<String> response) {
                    LogUtil.d(TAG,"login code: " + response.code());
                    JSONObject obj = JSON.parseObject(response.body());
                    if(obj.getString("Result")!=null){
                        JSONObject dataObjs = JSON.parseObject(obj.getString("Result"));
                        if(dataObjs.getString("AccessToken")!=null){
                            LogUtil.d(TAG,"token received");
                            accessToken = dataObjs.getString("AccessToken");

                            //获取健康信息
                            fetchHealthData();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * login runs at once. The scheduled task first runs 150000 ms later and then 150000 ms after
     * each run ends. A run that finds tokenTime more than 3600000 ms old logs in again, and login
     * fetches by itself, so no run both logs in and fetches.
     */
    @Override
    public void onCreate() {
        login();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void run() {
                // Catching here keeps the task alive, because an exception escaping run() would
                // stop all later executions of a fixed-delay task.
                try {
                    // login resets tokenTime before its request completes, so a login whose
                    // response brings no token still delays the next renewal by an hour. Fetches
                    // in between use whatever token is already stored.
                    if(System.currentTimeMillis() - tokenTime > 1000 * 60 * 60){
                        login();
                    }else{
                        fetchHealthData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000 * 150, 1000 * 150, TimeUnit.MILLISECONDS);//每150秒获取一次健康数据
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic login and fetch cycle; shutdownNow also interrupts a run in progress.
        scheduler.shutdownNow();


    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service works only when it is started.
        return null;
    }
}
