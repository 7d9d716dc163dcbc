/*
 * Shows a remote device's screen streamed over MQTT and sends touch, home, video-call and stop
 * commands back to the gate given in the intent's GateInfo. initData saves the client's current
 * MQTT listener, installs this activity's own listener, then sends "screen_control" to start the
 * stream. Each "screen_control_show" message carries a Base64 image that showRemoteImage decodes
 * at reduced size into remoteView, recording frameScale for sendTouchEvent to map touches back to
 * frame pixels. onDestroy sends "screen_control_stop" and gives the saved listener back.
 */
package com.fenlanor.openui.ui.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlMqttListener;
import com.fenlanor.mclient.client.beans.GateInfo;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mqttservice.paho.ZgMqttServer;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.beans.EventBusBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDesktopActivity extends BaseActivity {

    private static final String TAG = "RemoteDesktop";
    private ImageView remoteView;
    private GateInfo gateInfo;
    private String sessionId;
    private String projectName;
    private String deviceName;
    private TextView closeText;
    private ZghlMqttListener homeListener;


    private TextView callText;

    private TextView homeText;
    // Frame pixels per decoded bitmap pixel (the decode's sample size)
    private float frameScale = 1;
    // Smallest of the rounded width and height ratios against the screen size
    private int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        // Example: a 1920x1080 frame on a 1080x2340 screen gives heightRatio round(0.46)=0 and
        // widthRatio round(1.78)=2, so the result is 0; BitmapFactory treats a sample size below 1
        // as 1 and decodes at full size.
        final int heightRatio = Math.round((float) height / reqHeight);
        final int widthRatio = Math.round((float) width / reqWidth);
        return Math.min(heightRatio, widthRatio);
    }

    @Override
    public void setRootView() {
        // Keeps the screen on and lets the remote view show over the lock screen while a session
        // is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_remote);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    }

    /**
     * Installed in place of the client's listener by initData, so while this activity lives it
     * receives all client messages and connection changes.
     */
    ZghlMqttListener mqttListener = new ZghlMqttListener() {
        @Override
        public void onConnectionStateChange(boolean isConnected, String message) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(message);
                }
            });
        }

        @Override
        public void onReceiveMessage(String topic, String message) {
            // Screen frames are shown; cancelled or hung-up calls are forwarded on the event bus
            switch (topic) {
                case "screen_control_show":
                    showRemoteImage(message);
                    break;
                case "callCancel":
                case "hangUp":
                    // The raw message is passed to other event-bus subscribers; this activity does
                    // not finish itself here.
                    EventBus.getDefault().post(new EventBusBean<>(0, 30002, message));
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as unhandled and super.onKeyDown is not called.
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void stopAndFinish() {
        // The stop message goes out before finish(); onDestroy then sends it again and restores
        // the saved listener.
        ZgMqttServer.getInstance().sendMessage(gateInfo.getGate_guid(), ZghlMClient.getInstance().getUserPhone(), "screen_control_stop", "");
        finish();
    }


    private void showRemoteImage(String base64Image) {
        try {
            // A malformed Base64 string makes decode throw IllegalArgumentException, caught below
            // with the decode failure.
            byte[] imageBytes = Base64.decode(base64Image, Base64.NO_WRAP);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the frame's width and height, with no pixel memory
            // allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

            int origWidth = options.outWidth;
            int origHeight = options.outHeight;



            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            options.inJustDecodeBounds = false;
            // Example: a 2160x3840 frame on a 1080x1920 screen gives ratios 2 and 2, so it decodes
            // at 1080x1920.
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, screenWidth, screenHeight);
            // RGB_565 uses two bytes per pixel instead of four and drops alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

            // Bytes that are valid Base64 but not an image decode to null; throwing sends them to
            // the same catch as bad Base64.
            if (bitmap == null) {
                throw new IllegalArgumentException("Failed to decode bitmap");
            }
            LogUtil.d(TAG, "Captured image size: " + origWidth + "x" + origHeight);
            LogUtil.d(TAG, "Decoded bitmap size: " + bitmap.getWidth() + "x" + bitmap.getHeight());

            // View changes must run on the UI thread, since frames arrive in the MQTT callback.
            runOnUiThread(() -> {
                if (remoteView != null) {
                    // Taken from the real decoded width, so it stays right when the decoder rounds
                    // the sample size down to a power of 2: a 1920-wide frame decoded at 960 gives
                    // 2.
                    frameScale = (float) origWidth / bitmap.getWidth();
                    remoteView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    remoteView.setImageBitmap(bitmap);

                    // FIT_CENTER with full width and wrapped height keeps the frame's aspect
                    // ratio.
                    ViewGroup.LayoutParams lp = remoteView.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    remoteView.setLayoutParams(lp);
                }

            });
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "Base64解码错误" + e);
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "内存不足，尝试降低图像质量" + e);
            // The failed frame is dropped; the next frame is decoded afresh.
            System.gc();
        }
    }

    /**
     * Coordinates are in the remote frame's pixels: the view point is taken back through the shown
     * image's matrix and the decode's sample size. Every down, move and up sends one message.
     * getAction keeps the pointer-index bits for secondary pointers.
     */
    private void sendTouchEvent(MotionEvent event) {
        try {
            float[] point = {event.getX(), event.getY()};
            Matrix viewToImage = new Matrix();
            // Example: a 540-wide bitmap fitted into a 1080-wide view has matrix scale 2, so a
            // touch at x=540 maps to 270 bitmap pixels, and with frameScale 2 sends x=540.
            remoteView.getImageMatrix().invert(viewToImage);
            viewToImage.mapPoints(point);
            JSONObject touchEvent = new JSONObject();
            touchEvent.put("type", "TOUCH");
            touchEvent.put("x", point[0] * frameScale);
            touchEvent.put("y", point[1] * frameScale);
            touchEvent.put("action", event.getAction());
            // A toast of the raw view coordinates appears for each event, moves included.
            showToast(event.getX() + ":" + event.getY());

            ZgMqttServer.getInstance().sendMessage(
                    gateInfo.getGate_guid(),
                    ZghlMClient.getInstance().getUserPhone(),
                    "screen_control_click",
                    touchEvent.toString()
            );
        } catch (JSONException e) {
            LogUtil.d(TAG, "JSONException: " + e);
        }
    }

    private void sendHomeCommand() {
        try {
            JSONObject touchEvent = new JSONObject();
            // The home command carries only its type.
            touchEvent.put("type", "DESKTOP");

            ZgMqttServer.getInstance().sendMessage(
                    gateInfo.getGate_guid(),
                    ZghlMClient.getInstance().getUserPhone(),
                    "screen_control_home",
                    touchEvent.toString()
            );
        } catch (JSONException e) {
            LogUtil.d(TAG, "JSONException: " + e);
        }
    }

    private void sendVideoCall() {
        try {
            JSONObject touchEvent = new JSONObject();
            // Sent on topic "msg_video" with action "start".
            touchEvent.put("type", "VIDEO_CALL");
            touchEvent.put("action", "start");

            ZgMqttServer.getInstance().sendMessage(
                    gateInfo.getGate_guid(),
                    ZghlMClient.getInstance().getUserPhone(),
                    "msg_video",
                    touchEvent.toString()
            );
        } catch (JSONException e) {
            LogUtil.d(TAG, "JSONException: " + e);
        }
    }

    @Override
    public void initData() {
        // The caller must supply "gate_info"; every message this activity sends uses its gate
        // guid.
        gateInfo = (GateInfo) getIntent().getSerializableExtra("gate_info");
        projectName = getIntent().getStringExtra("project_name");

        LogUtil.d(TAG, "GateInfo: " + gateInfo.toString());

        // The app's listener (the home's) is kept and given back in onDestroy.
        homeListener = ZghlMClient.getInstance().getMqttListener();
        // The listener is swapped before the start request so the first frames reach this
        // activity.
        ZghlMClient.getInstance().setMqttListener(mqttListener);

        ZgMqttServer.getInstance().sendMessage(gateInfo.getGate_guid(), ZghlMClient.getInstance().getUserPhone(), "screen_control", "");


    }

    @Override
    public void initView() {
        remoteView = findViewById(R.id.remote_view);

        // Returning true consumes each event, so the moves and the up of a gesture keep arriving
        // here.
        remoteView.setOnTouchListener((v, event) -> {
            sendTouchEvent(event);
            return true;
        });


        closeText = findViewById(R.id.tv_close);
        callText = findViewById(R.id.tv_call);
        homeText = findViewById(R.id.tv_home);
        closeText.setOnClickListener(v -> stopAndFinish());
        callText.setOnClickListener(v -> sendVideoCall());
        homeText.setOnClickListener(v -> sendHomeCommand());


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZgMqttServer.getInstance().sendMessage(gateInfo.getGate_guid(), ZghlMClient.getInstance().getUserPhone(), "screen_control_stop", "");
        // Restores the listener saved in initData so the home screen receives messages again.
        ZghlMClient.getInstance().setMqttListener(homeListener);
    }
}
