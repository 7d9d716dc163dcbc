/*
 * Hosts a web page in this activity's WebView and gives its script native features through an
 * "AppInterface" bridge: opening order details, reading session and room values, paying with
 * WeChat or Alipay, setting the page title, launching a WeChat mini program, dialling a number and
 * uploading a photo. Each bridge method takes a JSON string, moves its work to the main thread and
 * answers by loading "javascript:<callback>(status[, value])", where status 0 means success and 1
 * means failure. Payments and uploads finish later, so fields carry the script's callback across
 * network calls, the Alipay worker thread, activity results and EventBus events until the answer
 * can be sent.
 */
package com.fenlanor.community.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlanor.community.R;
import com.fenlanor.community.UrlConstants;
import com.fenlanor.community.beans.PayResult;
import com.fenlanor.community.beans.WeChatPayBean;
import com.fenlanor.community.dialog.OrderCancelDialog;
import com.fenlanor.community.service.shoppermall.OrderDetailActivity;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.QiNiuToken;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.ImageUploader;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.WebViewJSBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.ui.main.ThirdWebActivity;
import com.fenlanor.openui.utils.CallUtil;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MineWebActivity extends ThirdWebActivity {

    /**
     * Script function that receives the payment outcome. startPay sets it, and payHandler and
     * onEventMainThread read it. It holds only the latest value, so a second toPay made before the
     * first finishes takes over the first one's answer.
     */
    private String      callbackName;

    /**
     * Created in onCreate. Used to send WeChat payment requests and mini program launch requests.
     */
    private IWXAPI      wxApi;
    /**
     * Target file for the camera shot. It is assigned only when camera permission is granted, and
     * onActivityResult reads it for REQUEST_CAPTURE_IMAGE.
     */
    private File        photoFile;
    /**
     * Parsed request of the latest uploadImage call. Every upload outcome, a cancelled source
     * dialog and both activity results answer its callback.
     */
    private WebViewJSBean currentJsBean;
    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    private static final int REQUEST_PICK_IMAGE    = 101;
    private static final int REQUEST_CAPTURE_IMAGE = 102;
    private String pendingPayJson;            // 记录原始 JS 调 toPay 时的完整参数
    /**
     * Shares the value 101 with REQUEST_PICK_IMAGE. They do not clash, because this one is only
     * compared with Message.what and the other only with an activity request code.
     */
    private static final int PAY_RESULT_MSG = 101;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread. That matters because startAlipay posts here from a
     * worker thread, and the WebView may only be touched on the main thread.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case PAY_RESULT_MSG: {
                    // msg.obj is the Map returned by PayTask.payV2 in startAlipay. The cast is
                    // unchecked.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast(getStringByID(R.string.paysucc));
                        // Status 0 tells the page the Alipay payment succeeded.
                        webView.loadUrl("javascript:" + callbackName + "(0)");

                    } else {
                        // Every other status, including a payment the user cancelled, opens the
                        // retry dialog and also reports 1 to the page at once.
                        showPayFailDialog();
                        webView.loadUrl("javascript:" + callbackName + "(1)");

                    }

                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the system picker for images. ALLOW_MULTIPLE lets the user pick several, but
     * onActivityResult uses only the first one.
     */
    private void pickImages() {
        Intent intent = new Intent("android.intent.action.PICK"); // Android 自带的图片选择
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void registerJsInterface() {
        // The page reaches these methods as AppInterface.<name>(json). Only the methods of
        // JsInterface marked @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new JsInterface(), "AppInterface");

    }

    @Override
    public boolean hasEventBus() {
        return true;
    }	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later, before each payment request, startPay registers again with the app id the server
        // returned.
        wxApi =WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onClick(View view) {
        // The back button goes through onBackPressed, so web history is walked first. The finish
        // button closes the page at once.
        int id = view.getId();
        if (id == R.id.img_back) {
            onBackPressed();

        } else if (id == R.id.img_finish) {
            finish();

        }
    }

    /**
     * Stores the callback first, then works by payway. "wxpay" gets a signed prepay order from the
     * server and hands it to WeChat, and the result comes back through onEventMainThread. "alipay"
     * gets an order string and runs startAlipay, and the result comes back through payHandler. Any
     * other payway does nothing, and the page's callback is never called.
     */
    private void startPay(String order_uid, String payway, String callback) {
        callbackName = callback;
        if (TextUtils.equals(payway, "wxpay")) {
            LoadingDialog.show(this);
            Map<String, String> map = new HashMap<>();
            map.put("order_uid", order_uid);
            // order_uid is sent as a request parameter of a GET call. On success, onSuccess
            // receives the response body as msg.
            ZghlMClient.getInstance().okGoGET(map, UrlConstants.getWechatPayUrl(), new ZghlStateListener() {


                @Override
                public void onSuccess(int code, String msg) {
                    // The response body is mapped onto WeChatPayBean, whose fields fill the PayReq
                    // below one by one.
                    WeChatPayBean weChatPayBean = NetDataFormat.getDataByT(WeChatPayBean.class, msg);
                    LoadingDialog.dismissInstance();
                    PayReq request = new PayReq();
                    request.appId = weChatPayBean.getAppid();
                    request.nonceStr = weChatPayBean.getNonce_str();
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = weChatPayBean.getMch_id();
                    request.prepayId = weChatPayBean.getPrepay_id();
                    request.timeStamp = weChatPayBean.getTimestamp();
                    request.sign = weChatPayBean.getPaySign();
                    // Registering with the appid from the response means the request goes out
                    // under the id the server signed for.
                    wxApi.registerApp(weChatPayBean.getAppid());
                    // sendReq only hands the request to WeChat and returns. No result arrives
                    // here; this activity learns the outcome only through the 15001 and 15002
                    // events.
                    wxApi.sendReq(request);

                }

                @Override
                public void onError(int code, String msg) {
                    LoadingDialog.dismissInstance();
                    // Appending "" turns a null message into the text "null", so showToast never
                    // gets null.
                    showToast(msg+"");

                }
            });


        } else if (TextUtils.equals(payway, "alipay")) {
            LoadingDialog.show(this);
            Map<String, String> map = new HashMap<>();
            map.put("order_uid", order_uid);

            ZghlMClient.getInstance().okGoGET(map, UrlConstants.getAlipayUrl(), new ZghlStateListener() {


                @Override
                public void onSuccess(int code, String msg) {
                    LoadingDialog.dismissInstance();
                    // The raw response body is passed on unchanged as the order string.
                    // startAlipay then strips its double quotes.
                    startAlipay(msg);
                }

                @Override
                public void onError(int code, String msg) {
                    LoadingDialog.dismissInstance();
                    showToast(msg+"");

                }
            });

        }
    }

    /**
     * Offers a retry after a failed payment. Confirming parses pendingPayJson again and calls
     * startPay with the same order, payway and callback.
     */
    private void showPayFailDialog() {
        OrderCancelDialog dialog = new OrderCancelDialog(this);
        dialog.showDialog();
        dialog.setContentText(getStringByID(R.string.repay));
        dialog.setTitle(getStringByID(R.string.payfail));
        dialog.setCancelText(getStringByID(R.string.close));
        dialog.setConfirmText(getStringByID(R.string.repay2));
        dialog.resetTitleColor();
        dialog.setListener(new OrderCancelDialog.OrderCancelCallback() {
            @Override
            public void onConfirm() {
                // Only toPay sets pendingPayJson, so a retry always repeats the most recent toPay
                // request.
                WebViewJSBean webViewJSBean = NetDataFormat.getDataByT(WebViewJSBean.class, pendingPayJson);
                // 重新按 toPay 的原始参数发起支付
                try {
                    JSONObject jsonObject = new JSONObject(webViewJSBean.getData().toString());
                    String order_uid = jsonObject.getString("order_uid");
                    String payway = jsonObject.getString("payway");
                    startPay(order_uid, payway, webViewJSBean.getCallback());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Receives the WeChat payment outcome on the main thread: 15001 means success and 15002 means
     * failure. It keeps the same 0/1 answers and retry dialog as the Alipay path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBusBean) {
        switch (eventBusBean.getCode()) {
            case 15001:
                webView.loadUrl("javascript:" + callbackName + "(0)");
                break;
            case 15002:
                showPayFailDialog();

                webView.loadUrl("javascript:" + callbackName + "(1)");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class gets the result first, then only this activity's two request codes are
        // handled.
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                // One picked image arrives in getData(), several arrive in ClipData. For example,
                // if the user picks three photos, only item 0 is uploaded.
                Uri pickedUri = data.getData() != null ? data.getData()
                        : (data.getClipData() != null && data.getClipData().getItemCount() > 0 ? data.getClipData().getItemAt(0).getUri() : null);
                // The content URI string stands in as the file path. The list is null only when no
                // URI was found.
                ArrayList<String> imagePaths = pickedUri == null ? null : new ArrayList<>(Arrays.asList(pickedUri.toString()));
                if (imagePaths != null && !imagePaths.isEmpty()) {
                    LoadingDialog.show(this);
                    uploadFile(imagePaths.get(0));
                } else {
                    // A result with no image reports failure to the page's upload callback.
                    webView.loadUrl("javascript:" + currentJsBean.getCallback() + "(1)");
                }
            } else {
                // data is null when the picker was cancelled, so failure is reported.
                webView.loadUrl("javascript:" + currentJsBean.getCallback() + "(1)");
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
            // resultCode is not checked. The camera writes to photoFile through EXTRA_OUTPUT, so a
            // cancelled capture leaves no file, exists() is false and 1 is reported.
            if (photoFile.exists()) {
                LoadingDialog.show(this);
                uploadFile(photoFile.getPath());

            } else {
                webView.loadUrl("javascript:" + currentJsBean.getCallback() + "(1)");
            }
        }

    }

    /**
     * 上传图片文件
     */
    public void uploadFile(String filePath) {
        // 路径含有包名（应用自身目录下的文件）
        if (filePath.contains(getPackageName())) {
            // A path that contains the package name, such as the camera file under
            // getExternalFilesDir, goes through compressFile. Picker content URIs go through
            // compressImage. Both paths end in onUploadResult.
            ImageUploader.getInstance().compressFile(true, filePath, new ImageUploader.CompressCallback() {
                @Override
                public void onResult(boolean success, String compressPath, Throwable e) {
                    onUploadResult(success, compressPath);
                }
            });
        } else {//压缩处理
            ImageUploader.getInstance().compressImage(this, filePath, new ImageUploader.CompressCallback() {
                @Override
                public void onResult(boolean success, String compressPath, Throwable e) {
                    onUploadResult(success, compressPath);
                }
            });
        }
        return;
    }


    /**
     * filePathList is a single compressed path. On failure, the work runs through runOnUiThread so
     * the WebView is touched on the main thread, whichever thread calls this.
     */
    private void onUploadResult(boolean success, String filePathList) {
        if (!success) {//压缩失败，执行js输出上传结果
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + currentJsBean.getCallback() + "(1)");
                    LoadingDialog.dismissInstance();

                    showToast(getStringByID(R.string.photofail));
                }
            });
            return;
        }
        // Sends the one file as a one-item batch. Token failure and upload failure both report 1.
        // onUploaded reports 0 with the resulting URL, and onTokens needs no action.
        ImageUploader.getInstance().uploadBatch(Arrays.asList(new String[]{filePathList}), new ImageUploader.TokenListCallback() {
            @Override
            public void onTokensFailed(int code, String message) {
                webView.loadUrl("javascript:" + currentJsBean.getCallback() + "(1)");
                LoadingDialog.dismissInstance();

                showToast(getStringByID(R.string.commit_fail));
            }
            @Override
            public void onUploadFailed(String errorMsg) {
                webView.loadUrl("javascript:" + currentJsBean.getCallback() + "(1)");
                LoadingDialog.dismissInstance();

                showToast(getStringByID(R.string.commit_fail));
            }

            @Override
            public void onTokens(List<QiNiuToken> tokenList) {
            }

            @Override
            public void onUploaded(String imgUrl) {
                LoadingDialog.dismissInstance();

                webView.loadUrl("javascript:" + currentJsBean.getCallback() + "(0,'" + imgUrl + "')");
            }
        });
    }


    /**
     * payV2 blocks until the user leaves the Alipay screen, so it runs on a new thread. The
     * resulting map goes back to the main thread through payHandler.
     */
    public void startAlipay(String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MineWebActivity.this);
                // Removes every double quote, so a body sent as a quoted JSON string such as
                // "a=1&sign=x" reaches payV2 as a=1&sign=x. The true argument asks the SDK to show
                // its loading view.
                Map<String, String> result = alipay.payV2(orderInfo.replaceAll("\"",""), true);
                Message msg = new Message();
                msg.what = PAY_RESULT_MSG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    @Override
    public void onBackPressed() {
        // Steps back through the page history while there is any. A page showing about:blank
        // closes the activity instead of going back.
        if (webView.canGoBack()) {
            if ("about:blank".equals( webView.getUrl())){
                this.finish();
            }else {
                this.webView.goBack();
            }
        } else {
            this.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers affects every WebView in the process, so it must be paired with resumeTimers
        // in onResume.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * WebView calls these methods on a background bridge thread. Each method therefore posts its
     * work to handler, which binds to the looper of the thread that creates JsInterface, so the
     * work runs where the WebView and dialogs may be used.
     */
    private class JsInterface {
        private Handler handler = new Handler();

        @JavascriptInterface
        public void redirect(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //{"key": "orderInfo","data": {"order_uid": "11XXX"},"callback": "callbackName"}} 
                    WebViewJSBean webViewJSBean = NetDataFormat.getDataByT(WebViewJSBean.class, data);

                    try {
                        JSONObject jsonObject = new JSONObject(webViewJSBean.getData().toString());
                        // key is read from the raw JSON with fastjson, while data and callback
                        // come from WebViewJSBean. Only "orderInfo" is acted on; other keys get no
                        // answer.
                        String key = JSON.parseObject(data).getString("key");
                        if (TextUtils.equals(key, "orderInfo")) {
                            String order_uid = jsonObject.getString("order_uid");
                            Intent intent = new Intent(MineWebActivity.this, OrderDetailActivity.class);
                            intent.putExtra("uid", order_uid);
                            startActivity(intent);
                            // Reports success once the order detail screen has been started, not
                            // when it closes.
                            webView.loadUrl("javascript:" + webViewJSBean.getCallback() + "(0)");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
        }

        @JavascriptInterface
        public void getAppToken(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //{key: "xxx",callback: "callbackName"}
                    WebViewJSBean webViewJSBean = NetDataFormat.getDataByT(WebViewJSBean.class, data);

                    // The value is placed between single quotes. A null token turns into the text
                    // 'null' through string concatenation.
                    String apptoken = ZghlMClient.getInstance().getAPPToken();
                    webView.loadUrl("javascript:" + webViewJSBean.getCallback() + "(0,'" + apptoken + "')");
                }
            });
        }

        @JavascriptInterface
        public void getUserPhone(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //{key: "xxx",callback: "callbackName"}
                    WebViewJSBean webViewJSBean = NetDataFormat.getDataByT(WebViewJSBean.class, data);

                    String userPhone = ZghlMClient.getInstance().getUserPhone();
                    webView.loadUrl("javascript:" + webViewJSBean.getCallback() + "(0,'" + userPhone + "')");
                }
            });
        }

        @JavascriptInterface
        public void getUserAddress(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //{key: "xxx",callback: "callbackName"}
                    WebViewJSBean webViewJSBean = NetDataFormat.getDataByT(WebViewJSBean.class, data);

                    String detailName = ZghlMClient.getInstance().getDefRoomDetailName();
                    webView.loadUrl("javascript:" + webViewJSBean.getCallback() + "(0,'" + detailName + "')");
                }
            });
        }

        @JavascriptInterface
        public void getRoomInfo(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //{key: "xxx",callback: "callbackName"}
                    WebViewJSBean webViewJSBean = NetDataFormat.getDataByT(WebViewJSBean.class, data);

                    String roomInfo = ZghlMClient.getInstance().getDefRoomInfo();
                    webView.loadUrl("javascript:" + webViewJSBean.getCallback() + "(0,'" + roomInfo + "')");
                }
            });
        }

        @JavascriptInterface
        public void tokenOutOfDate(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posts an event with code 1006 and the login-expired message for other
                    // subscribers to handle. The page gets no callback.
                    EventBus.getDefault().post(new EventBusBean<>(getResources().getString(R.string.login_expired),
                            1006, ""));

                }
            });
        }

        @JavascriptInterface
        public void toPay(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Saved before parsing, so the failure dialog can replay this exact request.
                    pendingPayJson = data;                // 记录原始 JS 调 toPay 时的完整参数 
                    WebViewJSBean webViewJSBean = NetDataFormat.getDataByT(WebViewJSBean.class, data);

                    try {
                        JSONObject jsonObject = new JSONObject(webViewJSBean.getData().toString());
                        String order_uid = jsonObject.getString("order_uid");
                        String payway = jsonObject.getString("payway");
                        // A missing order_uid or payway makes getString throw JSONException. The
                        // exception is printed and no callback is made.
                        startPay(order_uid, payway, webViewJSBean.getCallback());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void setNavigationBarTitle(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //{key: "xxx",callback: "callbackName"}
                    WebViewJSBean webViewJSBean = NetDataFormat.getDataByT(WebViewJSBean.class, data);
                    try {
                        JSONObject jsonObject = new JSONObject(webViewJSBean.getData().toString());
                        String title = jsonObject.getString("title");
                        if (!TextUtils.isEmpty(title)) {
                            // An empty title keeps the current title. A missing "title" key throws
                            // JSONException, which is caught.
                            titleText.setText(title);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void openMP(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) return;

                    // Checks that WeChat is installed before parsing the request. If it is not, a
                    // toast is shown and the page gets no callback.
                    if (isWeChatInstalled(MineWebActivity.this, "YOUR_WECHAT_APP_ID")) {
                        WebViewJSBean webViewJSBean = NetDataFormat.getDataByT(WebViewJSBean.class, data);
                        try {
                            JSONObject jsonObject = new JSONObject(webViewJSBean.getData().toString());
                            LogUtil.d("Mineweb", jsonObject.toString() + " YOUR_WECHAT_APP_ID");
                            //微信小程序appId
                            String appId = jsonObject.getString("appid");
                            // The request's "appid" becomes req.userName, and its integer "type"
                            // becomes miniprogramType. A missing field throws JSONException, which
                            // is caught.
                            int type = jsonObject.getInt("type");
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = appId;
                            req.miniprogramType = type;
                            // path is optional: when it is absent or empty, req.path is not set.
                            if (jsonObject.has("path")) {
                                String path = jsonObject.getString("path");
                                if (!TextUtils.isEmpty(path)) {
                                    req.path = path;
                                }
                            }
                            wxApi.sendReq(req);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        //没安装
                        showToast(getStringByID(R.string.installeChat));
                    }
                }
            });
        }

        @JavascriptInterface
        public void makePhoneCall(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Parses with fastjson directly. A missing data object or an empty phoneNumber
                    // does nothing, and no callback is ever made.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject != null) {
                        if (jsonObject.getJSONObject("data") != null && !TextUtils.isEmpty(jsonObject.getJSONObject("data")
                                .getString("phoneNumber"))) {
                            CallUtil.callPhone(jsonObject.getJSONObject("data").getString("phoneNumber"));
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void uploadImage(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Asks the user to choose album or camera. Cancelling the dialog reports 1.
                    // currentJsBean is assigned right after show(), and because the listeners run
                    // later on this same thread, it is set before any of them reads it.
                    new AlertDialog.Builder(MineWebActivity.this).setTitle(getStringByID(R.string.photosource)).setOnCancelListener
                            (new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    webView.loadUrl("javascript:" + currentJsBean.getCallback() + "(1)");
                                }
                            }).setItems(new String[]{getStringByID(R.string.photoalbum), getStringByID(R.string.thecamera)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == 0) {
                                //相册
                                ToastUtil.show(getStringByID(R.string.permission_dialog_title_storage), 1);
                                // From API 33 the media images permission is requested, and below
                                // that the storage permissions. Denial shows a toast but does not
                                // answer the page's callback.
                                int version = Build.VERSION.SDK_INT;
                                if (version >= 33) {
                                    // Android 13+ (API 33+)
                                    PermissionManager.getInstance().requestMediaImagesPermission(MineWebActivity.this, new PermissionManager.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            pickImages();
                                        }
                                        @Override
                                        public void onDenied() {
                                            ToastUtil.show(getStringByID(R.string.system_noifi_state_close), 1);
                                        }
                                    });
                                } else {
                                    // Android 13 以下
                                    PermissionManager.getInstance().requestStoragePermissions(MineWebActivity.this, new PermissionManager.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            pickImages();
                                        }

                                        @Override
                                        public void onDenied() {
                                            ToastUtil.show(getStringByID(R.string.system_noifi_state_close), 1);
                                        }
                                    });
                                }



                            } else if (i == 1) {
                                //相机
                                ToastUtil.show(getStringByID(R.string.permission_dialog_hint_camera), 1);
                                PermissionManager.getInstance().requestCameraPermission(MineWebActivity.this, new PermissionManager.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // Uses a timestamp-named .jpg file in the app's external
                                        // "image" directory. mkdirs makes sure the directory
                                        // exists before the camera writes there.
                                        photoFile = new File(getExternalFilesDir("image").getAbsolutePath(), System.currentTimeMillis() + ".jpg");
                                        photoFile.getParentFile().mkdirs();
                                        Uri outputUri;
                                        outputUri = FileProvider.getUriForFile(MineWebActivity.this, "com.fenlanor.wuye.fileprovider", photoFile);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                                        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);

                                    }

                                    @Override
                                    public void onDenied() {
                                        ToastUtil.show(getStringByID(R.string.system_noifi_state_close), 1);
                                    }
                                });

                            }
                        }
                    }).show();
                    currentJsBean = NetDataFormat.getDataByT(WebViewJSBean.class, data);
                }
            });
        }
    }


    /**
     * Makes a new IWXAPI with a null app id, registers the given id and asks whether the WeChat
     * app is installed. It does not touch the activity's wxApi.
     */
    public static boolean isWeChatInstalled(Context context, String wxaapID) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null);
        iwxapi.registerApp(wxaapID);
        return iwxapi.isWXAppInstalled();
    }

}
