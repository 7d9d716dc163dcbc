package com.fenlanor.openui;

import android.app.Application;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.common.ApiUrls;
import com.fenlanor.mqttservice.paho.ZgMqttServer;
import com.fenlanor.openui.utils.SpUtil;
import com.fenlanor.openui.wxapi.OpenApiClient;
import com.lzy.okgo.OkGo;
import com.qq.e.comm.managers.GDTAdSdk;

/**
 * Sets up preferences and the client library. The ad SDKs start only once the user has agreed
 * to the privacy policy (initAds).
 */
public class ZgUIApplication extends Application {
    private static boolean adsStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        SpUtil.init(this);
        if (AppSettings.serverHost.isEmpty()) {
            ZghlMClient.init(this, AppSettings.ZGHL_APP_ID, AppSettings.ZGHL_APP_SECRET, null);
        } else {
            ZghlMClient.initPrivate(this, AppSettings.serverHost, "/mainapp/v1");
            // A private server also takes the uploads (ImageUploader's private mode).
            String base = AppSettings.serverHost + "/mainapp/v1";
            ImageUploader.getInstance().configure(base + "/face/qiniu/token", base + "/qiniu/tokens", base + "/upload");
            // Tencent CloudBase and the tracker cloud have their replacements there too (OutsideHosts).
            OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder()
                    .addInterceptor(new OutsideHosts(AppSettings.serverHost)).build());
            // It serves the country-code list as well.
            ApiUrls.countryCodeHost = AppSettings.serverHost;
        }
        // The CloudBase token, so that the first CloudBase call after sign-in carries it.
        OpenApiClient.init();
        // Registers ZgMqttServer as the MQTT manager's callback before any screen touches it.
        ZgMqttServer.getInstance();
    }

    public static void initAds(Application application) {
        if (adsStarted) return;
        adsStarted = true;
        GDTAdSdk.initWithoutStart(application, AppSettings.GDT_APP_ID);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                LogUtil.d("ZgUIApplication", "GDT start success");
            }

            @Override
            public void onStartFailed(Exception e) {
                adsStarted = false;
                LogUtil.e("ZgUIApplication", "GDT start failed " + e.getMessage());
            }
        });
    }
}
