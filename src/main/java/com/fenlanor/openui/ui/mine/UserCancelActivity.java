/*
 * Shows a web view screen titled for account cancellation. When AppSettings.cachedNonce holds
 * text, it waits one second, appends a completion message and ends the app by finishing, sending
 * the task to the back and killing its own process. initData relies on initView having already
 * looked up webView and debugText. onClick schedules the same shutdown after three seconds.
 */
package com.fenlanor.openui.ui.mine;

import android.graphics.Bitmap;
import android.os.Handler;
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

public class UserCancelActivity extends BaseTitleActivity implements View.OnClickListener {
    private WebView webView;
    private TextView debugText;
    private WebSettings webSettings ;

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
        // No cache mode means every load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存，只从网络读取

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {}

            @Override
            public void onPageFinished(WebView view, String url) {}

            // Every link the page follows is loaded in this same web view, and returning true
            // stops the system from handing the URL to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
        });

        // 指定网址
        String CUSTOM_URL = AppSettings.cachedNonce;
        // A null or empty value skips the whole shutdown sequence and leaves the screen open.
        if (!TextUtils.isEmpty(CUSTOM_URL)) {
            LogUtil.e("UserCancelActivity", "URL: " + CUSTOM_URL);
            debugText.setVisibility(View.GONE);
            // debugText was hidden on the line before, so the appended text is stored in the view
            // but not shown.
            debugText.append(getStringByID(R.string.user_cancel) + "。。。"+"\n \n");
            //延时一秒关闭
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    debugText.append(getStringByID(R.string.user_cancel)+getStringByID(R.string.commit_success));

                    finish();
                    moveTaskToBack(true);
                    // Killing the process after finish and moveTaskToBack ends the whole app, not
                    // just this screen.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1000);
        }
    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.user_agreement_webview);
        debugText = (TextView) findViewById(R.id.tv_debug);
    }

    @Override
    public void onClick(View v) {
        //延时三秒关闭
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 3000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly instead of stepping back through the web view history,
        // and every key returns false.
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
        setTitleText(getString(R.string.user_cancel));
    }

}
