/*
 * Hosts a web page in a WebView and exposes a JavaScript bridge named AppInterface, through which
 * the page asks for the user's room name and phone, opens a WeChat mini program, pays through
 * WeChat or Alipay, and picks or shoots an image for upload. Each bridge method parses its JSON
 * payload into a WebViewJSBean and answers by loading a "javascript:callback(...)" URL, with 0 for
 * success (sometimes followed by a quoted string) and 1 for failure. Payment and upload keep state
 * in fields (callbackName, pendingPayload, jsBean, cameraImageFile) so that later asynchronous
 * results can reach the right page callback. Those results come from the Alipay handler, EventBus
 * events, onActivityResult and the upload callbacks. initData configures the webView that initView
 * looks up, so initView has to run first.
 */
package com.fenlanor.community.mine;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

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
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.QiNiuToken;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.WebViewJSBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.ImageUploader;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内嵌网页页面，通过 AppInterface 与网页交互
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message.what value that the Alipay worker thread posts and payHandler matches; it travels
     * only through that Handler, never through onActivityResult.
     */
    private static final int PAY_RESULT_CODE = 101;//支付宝返回码
    private static final int REQUEST_PICK_IMAGE = 101;//相册请求码
    /**
     * Request code for the capture intent; onActivityResult matches it and then reads the photo
     * from cameraImageFile.
     */
    private static final int REQUEST_CAMERA_IMAGE = 102;//相机请求码
    protected WebView webView;
    private String url = "";
    private ImageView backButton;
    private ImageView finishButton;
    private TextView titleText;
    private RelativeLayout titleBar;
    private WebSettings webSettings;
    /**
     * Shared WeChat API object, used both to send payment requests in startPay and to launch mini
     * programs in openMP.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");//微信appid
    /**
     * Set by startPay and read later by payHandler and onEventMainThread, so a payment result
     * always goes to the callback of the most recent payment request.
     */
    private String callbackName;//前端给的做回调
    /**
     * Assigned just before the camera is launched; onActivityResult decides from whether this file
     * exists if a photo was actually taken.
     */
    private File cameraImageFile;//相机拍照生成的file
    /**
     * Set by uploadImage and read by the dialog's cancel listener, onActivityResult and the upload
     * callbacks; a newer upload request overwrites it, so only one image request is tracked at a
     * time.
     */
    private WebViewJSBean jsBean;
    /**
     * Raw payload of the last toPay call, kept so the retry button in the payment-failure dialog
     * can parse it again and restart the same payment.
     */
    private String pendingPayload; // 用于保存待处理的 payload

    /**
     * The URL goes into the arguments bundle rather than a field; initData reads it back through
     * getArguments.
     */
    public WebViewFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        setArguments(bundle);
    }

    // 打开系统相册选择图片
    private void openImagePicker() {
        // Multiple selection is allowed, but onActivityResult uploads only the first image it
        // receives.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Records the page callback first, then branches on payway. "wxpay" fetches prepay parameters
     * for the order and hands a PayReq to the WeChat SDK. "alipay" fetches an order string and
     * passes it to payWithAlipay. Any other payway does nothing, and the page callback is never
     * called.
     */
    private void startPay(String orderUid, String payway, String callback) {
        callbackName = callback;
        if (TextUtils.equals(payway, "wxpay")) {
            LoadingDialog.show(getActivity());
            Map<String, String> map = new HashMap<>();
            map.put("order_uid", orderUid);
            ZghlMClient.getInstance().okGoGET(map, UrlConstants.getWechatPayUrl(), new ZghlStateListener() {
                @Override
                public void onError(int code, String msg) {
                    LoadingDialog.dismissInstance();
                    showToast("" + msg);
                }

                @Override
                public void onSuccess(int code, String data) {
                    // Each field of the server response maps onto one PayReq field; packageValue
                    // is the fixed value the WeChat SDK expects for app payments.
                    WeChatPayBean bean1 = NetDataFormat.getDataByT(WeChatPayBean.class, data);
                    LoadingDialog.dismissInstance();
                    PayReq req = new PayReq();
                    req.appId = bean1.getAppid();
                    req.nonceStr = bean1.getNonce_str();
                    req.packageValue = "Sign=WXPay";
                    req.partnerId = bean1.getMch_id();
                    req.prepayId = bean1.getPrepay_id();
                    req.timeStamp = bean1.getTimestamp();
                    req.sign = bean1.getPaySign();
                    // The API is registered with the app id taken from the server response before
                    // the request is sent.
                    wxApi.registerApp(bean1.getAppid());
                    wxApi.sendReq(req);
                }
            });
        } else if (TextUtils.equals(payway, "alipay")) {
            LoadingDialog.show(getActivity());
            Map<String, String> map = new HashMap<>();
            map.put("order_uid", orderUid);
            ZghlMClient.getInstance().okGoGET(map, UrlConstants.getAlipayUrl(), new ZghlStateListener() {
                @Override
                public void onError(int code, String msg) {
                    LoadingDialog.dismissInstance();
                    showToast("" + msg);
                }

                @Override
                public void onSuccess(int code, String data) {
                    // On success the raw response body itself is the Alipay order string;
                    // payWithAlipay strips its double quotes before use.
                    LoadingDialog.dismissInstance();
                    payWithAlipay(data);
                }
            });
        }
    }

    /**
     * Handler() with no Looper binds to the thread that constructs the fragment; the Alipay worker
     * thread posts here so the toast, dialog and webView calls do not run on that worker.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_RESULT_CODE://支付回调
                    // msg.obj is the Map<String, String> that PayTask.payV2 returned in
                    // payWithAlipay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast(getStringById(R.string.paysucc));
                        // For a page callback named onPay, success loads "javascript:onPay(0)" and
                        // any other status loads "javascript:onPay(1)".
                        webView.loadUrl("javascript:" + callbackName + "(0)");
                    } else {
                        showPayFailDialog();
                        webView.loadUrl("javascript:" + callbackName + "(1)");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Offers a retry: confirming parses pendingPayload again and calls startPay with the same
     * order_uid, payway and callback. This dialog is also shown from the EventBus failure event.
     */
    private void showPayFailDialog() {
        OrderCancelDialog dialog = new OrderCancelDialog(getActivity());
        dialog.showDialog();
        dialog.setContentText(getStringById(R.string.repay));
        dialog.setTitle(getStringById(R.string.payfail));
        dialog.setCancelText(getStringById(R.string.close));
        dialog.setConfirmText(getStringById(R.string.repay2));
        dialog.resetTitleColor();
        dialog.setListener(new OrderCancelDialog.OrderCancelCallback() {
            @Override
            public void onConfirm() {
                // 用户确认重新支付，重新启动支付流程
                WebViewJSBean jsBean = NetDataFormat.getDataByT(WebViewJSBean.class, pendingPayload);
                try {
                    JSONObject object = new JSONObject(jsBean.getData().toString());
                    String order_uid = object.getString("order_uid");
                    String payway = object.getString("payway");
                    startPay(order_uid, payway, jsBean.getCallback()); // 重新调用支付
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void adjustStatusBarMargin() {
        // Looks up the platform's status_bar_height dimension by name; a positive id means it
        // exists, and the title bar is pushed down by that many pixels. With no such resource the
        // layout is left unchanged. The cast requires the title bar's parent to be a LinearLayout.
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(statusBarId);
            titleBar.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void initData() {
        // Also kept as the reference URL whose host shouldOverrideUrlLoading compares against.
        url = getArguments().getString("url");
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置webview支持javascript脚本
        webSettings.setBuiltInZoomControls(false);//设置是否支持内置缩放
        webSettings.setUseWideViewPort(true);//设置自适应屏幕
        webSettings.setDefaultFontSize(14);
        webSettings.setSupportZoom(true);//设置是否支持缩放

        webSettings.setDomStorageEnabled(true);
        String cacheDirPath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes every load go to the network and ignore the HTTP cache, even though
        // an app cache path is set above.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Pages see JsBridge as window.AppInterface; only its @JavascriptInterface methods can be
        // called from script.
        webView.addJavascriptInterface(new JsBridge(), "AppInterface");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title) && !view.getUrl().contains(title)) {
                    titleText.setText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the start page's host load here, beside the bridge; others open outside.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewFragment.this.url).getHost())) {
                    // TextUtils.equals treats two null hosts as equal and a null host against a
                    // real one as different. A link with no host, such as a tel: link, therefore
                    // goes to an external intent, like any link to another host.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Same-host links are loaded explicitly and true is returned, so the WebView
                // itself does the navigation.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void initView(View view) {
        // Must run before initData, which dereferences webView.
        webView = view.findViewById(R.id.user_agreement_webview);
        backButton = view.findViewById(R.id.img_back);
        finishButton = view.findViewById(R.id.img_finish);
        finishButton.setOnClickListener(this);
        titleText = view.findViewById(R.id.text_title);
        backButton.setOnClickListener(this);
        titleBar = view.findViewById(R.id.title);
        // Needs titleBar, so it is called only after the view lookups above.
        adjustStatusBarMargin();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_web_shoppingmall, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. A cancelled picker arrives with null data and takes the else
        // branch, which reports failure (1) to the page.
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                // A single pick arrives in getData and a multi-select in ClipData; either way only
                // one URI is kept. For example, with three images picked only the first is
                // uploaded.
                Uri pickedUri = data.getData() != null ? data.getData()
                        : (data.getClipData() != null && data.getClipData().getItemCount() > 0 ? data.getClipData().getItemAt(0).getUri() : null);
                ArrayList<String> selected = pickedUri == null ? null : new ArrayList<>(Arrays.asList(pickedUri.toString()));
                if (selected != null && !selected.isEmpty()) {
                    LoadingDialog.show(getActivity());
                    // The URI string is passed as a local path; uploadLocalFile routes it to
                    // compressImage unless the string contains the app's package name.
                    uploadLocalFile(selected.get(0));
                } else {
                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                }
            } else {
                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
            }
        } else if (requestCode == REQUEST_CAMERA_IMAGE) {
            // mkdirs at launch creates only the directory, so the file exists only if the camera
            // app wrote the photo; otherwise failure (1) is reported.
            if (cameraImageFile.exists()) {
                LoadingDialog.show(getActivity());
                uploadLocalFile(cameraImageFile.getPath());
            } else {
                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
            }
        }
    }

    /**
     * Creates a separate IWXAPI with the given context, registers the app id on it, then asks
     * whether the WeChat app is installed; the shared wxApi field is not used.
     */
    public static boolean isWeChatInstalled(Context context, String appId) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
        wxapi.registerApp(appId);  // 使用传入的 appId 注册微信 SDK
        return wxapi.isWXAppInstalled(); // 判断是否安装了微信应用
    }

    /**
     * Continues after compression. On failure it reports 1 through runOnUiThread, so the webView
     * call and toast run on the main thread whatever thread the compress callback used. On success
     * it uploads the compressed key as a one-item batch and passes the resulting network key to
     * the page.
     */
    private void handleUploadResult(boolean success, String key) {
        if (!success) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 回调：失败
                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                    LoadingDialog.dismissInstance();
                    showToast(getStringById(R.string.photofail));
                }
            });
            return;
        }
        ImageUploader.getInstance().uploadBatch(
                Arrays.asList(key),
                new ImageUploader.TokenListCallback() {
                    @Override
                    public void onUploaded(String netKey) {
                        LoadingDialog.dismissInstance();
                        // For callback onImg and network key abc.jpg, this loads
                        // "javascript:onImg(0,'abc.jpg')".
                        webView.loadUrl("javascript:"
                                + jsBean.getCallback()
                                + "(0,'" + netKey + "')");
                    }

                    @Override
                    public void onUploadFailed(String err) {
                        // 回调：失败
                        webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                        LoadingDialog.dismissInstance();
                        showToast(getStringById(R.string.commit_fail));
                    }

                    // The token list is not used here; only onUploaded, onUploadFailed and
                    // onTokensFailed reach the page.
                    @Override
                    public void onTokens(List<QiNiuToken> tks) {
                    }

                    @Override
                    public void onTokensFailed(int states, String error) {
                        // 回调：失败
                        webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                        LoadingDialog.dismissInstance();
                        showToast(getStringById(R.string.commit_fail));
                    }
                }
        );
    }

    /**
     * 先处理本地图片，再交给 handleUploadResult 上传
     *
     * @param localPath 本地图片路径
     */
    public void uploadLocalFile(String localPath) {

        // Camera photos live under getExternalFilesDir, whose path contains the package name (for
        // example .../Android/data/<package>/files/image/<millis>.jpg), and go through
        // compressFile. Gallery URIs take the compressImage branch. Both branches end in
        // handleUploadResult.
        if (localPath.contains(hostActivity.getPackageName())) {
            ImageUploader.getInstance().compressFile(
                    true,
                    localPath,
                    new ImageUploader.CompressCallback() {
                        @Override
                        public void onResult(boolean success, String key, Throwable err) {
                            handleUploadResult(success, key);
                        }
                    }
            );
        } else {
            ImageUploader.getInstance().compressImage(
                    hostActivity,
                    localPath,
                    new ImageUploader.CompressCallback() {
                        @Override
                        public void onResult(boolean success, String key, Throwable err) {
                            handleUploadResult(success, key);
                        }
                    }
            );
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon has a branch; it navigates the page history and never closes the
        // fragment.
        if (v.getId() == R.id.img_back) {
            goBackIfPossible();
        }
    }

    /**
     * Steps back only when the WebView has history and the current page is not about:blank;
     * otherwise it does nothing.
     */
    public void goBackIfPossible() {
        if (webView.canGoBack()) {
            String url = webView.getUrl();
            if (!"about:blank".equals(url)) {
                webView.goBack();
            }
        }
    }

    /**
     * Delivered on the main thread. Code 15001 sends 0 to the stored payment callback, and 15002
     * shows the failure dialog and sends 1, mirroring payHandler's Alipay branches. Other codes
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBean) {
        switch (eventBean.getCode()) {
            case 15001:
                webView.loadUrl("javascript:" + callbackName + "(0)");
                break;
            case 15002:
                showPayFailDialog();
                webView.loadUrl("javascript:" + callbackName + "(1)");
                break;
        }
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and the result
     * map goes back through payHandler.
     */
    public void payWithAlipay(String orderInfo) {
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                // Removes every double quote from the server string before paying; for example,
                // "\"a=1&b=2\"" becomes a=1&b=2.
                Map<String, String> result = alipay.payV2(orderInfo.replaceAll("\"", ""), true);
                Message msg = new Message();
                msg.what = PAY_RESULT_CODE;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private class JsBridge {
        private Handler handler = new Handler();

        @JavascriptInterface
        public void getUserAddress(String payload) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsBean = NetDataFormat.getDataByT(WebViewJSBean.class, payload);
                    String name = ZghlMClient.getInstance().getDefRoomDetailName();
                    // For callback cb and name Room 3, the page receives cb(0,'Room 3'); the value
                    // is inserted between single quotes as returned.
                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(0,'" + name + "')");
                }
            });
        }

        @JavascriptInterface
        public void getUserPhone(String payload) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsBean = NetDataFormat.getDataByT(WebViewJSBean.class, payload);
                    String userPhone = ZghlMClient.getInstance().getUserPhone();
                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(0,'" + userPhone + "')");
                }
            });
        }

        @JavascriptInterface
        public void openMP(String payload) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Nothing is parsed until WeChat is found installed; otherwise only a toast is
                    // shown and the page gets no callback.
                    if (isWeChatInstalled(getActivity(), "YOUR_WECHAT_APP_ID")) {
                        WebViewJSBean jsBean = NetDataFormat.getDataByT(WebViewJSBean.class, payload);
                        try {
                            JSONObject jsonObject = new JSONObject(jsBean.getData().toString());
                            LogUtil.d("Mineweb", jsonObject.toString() + " " + "YOUR_WECHAT_APP_ID");

                            // The data object must contain appid and an integer type; a missing
                            // field throws JSONException, which is only printed, so no request is
                            // sent.
                            String appid = jsonObject.getString("appid");
                            int type = jsonObject.getInt("type");
                            WXLaunchMiniProgram.Req req0 = new WXLaunchMiniProgram.Req();
                            req0.userName = appid;
                            req0.miniprogramType = type;// 可选打开 开发版，体验版和正式版
                            wxApi.sendReq(req0);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        showToast(getStringById(R.string.installeChat));
                    }
                }
            });
        }

        @JavascriptInterface
        public void redirect(String payload) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsBean = NetDataFormat.getDataByT(WebViewJSBean.class, payload);

                    try {
                        JSONObject jsonObject = new JSONObject(jsBean.getData().toString());
                        // The key is read from the top level of the raw payload, not from data.
                        // data must still parse as a JSON object, or the catch swallows the call.
                        // Only key "orderInfo" gets callback(0); other keys get no reply.
                        String key = new JSONObject(payload).getString("key");
                        if (TextUtils.equals(key, "orderInfo")) {
                            webView.loadUrl("javascript:" + jsBean.getCallback() + "(0)");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @JavascriptInterface
        public void toPay(String payload) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Stored before parsing so that showPayFailDialog can retry with the same
                    // payload even if this attempt fails.
                    pendingPayload = payload;
                    WebViewJSBean jsBean = NetDataFormat.getDataByT(WebViewJSBean.class, payload);
                    try {
                        JSONObject jsonObject = new JSONObject(jsBean.getData().toString());
                        String order_uid = jsonObject.getString("order_uid");
                        String payway = jsonObject.getString("payway");
                        // The data object must carry order_uid and payway; if either is missing,
                        // the JSONException is printed and no payment starts.
                        startPay(order_uid, payway, jsBean.getCallback());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void uploadImage(String payload) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Offers two sources, album (index 0) and camera (index 1). Cancelling the
                    // dialog reports 1 to the page. A denied permission shows only a toast and
                    // leaves the page without a callback.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(getStringById(R.string.photosource))
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                                }
                            })
                            .setItems(new String[]{getStringById(R.string.photoalbum), getStringById(R.string.thecamera)},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int w) {
                                            if (w == 0) {
                                                // 选择相册
                                                ToastUtil.show(getStringById(R.string.permission_dialog_title_storage), Toast.LENGTH_LONG);
                                                // From API 33 the platform grants gallery access
                                                // through the media-images permission instead of the
                                                // storage permission, so the request differs by SDK
                                                // level.
                                                if (Build.VERSION.SDK_INT >= 33) {
                                                    PermissionManager.getInstance().requestMediaImagesPermission(
                                                            getActivity(),
                                                            new PermissionManager.PermissionCallback() {
                                                                @Override
                                                                public void onGranted() {
                                                                    openImagePicker();
                                                                }

                                                                @Override
                                                                public void onDenied() {
                                                                    ToastUtil.show(getStringById(R.string.system_noifi_state_close), Toast.LENGTH_LONG);
                                                                }
                                                            }
                                                    );

                                                } else {
                                                    PermissionManager.getInstance().requestStoragePermissions(
                                                            getActivity(),
                                                            new PermissionManager.PermissionCallback() {
                                                                @Override
                                                                public void onGranted() {
                                                                    openImagePicker();
                                                                }

                                                                @Override
                                                                public void onDenied() {
                                                                    ToastUtil.show(getStringById(R.string.system_noifi_state_close), Toast.LENGTH_LONG);
                                                                }
                                                            }
                                                    );
                                                }
                                            } else if (w == 1) {
                                                ToastUtil.show(getStringById(R.string.permission_dialog_hint_camera), Toast.LENGTH_LONG);
                                                PermissionManager.getInstance().requestCameraPermission(
                                                        getActivity(),
                                                        new PermissionManager.PermissionCallback() {
                                                            @Override
                                                            public void onGranted() {
                                                                // 直接调用系统相机采图
                                                                Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                                // 在私有目录里创建一个临时文件
                                                                cameraImageFile = new File(
                                                                        hostActivity.getExternalFilesDir("image").getAbsolutePath()
                                                                                + "/"
                                                                                + System.currentTimeMillis()
                                                                                + ".jpg"
                                                                );
                                                                cameraImageFile.getParentFile().mkdirs();
                                                                // The camera app writes through this FileProvider
                                                                // content URI; the authority string must match a
                                                                // provider the app declares.
                                                                Uri uri = FileProvider.getUriForFile(
                                                                        hostActivity,
                                                                        "com.fenlanor.wuye.fileprovider",
                                                                        cameraImageFile
                                                                );
                                                                cam.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                cam.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                                                startActivityForResult(cam, REQUEST_CAMERA_IMAGE);
                                                            }

                                                            @Override
                                                            public void onDenied() {
                                                                ToastUtil.show(getStringById(R.string.system_noifi_state_close), Toast.LENGTH_LONG);
                                                            }
                                                        }
                                                );

                                            }
                                        }
                                    });
                    builder.show();
                    // Assigned after show() but still inside the same posted task; dialog clicks
                    // and cancels arrive later through the main looper, so they already see this
                    // bean.
                    jsBean = NetDataFormat.getDataByT(WebViewJSBean.class, payload);
                }
            });
        }
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    /**
     * pauseTimers pauses timers for every WebView in the process, not only this one; onResume
     * undoes it with resumeTimers.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts what onPause stopped, so the page's JavaScript timers run again after the
        // fragment returns.
        webView.onResume();
        webView.resumeTimers();
    }
}
