/*
 * Shows the page whose address is stored in AppSettings.cachedSession, in a web view under the
 * third-party SDK title. initData enables JavaScript and DOM storage, turns caching off and keeps
 * navigation inside the view, then loads the address. It relies on initView having already looked
 * up webView and debugText.
 */
package com.fenlanor.openui.ui.mine;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;

public class UserSDKActivity extends BaseTitleActivity implements View.OnClickListener {
    private WebView webView;

    private WebSettings webSettings ;
    private TextView debugText;

    @Override
    public void initData() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);          // 支持js交互
        webSettings.setBuiltInZoomControls(false);        // 不使用内置缩放控件
        webSettings.setUseWideViewPort(true);           // 调整图片至适合webView的大小
        webSettings.setDefaultFontSize(14);             // 设置默认字体大小
        webSettings.setSupportZoom(true);               // 支持缩放
        webSettings.setDomStorageEnabled(true);         // 设置可以使用localStorage
        webSettings.setAllowFileAccess(true);           // 允许访问文件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 单列布局
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存，只从网络读取

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {}

            @Override
            public void onPageFinished(WebView view, String url) {}

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each followed link is loaded in this same web view, and returning true stops the
                // system from passing the URL to another app.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
        });

        // 指定网址
        String CUSTOM_URL = AppSettings.cachedSession;
        // The value is logged before the emptiness check, so a missing value is written to the log
        // as the text "null" by string concatenation.
        LogUtil.e("URL_THIRDSDK", "URL: " + CUSTOM_URL);
        // With no address, nothing is loaded and the debug text stays visible.
        if (!TextUtils.isEmpty(CUSTOM_URL)) {
            debugText.setVisibility(View.GONE);
            webView.loadUrl(CUSTOM_URL);
        }
    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.user_agreement_webview);
        debugText = (TextView) findViewById(R.id.tv_debug);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly without using the web view's history, and every key
        // returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_webview);
        setTitleText(getString(R.string.user_thirdsdk));
    }
}
