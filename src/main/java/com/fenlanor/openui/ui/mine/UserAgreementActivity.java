/*
 * Shows the user agreement in a full-screen WebView loaded from AppSettings.userAgreementUrl.
 * initData configures the WebView, keeps every link inside it, and loads the URL only when it is
 * non-empty. Otherwise the debug text stays visible.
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

public class UserAgreementActivity extends BaseTitleActivity implements View.OnClickListener {

    private WebView webView;
    private TextView debugText;
    private WebSettings webSettings;

    @Override
    public void initView() {
        webView = findViewById(R.id.user_agreement_webview);
        debugText = findViewById(R.id.tv_debug);
    }

    @Override
    public void initData() {

        // JavaScript, DOM storage and file access are switched on, and caching is off, so every
        // visit fetches the page fresh.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultFontSize(14);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        //适应内容大小。
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 关闭webview中缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {

            // Loading the link in this same view and returning true keeps all navigation inside
            // the WebView instead of handing links to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) { //页面加载成功的监听
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) { //页面开始加载的监听

            }

        });

        String url = AppSettings.userAgreementUrl;
        LogUtil.e("UserAgreementActivity", "URL: " + url);
        // When the URL is empty nothing is loaded and debugText stays visible in place of the
        // page.
        if (!TextUtils.isEmpty(url)) {
            debugText.setVisibility(View.GONE);
            webView.loadUrl(url);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen at once, even after following links inside the WebView.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_webview);

        setTitleText(getString(R.string.user_agreement));
    }

    /**
     * Required by View.OnClickListener; no view in this screen registers this listener.
     */
    @Override
    public void onClick(View v) {

    }

}
