/*
 * Receives WeChat callbacks: every intent, whether at creation or redelivered, goes to the SDK's
 * handleIntent, which calls onReq or onResp on this activity. Both finish the screen, and onResp
 * first logs the response type and error code. An intent the SDK does not handle finishes the
 * screen at once.
 */
package com.fenlanor.openui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands the results of share and login requests back here; the screen closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the redelivered intent from now on.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d("WXEntryActivity", "onResp type=" + resp.getType() + " errCode=" + resp.errCode);
        finish();
    }
}
