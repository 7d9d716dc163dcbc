/*
 * Shows one notice's detail page in a WebView, loaded from the client's notice-detail URL with the
 * notice uid from the launching intent added as a query parameter. When the intent's status is 0
 * it also posts event code 10010 carrying that uid right after the load is started.
 */
package com.fenlanor.openui.ui.main;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;

import org.greenrobot.eventbus.EventBus;

public class NoticeActivity extends BaseTitleActivity {

    private WebView webView;
    private String noticeUrl;
    private WebSettings webSettings;
    private int noticeStatus;

    private void postReadEvent(String noticeUid){
        EventBus.getDefault().post(new EventBusBean<String>(0, 10010, noticeUid));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, which sets the result in finish below; false is returned for
        // every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void finish() {
        // Every exit passes through here, so the caller receives result code 0x89 whichever way
        // the screen is closed.
        setResult(0x89);
        super.finish();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_notice_detail);
        setTitleText(getStringByID(R.string.property_management_office));
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.user_agreement_webview);
    }

    @Override
    public void initData() {
        String uid = getIntent().getStringExtra("notice_uid");
        // The uid is appended as given; if the extra is missing, uid is null and string
        // concatenation writes the text null into the URL.
        noticeUrl = ZghlMClient.getInstance().getUrlNoticeDetail()+"?uid="+uid;
        String title = getIntent().getStringExtra("title");
        // A missing status extra defaults to 0, the same value that triggers the read event at the
        // end of initData.
        noticeStatus = getIntent().getIntExtra("status", 0);
        // Without a title extra, the title set in setRootView stays in place.
        if(!TextUtils.isEmpty(title)){
            setTitleText(title);
        }
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultFontSize(14);
        webSettings.setSupportZoom(true);
        //设置开启DOM Storage
        webSettings.setDomStorageEnabled(true);
        String dir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(dir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 关闭缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Loading the URL in the same view and returning true keeps followed links inside this
        // WebView instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        webView.loadUrl(noticeUrl);
        if(noticeStatus == 0){
            postReadEvent(uid);
        }
    }


}
