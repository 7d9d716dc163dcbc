/*
 * Runs a location self-test. Once fine and coarse location permission are held, it listens to
 * whichever of the GPS and network providers are enabled and waits five seconds. It then builds a
 * report from what the listener collected and shows it in a dialog. The listener writes
 * lastLocation, satelliteCount and gpsFixReceived, and getGPSInfo reads them together with
 * gpsStartTime, which checkGPS sets just before listening starts. Updates are removed after the
 * report, even when it fails, and again in onDestroy, which also cancels a report still pending.
 */
package com.syrator;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenlanor.openui.R;

import java.util.List;

public class GPSTestActivity extends BaseTestActivity {

    private TextView mTextTitle, mTextMsg;
    /**
     * Collects the text of each report, success or error, as getGPSInfo appends it.
     */
    private StringBuilder result = new StringBuilder();
    
    private LocationManager locationManager;
    private Handler handler;
    private long gpsStartTime = 0;
    /**
     * Last satellite count reported through the listener; 0 when a fix carried no extras.
     */
    private int satelliteCount = 0;
    private Location lastLocation = null;
    /**
     * Set as soon as any fix comes from the GPS provider and never cleared, whereas a later
     * network fix can overwrite lastLocation.
     */
    private boolean gpsFixReceived = false;

    private static final int PERMISSION_REQUEST_CODE = 1007;
    
    /**
     * 检查 GPS 状态
     */
    private void checkGPS() {
        mTextMsg.setText("正在检测 GPS...\n");
        mTextMsg.append("开始搜星，请稍候...\n");
        
        // Marks the start of the search; the elapsed time in the report is measured from here, so
        // it reads about five seconds.
        gpsStartTime = System.currentTimeMillis();
        
        // 启动定位监听
        startLocationUpdates();
        
        // 5秒后获取状态
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs when the five-second window ends, whether or not a fix arrived; getGPSInfo
                // also stops the listener.
                getGPSInfo();
            }
        }, 5000);
    }

    /**
     * 获取定位信息
     */
    private void getGPSInfo() {
        StringBuilder gpsInfo = new StringBuilder();
        
        // A runtime failure while reading the manager or the location falls to the catch branch,
        // which shows the error text and passes false to the dialog instead of true.
        try {
            // 基础状态
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            
            gpsInfo.append("GPS 定位：").append(gpsEnabled ? "已开启 ✓" : "已关闭 ×").append("\n");
            gpsInfo.append("网络定位：").append(networkEnabled ? "已开启 ✓" : "已关闭 ×").append("\n");
            
            // 定位耗时
            long gpsTimeUsed = System.currentTimeMillis() - gpsStartTime;
            // Milliseconds divided by 1000.0 give seconds with a fraction, so 5012 ms prints as
            // 5.012.
            gpsInfo.append("定位耗时：").append(gpsTimeUsed / 1000.0).append(" 秒\n");
            gpsInfo.append("搜星数量：").append(satelliteCount).append(" 颗\n");
            
            // 定位详情
            if (lastLocation != null) {
                // The details describe the latest fix from either provider, so they may come from
                // a network fix.
                gpsInfo.append("\n=== 定位信息 ===\n");
                gpsInfo.append("纬度：").append(lastLocation.getLatitude()).append("\n");
                gpsInfo.append("经度：").append(lastLocation.getLongitude()).append("\n");
                gpsInfo.append("海拔：").append(lastLocation.getAltitude()).append(" 米\n");
                // getSpeed is in metres per second, and multiplying by 3.6 gives km/h, so 10 m/s
                // shows as 36.0.
                gpsInfo.append("速度：").append(lastLocation.getSpeed() * 3.6).append(" km/h\n");
                gpsInfo.append("精度：").append(lastLocation.getAccuracy()).append(" 米\n");
                
                // Vertical accuracy exists only from API 26, so older devices leave this line out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    gpsInfo.append("垂直精度：").append(lastLocation.getVerticalAccuracyMeters()).append(" 米\n");
                }
            } else {
                gpsInfo.append("\n=== 定位信息 ===\n");
                gpsInfo.append("× 暂未获取到定位\n");
                gpsInfo.append("△ 请在开阔地带等待搜星\n");
            }
            
            // 建议
            gpsInfo.append("\n=== 建议 ===\n");
            // Both providers feed the same listener, so GPS counts as working only once a fix has
            // come from the GPS provider.
            if (gpsEnabled && lastLocation != null && gpsFixReceived) {
                gpsInfo.append("✓ GPS 功能正常\n");
                gpsInfo.append("✓ 定位精度：").append(getAccuracyLevel(lastLocation.getAccuracy())).append("\n");
                // Bands: 8 or more satellites count as strong, 4 to 7 as medium, and fewer as
                // weak; 6 satellites give the medium line.
                if (satelliteCount >= 8) {
                    gpsInfo.append("✓ 卫星信号强 (").append(satelliteCount).append(" 颗)\n");
                } else if (satelliteCount >= 4) {
                    gpsInfo.append("△ 卫星信号一般 (").append(satelliteCount).append(" 颗)\n");
                } else {
                    gpsInfo.append("⚠ 卫星信号弱 (").append(satelliteCount).append(" 颗)\n");
                }
            } else if (!gpsEnabled) {
                // Reached when the GPS provider is off. The last else covers GPS on but no GPS fix
                // within the window.
                gpsInfo.append("⚠ GPS 未开启，请在设置中打开定位服务\n");
            } else {
                gpsInfo.append("⚠ 暂未定位成功，请等待或移动到开阔区域\n");
                gpsInfo.append("△ 室内环境会影响 GPS 信号\n");
            }
            
            result.append(gpsInfo);
            showHintDialog("GPS/定位检测", gpsInfo.toString(), true, null);
            
        } catch (Exception e) {
            e.printStackTrace();
            
            gpsInfo.append("\n检测过程发生错误：").append(e.getMessage()).append("\n");
            gpsInfo.append("\n=== 建议 ===\n");
            gpsInfo.append("× 检测失败，请重试\n");
            gpsInfo.append("× 确保已授予所有必要权限");
            
            result.append(gpsInfo);
            showHintDialog("GPS/定位检测", gpsInfo.toString(), false, null);
        } finally {
            // 停止定位监听
            locationManager.removeUpdates(locationListener);
        }
    }
    
    /**
     * 获取精度等级描述
     */
    private String getAccuracyLevel(float accuracy) {
        // Boundaries are inclusive: 10.0 m is excellent, 35.2 m good, 100.0 m fair and 100.1 m
        // poor.
        if (accuracy <= 10) {
            return "优秀 (≤10 米)";
        } else if (accuracy <= 50) {
            return "良好 (≤50 米)";
        } else if (accuracy <= 100) {
            return "一般 (≤100 米)";
        } else {
            return "较差 (>100 米)";
        }
    }

    /**
     * 定位监听器
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            // Each fix replaces the previous one, whatever its provider.
            lastLocation = location;
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                gpsFixReceived = true;
            }
            // Reads the satellites extra from the fix; a fix without extras, or without that key,
            // sets the count to 0.
            satelliteCount = location.getExtras() != null ? 
                location.getExtras().getInt("satellites", 0) : 0;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (extras != null) {
                // Overwrites the count only when extras are present; a status change without
                // extras keeps the previous value.
                satelliteCount = extras.getInt("satellites", 0);
            }
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            // Provider 启用
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            // Provider 禁用
        }
    };
    
    /**
     * 开始监听定位更新
     */
    private void startLocationUpdates() {
        try {
            // The true argument limits the list to enabled providers, so a disabled provider is
            // never requested.
            List<String> providers = locationManager.getProviders(true);
            
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                // Each provider is gated by its own permission: GPS needs fine location and
                // network needs coarse location.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
                    == PackageManager.PERMISSION_GRANTED) {
                    // A minimum interval of 1000 ms and a minimum distance of 0 m let updates come
                    // about once a second even when the device does not move.
                    locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                }
            }
            
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) 
                    == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                }
            }
        } catch (Exception e) {
            // A failure here is only logged, so the report later shows no fix.
            e.printStackTrace();
        }
    }

    private boolean checkPermissions() {
        // Both permissions must already be granted for the test to start straight from onCreate.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_gps);

        handler = new Handler();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mTextTitle = findViewById(R.id.text_title);
        mTextMsg = findViewById(R.id.text_msg);
        mTextTitle.setText("GPS/定位检测");
        
        // 检查权限并开始检测
        if (checkPermissions()) {
            checkGPS();
        } else {
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Cancels a five-second report still pending, so getGPSInfo does not run after the
            // activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        if (locationManager != null) {
            // Stops updates if the activity closes before the report ran.
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, 
                                          @NonNull String[] permissions, 
                                          @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Starts false for an empty result array, which Android delivers when the request is
            // interrupted, so that case also closes the activity.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            
            if (allGranted) {
                Toast.makeText(this, "权限已授予", Toast.LENGTH_SHORT).show();
                // Permission arrived after onCreate, so the search starts from here instead.
                checkGPS();
            } else {
                Toast.makeText(this, "需要位置权限才能检测", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

}
