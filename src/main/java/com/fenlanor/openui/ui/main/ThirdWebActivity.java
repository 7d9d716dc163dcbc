/*
 * Shows a web page inside a WebView, with a title bar whose back and close buttons drive page
 * history or close the screen. initView finds the views and reads the start URL from the launching
 * intent, and initData must run after it because it uses both. initData sets up the WebView,
 * appends project, building, room and an encoded phone number to that URL as query parameters,
 * records the result in pageUri and loads it. Links to other hosts go to outside apps, and the
 * page can call native code through the object registered as "AppInterface".
 */
package com.fenlanor.openui.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.WebViewJSBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdWebActivity extends BaseActivity implements View.OnClickListener {
    protected WebView webView;
    private WebSettings webSettings;
    private ImageView backButton;
    private ImageView closeButton;
    protected TextView titleText;
    protected TextView rightBarText;
    /**
     * Set from the intent in initView; initData then appends the query and loads it.
     */
    private String url = "";
    /**
     * Left null until initData parses the final URL, so isOnStartPageHost answers false before
     * then.
     */
    private Uri pageUri;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_web_shoppingmall);
    }

    /**
     * Kept separate and protected so a subclass can register a different bridge object.
     */
    protected void registerJsInterface()
    {
        WebAppInterface webAppInterface = new WebAppInterface();
        webView.addJavascriptInterface(webAppInterface, "AppInterface");
    }

    @Override
    public void initData() {
        //初始化webview
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultFontSize(14);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);/*HTML5存储*/
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        registerJsInterface();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles contained in the URL are skipped, so a page without its own title does
                // not put its address in the bar.
                if (!TextUtils.isEmpty(title) && !view.getUrl().contains(title)) {
                    titleText.setText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the start page's host load here, beside the bridge; others open outside.
                if (!isOnStartPageHost(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Same-host links are loaded by hand and true is returned, so the WebView does not
                // load them a second time.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }
        });

        //设置是否可以混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page may not load http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        String projectID = ZghlMClient.getInstance().getDefRoomProjectUID();
        String buildingUID = ZghlMClient.getInstance().getDefRoomBuildingUID();
        String roomUID = ZghlMClient.getInstance().getDefRoomUid();
        String phone = ZghlMClient.getInstance().getUserPhone();
        //手机号中的1、0、8分别替换为E、D、F
        char[] chars = phone.toCharArray();
        // Each digit is checked in turn, so for example "108" becomes "EDF".
        for (int i = 0;i<chars.length;i++){
            if (chars[i] == '1'){
                chars[i] = 'E';
            }
            if (chars[i] == '0'){
                chars[i] = 'D';
            }
            if (chars[i] == '8'){
                chars[i] = 'F';
            }
        }
        // With the prefix, "108" is sent as "EFEDF".
        phone = "EF"+new String(chars);
        if (!url.contains("?")){
            url += ("?p="+projectID+"&b="+buildingUID+"&r="+roomUID+"&m="+phone);
            LogUtil.e("mWebView", "loadUrl: "+url);
        }else{
            url += ("&p="+projectID+"&b="+buildingUID+"&r="+roomUID+"&m="+phone);
            LogUtil.e("mWebView", "loadUrl: "+url);
        }
        // Must be set before loadUrl so that the first link clicks and bridge calls can be checked
        // against the start host.
        pageUri = Uri.parse(url);
        webView.loadUrl(url);
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.user_agreement_webview);
        backButton =  findViewById(R.id.img_back);
        closeButton = findViewById(R.id.img_finish);
        closeButton.setOnClickListener(this);
        titleText = findViewById(R.id.text_title);
        backButton.setOnClickListener(this);
        // The marker check below runs on this value, so the intent is expected to carry a "url"
        // extra.
        url = getIntent().getStringExtra("url");
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAct(ADRewardActivity.class);
            }
        });

        // rightBarText is found only here, so on other pages it stays null.
        if(url.contains("u_guan_bi_guang_gao")){
            rightBarText = findViewById(R.id.text_bar_right);
            rightBarText.setText(getStringByID(R.string.closead_advip));
            rightBarText.setVisibility(View.VISIBLE);
            rightBarText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String my_phone = ZghlMClient.getInstance().getUserPhone();
                        IWXAPI api = WXAPIFactory.createWXAPI(mContext,"YOUR_WECHAT_APP_ID");
                        //获取小程序上的原始ID
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                        // The user's phone is passed to the mini program unencoded, unlike the
                        // page URL in initData.
                        req.path = "/pages/u_xiao_zhi_she_qu_mia/index?my_phone=" + my_phone;
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                        api.sendReq(req);
                    } catch (Exception ex) {
                        LogUtil.d("BaseActivity", "Exception：" + ex);
                        showToast(ex.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // A page at about:blank does not step back; the screen closes instead.
        if (webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
            webView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.img_finish) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent through onBackPressed; any other key returns false and
        // is not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers stops JavaScript timers for every WebView in the process, not only this one,
        // and onResume turns them back on.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    private boolean isOnStartPageHost(String currentUrl) {
        if (pageUri == null || currentUrl == null) {
            return false;
        }
        Uri current = Uri.parse(currentUrl);
        String host = pageUri.getHost();
        String scheme = pageUri.getScheme();
        return host != null && scheme != null
                && host.equalsIgnoreCase(current.getHost())
                && scheme.equalsIgnoreCase(current.getScheme());
    }

    /**
     * The Handler is made on the thread that builds this object, the UI thread in initData, and
     * each bridge method posts its work to it, because JavaScript calls arrive on another thread
     * and WebView and view calls must run on the UI thread.
     */
    private class WebAppInterface{
        private Handler handler;
        public WebAppInterface() {
            this.handler = new Handler();
        }

        @JavascriptInterface
        public void getAppToken(final String json){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The host is checked when the posted task runs, so the token is only given to
                    // a page from the start host.
                    if (!isOnStartPageHost(webView.getUrl())) {
                        return;
                    }
                    WebViewJSBean webViewJSBean = NetDataFormat.getDataByT(WebViewJSBean.class,json);
                    String APPToken = ZghlMClient.getInstance().getAPPToken();
                    // With callback "onToken" and token "abc" this evaluates
                    // javascript:onToken(0,'abc').
                    final String calllback = "javascript:"+webViewJSBean.getCallback()
                            + "(" + 0 + ",'"+ APPToken + "'" + ")";
                    LogUtil.e("mWebView", "loadUrl: javascript:"+webViewJSBean.getCallback());
                    webView.loadUrl(calllback);
                }
            });
        }

        @JavascriptInterface
        public void setNavigationBarTitle(final String json){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean webViewJSBean = NetDataFormat.getDataByT(WebViewJSBean.class,json);
                    try {
                        // The data field is turned back into a string and parsed again, and
                        // getString throws when "title" is missing, which the catch below absorbs.
                        JSONObject jsonObject = new JSONObject(webViewJSBean.getData().toString());
                        String title = jsonObject.getString("title");
                        // An empty title leaves the current bar text in place.
                        if (!TextUtils.isEmpty(title)){
                            titleText.setText(title);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void tokenOutOfDate(String token) {
            // The token argument is not used; only the expiry message is sent, tagged 1006, to
            // EventBus subscribers.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String tip = getResources().getString(R.string.login_expired);
                    EventBus.getDefault().post(new EventBusBean(tip, 1006, ""));
                }
            });
        }
    }
}
